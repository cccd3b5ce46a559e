/*
 * Hook that AdBannerListener calls when a banner ad fails to load.
 */
package com.midador.common;

public interface AdCallback
{
	void onFallback();
}
