// Stand-in for the push-sending library's sender (obfuscated name f). It hands the message's
// data as extras of a RECEIVE broadcast to the app that registered the id with the stand-in
// GoogleCloudMessaging in this JVM.
package com.google.android.a.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class f {
	public f(String key) {
	}

	public d a(b message, String registrationId, int retries) throws IOException {
		Context context = registrationId == null ? null
				: GoogleCloudMessaging.REGISTERED.get(registrationId);
		if (context == null)
			return new d(null, "NotRegistered");
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (Map.Entry<String, String> e : message.data.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		context.sendBroadcast(intent);
		return new d(UUID.randomUUID().toString(), null);
	}
}
