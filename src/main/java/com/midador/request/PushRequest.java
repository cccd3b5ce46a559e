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

	protected String collapseKey, messageText;
	protected String messageKey = "msg";
	protected Sender sender;
	/**
	 * Passed to the message builder in SendMsgRequest.addTimezone.
	 */
	protected int retryCount = 10;

	public PushRequest(Context context, PracticeDbHelper DBHelper) {
		super(context, DBHelper);
		logTag = "ReqPush";
	}

	protected abstract boolean addTimezone();

	@Override
    public void start2() {
		// Message 1 is posted with a 30000 ms (30 s) delay before the worker thread starts.
		handler.sendEmptyMessageDelayed(1, 30000);
		new Thread(new PushRunnable(this)).start();
	}

	/**
	 * Always inspects the send result (shouldForget false).
	 */
	protected void sendPush(Message msg, String ruid, String gid) {		
		deliverPush(msg, ruid, gid, false);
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
						sendBackgroundPush(rui, newGid, null);
						Log.w(logTag, "GCM send : Canonical id returned");
					}

				} else {

					resultCode = -200;
					String errMsg = result.getErrorCodeName();

					if (errMsg != null && errMsg.equals("NotRegistered")) {
						// NotRegistered narrows the generic -200 to -105 and is reported with
						// exception "1".
						resultCode = -105;
						sendBackgroundPush(rui, null, "1");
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

	protected void sendBackgroundPush(String rui, String newGid,
			String exception) {
		BackgroundRequest req = new BackgroundRequest(context, listener);
		req.addPushParams(rui, newGid, exception);
		req.start2();
	}

}
