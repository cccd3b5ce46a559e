/*
 * Handles a tap in the emoticon grid. It always hides the grid, and for any position after the
 * first it inserts the item's text at the cursor and covers exactly that text with an image span.
 */
package com.midador.practice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.midador.adapter.EmoticonAdapter;
import com.midador.common.Smileys;

class EmoticonItemClickListener implements AdapterView.OnItemClickListener {

	final BTChatActivity activity;
	final EditText input;
	final EmoticonAdapter adapter;

	EmoticonItemClickListener(BTChatActivity activity, EditText input, EmoticonAdapter adapter) {
		this.activity = activity;
		this.input = input;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		activity.hideEmoticons();

		// Position 0 only closes the grid. Items are offset by one against the icon array, so
		// position 3 uses smileyIcons[2].
		if (position > 0) {
			int start = input.getSelectionStart();
			String text = (String) adapter.getItem(position);
			// Inserts at the cursor without deleting anything: start equals end in replace.
			input.getText().replace(start, start, text, 0, text.length());

			Spannable span = input.getText();
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), Smileys.smileyIcons[position - 1]);
			ImageSpan imageSpan = new ImageSpan(activity.getApplicationContext(), bm);
			// Example: 2 characters inserted at offset 5 get a span over 5–7. With
			// EXCLUSIVE_EXCLUSIVE, text typed later at either edge is not absorbed into the image.
			span.setSpan(imageSpan, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

}
