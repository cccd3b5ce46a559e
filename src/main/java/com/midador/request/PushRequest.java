package com.midador.request;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import com.midador.common.PracticeDbHelper;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

/**
 * Base class for all push requests
 **/

public abstract class PushRequest extends ApiRequest {

	protected String targetGid, targetRui;
	protected String collapseKey = "msg";
	protected Sender sender;
	/**
	 * Passed to the message builder in SendMsgRequest.sendPushMessage.
	 */
	protected int timeToLive = 10;

	public PushRequest(Context context, PracticeDbHelper dbHelper) {
		super(context, dbHelper);
		logTag = "ReqPush";
	}

	protected abstract boolean sendPushMessage();

	@Override
    public void start() {
		// Message 1 is posted with a 30000 ms (30 s) delay before the worker thread starts.
		handler.sendEmptyMessageDelayed(1, timeoutMs);
		new Thread(new PushRunnable(this)).start();
	}

	/**
	 * Always inspects the send result (shouldForget false).
	 */
	protected void sendPush(Message msg, String rui, String gid) {		
		deliverPush(msg, rui, gid, false);
	}

	protected void deliverPush(Message msg, String rui, String gid,
			boolean shouldForget) {

		try {
			Result result = sender.send(msg, gid, 2);

			// With shouldForget the result is not read and resultCode is left as it was.
			if (!shouldForget) {

				String msgId = result.getMessageId();

				if (msgId != null && msgId.length() > 0) {

					// Success requires a non-empty message id.
					resultCode = 0;

					// Returns new gid to be used for this rui
					String newGid = result.getCanonicalRegistrationId();

					if (newGid != null && newGid.length() > 0) {
						// A non-empty canonical id is reported through a BackgroundRequest together
						// with the same rui.
						sendBackgroundRequest(rui, newGid, null);
						Log.w(logTag, "GCM send : Canonical id returned");
					}

				} else {

					resultCode = -200;
					String errMsg = result.getErrorCodeName();

					if (errMsg != null && errMsg.equals("NotRegistered")) {
						// NotRegistered narrows the generic -200 to -105 and is reported with
						// notRegistered "1".
						resultCode = -105;
						sendBackgroundRequest(rui, null, "1");
					}

					Log.w(logTag, "GCM send error :" + errMsg);

				}
			}

		} catch (IOException e) {
			// Any IOException during sending is treated like a failed send.
			resultCode = -200;
			Log.w(logTag, e.toString());
		}
	}

	protected void sendBackgroundRequest(String rui, String newGid,
			String notRegistered) {
		BackgroundRequest req = new BackgroundRequest(context, dbHelper);
		req.addPushParams(rui, newGid, notRegistered);
		req.start();
	}

}
