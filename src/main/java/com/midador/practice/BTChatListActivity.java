/*
 * Shows the stored chat history in a list and keeps it current. setupList builds the adapter over
 * the shared database helper, and registerReceivers listens for two app broadcasts. Each time the
 * window regains focus, refreshList reloads the adapter, updates the empty-history text and hides
 * the delete icon. Deleting checked rows goes through a confirm dialog, and onDestroy closes the
 * adapter's cursor.
 */
package com.midador.practice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.adapter.ChatListAdapter;
import com.midador.common.PracticeDbHelper;
import com.midador.common.Smileys;

public class BTChatListActivity extends BaseActivity {
	private ChatListAdapter adapter;
	
	private void registerReceivers() {
		receiver = new ChatListReceiver(this);
		IntentFilter filter = new IntentFilter("com.midador.practice.intent.action.BRESETMAINADAPTER");
		filter.addAction("com.midador.practice.intent.action.BNEWMSGARRIVED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
	}
	
	private void setupList() {
		database = PracticeDbHelper.getInstance(getApplicationContext());
		Smileys.init(this);
		// The adapter reads from the database helper, so database must be assigned on the line
		// above before the adapter is built.
		adapter = new ChatListAdapter(database, new DeleteModeListener(this));
		
		ListView lv = (ListView) findViewById(R.id.lv_chat);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ChatListItemClickListener(this));
		// If there is no any history yet, show it.
		updateEmptyView(adapter.getCount());
	}
	
	final void refreshList() {
		adapter.reload();
		adapter.notifyDataSetChanged();
		updateEmptyView(adapter.getCount());
		findViewById(R.id.iv_delete).setVisibility(View.GONE);
	}

	final void deleteSelected() {
		// There is one flag per adapter position, and only a value of 1 counts as checked; index i
		// is mapped back to a person id through the same adapter.
		final byte[] checked = adapter.getCheckedFlags();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i] == 1) {
				database.deletePersonByIdAndTag(adapter.getPersonIdAt(i), 3);
			}
		}
	}
	
	public void updateEmptyView(int count) {
		// If there is no any history yet, show it.
		TextView tv = (TextView) findViewById(R.id.tv_nohistory);
		// Zero, or any non-positive count, shows the no-history text; a positive count hides it.
		if (count > 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClicks(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			showConfirmDialogRes(R.string.delete, R.string.confirm_delete_chat, new DeleteChatsAction(this));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		setupList();
		registerReceivers();
	}
	
	@Override
	protected void onDestroy() {
		// The cursor is closed before super.onDestroy, and the null check covers a destroy that
		// happens before setupList ran.
		if (adapter != null) {
			adapter.closeCursor();
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Because the list refreshes on every focus gain, it also reloads after a dialog closes or
		// another screen returns.
		if (hasFocus) {
			refreshList();
		}
	}
}
