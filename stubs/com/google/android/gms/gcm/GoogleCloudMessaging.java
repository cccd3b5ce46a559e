// Stand-in for Google Play services' GoogleCloudMessaging, the push service on the device.
// The push service is held in this JVM: REGISTERED maps each registration id it gave out to
// the application context of the app that asked for it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static final Map<String, Context> REGISTERED = new ConcurrentHashMap<String, Context>();

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String id = UUID.randomUUID().toString();
		REGISTERED.put(id, context);
		return id;
	}

	/**
	 * Always gcm here; the real one returns the intent's message_type extra, so send_error and
	 * deleted_messages never arrive.
	 */
	public String getMessageType(Intent intent) {
		return MESSAGE_TYPE_MESSAGE;
	}
}
