// Stand-in for the push-sending library's send result (obfuscated name d):
// a() message id, b() canonical registration id, c() error name.
package com.google.android.a.a;

public final class d {
	private final String messageId, error;

	d(String messageId, String error) {
		this.messageId = messageId;
		this.error = error;
	}

	public String a() {
		return messageId;
	}

	public String b() {
		return null;
	}

	public String c() {
		return error;
	}
}
