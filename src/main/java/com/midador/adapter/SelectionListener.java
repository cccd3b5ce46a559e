/*
 * Single-method callback; implementers receive the full state as a byte array, not a row index.
 */
package com.midador.adapter;

/**
 * Told the whole checked state of the chat list each time a row's check changes.
 */
public interface SelectionListener {
	void onSelectionChanged(byte[] selectedState);
}
