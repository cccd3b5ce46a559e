// Stand-in for the push-sending library's message (obfuscated name b); built by c.
package com.google.android.a.a;

import java.util.Map;

public final class b {
	final Map<String, String> data;

	b(Map<String, String> data) {
		this.data = data;
	}
}
