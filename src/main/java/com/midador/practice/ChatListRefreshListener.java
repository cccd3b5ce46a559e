package com.midador.practice;

class ChatListRefreshListener implements ConfirmAction {

	final BTChatListActivity listActivity;
	
	ChatListRefreshListener(BTChatListActivity activity) {
		listActivity = activity;
	}
	
	/**
	 * Runs only after confirmation and deletes the selected chats.
	 */
	@Override
	public void onConfirm() {
		listActivity.deleteSelected();
	}
	
}
