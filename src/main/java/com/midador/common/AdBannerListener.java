/*
 * Listens for ad events and writes the outcome back onto its AdBanner. A load sets the container
 * visible. A failure hides it, marks loadFailed and asks the callback for a fallback.
 */
package com.midador.common;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdBannerListener extends AdListener
{
	final AdBanner owner;
	
	AdBannerListener(AdBanner owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// onAdLoaded clears this again, so hasLoadFailed reflects only the most recent load.
		owner.loadFailed = true;
		
		if (owner.callback != null)
			owner.callback.onFallback();
		
		if (owner.container != null) {
			owner.container.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAdLeftApplication()
	{

	}
	
	@Override
	public void onAdOpened()
	{
		
	}
	
	@Override
	public void onAdLoaded()
	{
		owner.loadFailed = false;
		
		if (owner.container != null) {
			owner.container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdClosed()
	{
		
	}
}
