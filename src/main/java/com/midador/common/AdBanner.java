/*
 * Shows one banner ad inside a container supplied by the caller. loadAd builds and requests the ad
 * view only when preference flag 256 is set. AdBannerListener then shows or hides the container
 * and records whether the load failed. hideAd removes and destroys the view so that a later loadAd
 * can start over.
 */
package com.midador.common;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner
{
	/**
	 * Package-private so AdBannerListener can reach the callback, the container and loadFailed
	 * directly.
	 */
	AdCallback callback;
	LinearLayout container;
	
	boolean loadFailed;
	
	private Activity activity;
	private AppPrefs settings;
	private AdView adView;
	private AdRequest adRequest;
	
	public AdBanner(Activity activity, LinearLayout container, AppPrefs settings, AdCallback callback)
	{
		this.activity = activity;
		this.container = container;
		this.settings = settings;
		
		this.callback = callback;
	}

	private AdView createAdView()
	{
		AdView ad = new AdView(activity);
		ad.setAdSize(AdSize.g);
		ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		ad.setAdListener(new AdBannerListener(this));
		
		return ad;
	}
	
	public void loadAd()
	{
		// The adView == null check makes repeated calls do nothing until hideAd clears the view.
		// ApiRequest.applyConfig sets flag 256 from bit 2 of the server's cdata flags.
		if (settings.hasValidationFlag(256) && adView == null) {
			adView = createAdView();

			// The container stays hidden until onAdLoaded makes it visible, so a slow or failed
			// load never shows an empty strip.
			container.setVisibility(View.GONE);
			container.addView(adView);
			
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	public void hideAd()
	{
		if (adView != null) {
			LinearLayout parent = (LinearLayout)adView.getParent();
			parent.removeView(adView);
			adView.destroy();
			// Clearing the field lets the next loadAd create a fresh view.
			adView = null;
		}
		
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}
	
	public boolean hasLoadFailed()
	{
		return loadFailed;
	}
}
