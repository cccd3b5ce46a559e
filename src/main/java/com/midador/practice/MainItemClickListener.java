/*
 * Opens BTChatActivity for a tapped member row, passing the row's adapter id as rowid and ltag as
 * 1; taps do nothing while the member adapter is empty.
 */
package com.midador.practice;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(activity.memberAdapter.getCount() > 0) {
            Intent intent = new Intent(activity.getApplicationContext(), BTChatActivity.class);
            // getItemId returns a long, so rowid is stored as a long extra.
            intent.putExtra("rowid", activity.memberAdapter.getItemId(position));
            intent.putExtra("ltag", 1);
            activity.startActivity(intent);
        }
    }
}
