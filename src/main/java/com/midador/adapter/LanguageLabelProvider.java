/*
 * Lets a caller supply the displayed text of a language row from its label and position.
 */
package com.midador.adapter;

public interface LanguageLabelProvider {
	public String formatLabel(String label, int position);
}
