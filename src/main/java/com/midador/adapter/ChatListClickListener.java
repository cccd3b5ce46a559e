/*
 * Handles taps on a chat row's checkbox: reads the row position from the tag set in getView,
 * writes 1 or 0 into the adapter's checkedFlags, and passes that same array, not a copy, to the
 * adapter's SelectionListener.
 */
package com.midador.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.midador.practice.R;

class ChatListClickListener implements OnClickListener {

	final ChatListAdapter chatAdapter;
	
	ChatListClickListener(ChatListAdapter adapter) {
		super();
		this.chatAdapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		CheckBox checkItem = (CheckBox)v;
		int position = Integer.valueOf((String)checkItem.getTag(R.id.tag_position));

		if (checkItem.isChecked())
			chatAdapter.checkedFlags[position] = 1;
		else
			chatAdapter.checkedFlags[position] = 0;

		chatAdapter.selectionListener.onSelectionChanged(chatAdapter.checkedFlags);
	}

}
