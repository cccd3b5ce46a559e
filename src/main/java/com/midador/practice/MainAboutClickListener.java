/*
 * Closes MainActivity's current dialog and opens the BTAbout screen through an explicit intent
 * built on the application context.
 */
package com.midador.practice;

import android.content.Intent;
import android.view.View;

class MainAboutClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainAboutClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        Intent intent = new Intent(activity.getApplicationContext(), BTAbout.class);
        activity.startActivity(intent);
    }
}
