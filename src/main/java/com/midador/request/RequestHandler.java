/*
 * Handles the delayed timeout message on the thread whose Looper created it, turning message 1
 * into a -202 broadcast. It holds the request only weakly, so the message is ignored once the
 * request has been garbage-collected.
 */
package com.midador.request;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RequestHandler extends Handler {
    private final WeakReference mOwner;

    RequestHandler(ApiRequest owner)
    {
        mOwner = new WeakReference(owner);
    }

    @Override
    public void handleMessage(Message msg)
    {
        ApiRequest owner = (ApiRequest)mOwner.get();
        if (owner == null)
            return;

        switch (msg.what) {
            case 1: /* timeout */
                owner.resultCode = -202;
                if (!owner.cancelled) {
                    owner.broadcastResult();
                }
                break;
        }
    }
}
