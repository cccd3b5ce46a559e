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
	
	/**
	 * Hides the container and lets the callback show a fallback instead.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		owner.loaded = true;
		
		if (owner.callback != null)
			owner.callback.onFallback();
		
		if (owner.container != null) {
			owner.container.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void b()
	{

	}
	
	@Override
	public void c()
	{
		
	}
	
	/**
	 * Shows the container once the banner is ready.
	 */
	@Override
	public void d()
	{
		owner.loaded = false;
		
		if (owner.container != null) {
			owner.container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void a()
	{
		
	}
}
