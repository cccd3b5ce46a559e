/*
 * Shows the delete icon of BTChatListActivity while at least one entry of the selection array
 * equals 1, and hides it otherwise, including for an empty array. The scan stops at the first
 * selected entry.
 */
package com.midador.practice;

import android.view.View;
import android.widget.ImageView;

import com.midador.adapter.SelectionListener;

class DeleteModeListener implements SelectionListener {
	
	final BTChatListActivity listActivity;
	
	DeleteModeListener(BTChatListActivity activity) {
		listActivity = activity;
	}
	
	@Override
	public void onSelectionChanged(byte[] selectedState) {
        boolean hasChecked = false;
		
		for (int i = 0; i < selectedState.length; i++) {
			if (selectedState[i] == 1) {
				hasChecked = true;
				break;
			}
		}
		
		ImageView ivDelete = (ImageView)listActivity.findViewById(R.id.iv_delete);
		if (hasChecked) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}
	}
	
}
