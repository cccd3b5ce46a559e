/*
 * Lets a caller supply the displayed text of a radio row from its label and index.
 */
package com.midador.adapter;

public interface RadioLabelProvider {
	public String formatRadioLabel(String label, int index);
}
