// Stand-in for the ad library's AdSize: only the banner size AdBanner picks.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize g = new AdSize();
}
