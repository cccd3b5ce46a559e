// Stand-in for the push-sending library's message builder (obfuscated name c).
// Collapse key, delay flag and time to live have no effect here: delivery is immediate.
package com.google.android.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public final class c {
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	public c a(String collapseKey) {
		return this;
	}

	public c a(boolean delayWhileIdle) {
		return this;
	}

	public c a(int timeToLive) {
		return this;
	}

	public c a(String key, String value) {
		data.put(key, value);
		return this;
	}

	public b a() {
		return new b(data);
	}
}
