/*
 * Each provider is one shared instance found by name, and the declaration order is the default try
 * order.
 */
package com.telsafen.android.ad;

enum AdProviders {
	ADMOB("admob", new Admob()),
	FACEBOOK("facebook", new FacebookAd());

	public final String mName;
	public final AdProvider mProvider;

	AdProviders(String name, AdProvider provider)
	{
		mName = name;
		mProvider = provider;
	}
}
