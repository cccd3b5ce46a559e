/*
 * Holds a language row's label and checkbox for reuse by LanguageCheckAdapter.
 */
package com.midador.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class LanguageViewHolder {
	TextView label;
	CheckBox checkBox;
}
