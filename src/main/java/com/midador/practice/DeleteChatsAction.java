/*
 * Binds a confirm dialog to BTChatListActivity, holding only that activity and delegating to
 * deleteSelected.
 */
package com.midador.practice;

class DeleteChatsAction implements ConfirmAction {

	final BTChatListActivity listActivity;
	
	DeleteChatsAction(BTChatListActivity activity) {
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
