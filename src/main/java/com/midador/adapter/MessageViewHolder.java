/*
 * Holds the progress bar, timestamp, message text and date header of one chat row for reuse.
 */
package com.midador.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

class MessageViewHolder {
	public ProgressBar progressBar;
	public TextView timestampText;
	public TextView messageText;
	public TextView newDateText;
}
