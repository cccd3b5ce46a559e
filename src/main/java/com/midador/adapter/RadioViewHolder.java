/*
 * Holds one radio row's views; image stays null in the text-only layout.
 */
package com.midador.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RadioViewHolder {
	ImageView image;
	TextView label;
	ImageView checkIcon;
}
