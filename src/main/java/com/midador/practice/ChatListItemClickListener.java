/*
 * Opens BTChatActivity for a tapped chat list row, passing the row's adapter id as "rowid" with
 * the same "ltag" 3 and "log_first" extras that GcmService uses when it opens a chat itself.
 */
package com.midador.practice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ChatListItemClickListener implements AdapterView.OnItemClickListener {

	final BTChatListActivity listActivity;
	
	ChatListItemClickListener(BTChatListActivity activity) {
		listActivity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		Intent intent = new Intent(listActivity.getApplicationContext(), BTChatActivity.class);
        intent.putExtra("rowid", id);
        intent.putExtra("ltag", 3);
        intent.putExtra("log_first", true);
        listActivity.startActivity(intent);
	}
	
}
