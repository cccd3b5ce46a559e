/*
 * Load-more button for MainActivity; each click calls requestList, and nothing here stops repeated
 * clicks from sending repeated requests.
 */
package com.midador.practice;

import android.view.View;

class MainLoadMoreClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainLoadMoreClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Requests the list again without dismissing any dialog.
        activity.requestList();
    }
}
