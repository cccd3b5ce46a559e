/*
 * Forwards each message to MainActivity.handleMessage through a weak reference; once the activity
 * has been collected, messages are dropped.
 */
package com.midador.practice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainHandler extends Handler {
    private final WeakReference activityRef;

    public MainHandler(Activity activity){
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // The constructor accepts any Activity, but this cast requires a MainActivity to have been
        // passed.
        MainActivity activity = (MainActivity)activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
