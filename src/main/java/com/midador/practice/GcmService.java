/*
 * Handles GCM intents from GcmBroadcastReceiver on a worker thread and turns a chat push into a
 * stored message. Only regular messages with a non-empty bundle are processed; send-error and
 * deleted types are just logged. A message is kept only if a password is stored, the signal is
 * "9", "callto" matches the profile email, the sender has no negative rate and its session handle
 * is new. It is inserted as kind 102, or as 103 when its chat is open and focused. A notification
 * or opening that chat follows, plus a broadcast that MainActivity listens for.
 */
package com.midador.practice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midador.common.AppPrefs;
import com.midador.common.AppUtils;
import com.midador.common.ChatMessage;
import com.midador.common.PracticeDbHelper;
import com.midador.common.WakeLockManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;

public class GcmService extends IntentService {
	
	public GcmService() {
		super("GcmService");
	}
	
	private void processGcmMessage(Bundle extras) {
		Context ctxt = getApplicationContext();
		AppPrefs session = AppPrefs.getInstance(ctxt);
		String password = session.getPassword();
		if (AppUtils.isNullOrEmpty(password))
			return;
		
		String signal = extras.getString("signal");
		if ("9".equals(signal))
			saveGcmMessage(extras, session, ctxt);
	}
	
	private void saveGcmMessage(Bundle extras, AppPrefs session, Context ctxt) {
		String userId = session.getProfile().email;
		if (AppUtils.isNullOrEmpty(userId))
			return;
		
		String callTo = extras.getString("callto");
		if (!userId.equals(callTo))
			return;
		
		PracticeDbHelper database = PracticeDbHelper.getInstance(ctxt);
		ChatMessage member = AppUtils.parseUserJson(extras.getString("ru_row"));
		if (database.hasNegativeRate(member.rui))
			return;
		
		String sessionHandle = extras.getString("ses_handle");
		// Duplicate guard: a session handle already stored for this sender ends processing, so the
		// same push seen again is not inserted twice.
		if (database.hasSessionHandle(member.rui, sessionHandle))
			return;
		
		member.sessionHandle = sessionHandle;
		member.ts1 = System.currentTimeMillis();
		String chatMessage = extras.getString("msg");
		
		int kind = 102;
		member.kind = kind;
		
		// is window focused and user's chat focused?
		BTChatActivity chatActivity = BTChatActivity.getInstance();
		// Kind 103 needs the chat window focused and showing this sender; any other state,
		// including no live BTChatActivity, keeps 102.
		if (chatActivity != null && chatActivity.isWindowFocused()) {
			if (chatActivity.isCurrentChat(member.rui)) {
				kind = 103;
				member.kind = kind;
			}
		}
		
		member.rowId = database.insertPersonMessage(member, chatMessage, 
				member.sessionHandle, member.ts1, kind, -1L);
		
		// Only a positive row id counts as inserted; otherwise no notification, chat launch or
		// broadcast follows.
		if (member.rowId > 0) {
			if (kind == 102) {
				// For 102, the screen is woken and a notification carries the count from
				// countPersonsOfKind. ScreenWakeLockReleaseTask then runs 2000 ms later on a new Timer.
				WakeLockManager.acquireScreenWakeLock(ctxt);
				
				int unread = database.countPersonsOfKind();
				AppUtils.showNewMessageNotification(ctxt, member.rowId, 
						member.rui, unread, BTChatActivity.class, session.getAlertSound());

				Timer ringTimer = new Timer();
				ScreenWakeLockReleaseTask ringTask = new ScreenWakeLockReleaseTask(this, ringTimer);
				ringTimer.schedule(ringTask, 2000L);
			} else {
				Intent chatIntent = new Intent(getApplicationContext(), BTChatActivity.class);
				// NEW_TASK is required to start an activity from a service context; SINGLE_TOP
				// lets a BTChatActivity already on top receive the intent instead of a new copy.
				chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				chatIntent.putExtra("rowid", member.rowId);
				chatIntent.putExtra("ltag", 3);
				chatIntent.putExtra("log_first", true);
				startActivity(chatIntent);
			}
			
			broadcastNewMessage(member.rui);
		}
		
		if (database != null)
			database.close();
	}
	
	private void broadcastNewMessage(String rui) {
		Intent intent = new Intent();
		intent.putExtra("rui", rui);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction("com.midador.practice.intent.action.BNEWMSGARRIVED");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					Log.i("GcmService", "Send error: " + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					Log.i("GcmService", "Deleted messages on server: " + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					processGcmMessage(extras);
				}
			}
		} finally {
			// Runs even if processing throws, so the wake lock taken in startWakefulService is
			// always released.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
