// Stand-in for the ad library's AdListener; d() reports a loaded ad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
