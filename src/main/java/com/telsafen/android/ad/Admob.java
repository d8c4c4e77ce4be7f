/*
 * Google Mobile Ads implementation of AdProvider. For banners it keeps one AdView per frame in
 * mBanners: create sizes the view from AdManager's size class, adds it to the frame and requests
 * an ad, and BannerListener sends the result to the AdBanner last passed to create. For fullscreen
 * ads it creates one InterstitialAd on first use and reuses it, and InterstitialAdListener reports
 * load, failure and close to the FullscreenAd last passed in. A NoClassDefFoundError while loading
 * is reported as a failed load, so callers move on.
 */
package com.telsafen.android.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Vector;

class Admob implements AdProvider
{
private static final String BANNER_ID = "ADMOB_BANNER_AD_UNIT_ID";
private static final String INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_AD_UNIT_ID";

/**
 * Set on every create call, even when the frame already has a view, so banner callbacks go to the
 * newest AdBanner.
 */
private AdBanner mAdBanner;

private final Vector<Banner> mBanners = new Vector<>();

public Admob() { }

@Override
public boolean isAvailable() {
	return true;
}

@Override
public void create(AdBanner ad_banner, FrameLayout ad_frame)
{
	mAdBanner = ad_banner;
	if(isCreated(ad_frame)) return;

	AdManager manager = ad_banner.getAdManager();

	AdSize ad_size;
	// Both smaller size classes use the standard banner; only the largest uses a leaderboard.
	switch(manager.getBannerSize()) {
	case AdManager.BANNER_320X50:
		ad_size = AdSize.BANNER;
		break;
	case AdManager.BANNER_468X60:
		ad_size = AdSize.BANNER;
		break;
	case AdManager.BANNER_728X90:
		ad_size = AdSize.LEADERBOARD;
		break;
	default:
		ad_size = AdSize.BANNER;
	}

	AdView banner = new AdView(manager.getActivity());
	banner.setAdSize(ad_size);
	banner.setAdUnitId(BANNER_ID);
	banner.setAdListener(new BannerListener());
	ad_frame.addView(banner);
	mBanners.add(new Banner(ad_frame, banner));
	try{
		banner.loadAd(new AdRequest.Builder().build());
	}
	catch (NoClassDefFoundError e) {
		e.printStackTrace();
		ad_banner.onBannerRequestFailed(this);
	}
}

@Override
public void destroy(FrameLayout ad_frame)
{
	for(Banner banner : mBanners) {
		if(banner.mAdFrame == ad_frame) {
			banner.mBanner.pause();
			banner.mAdFrame.removeView(banner.mBanner);
			banner.mBanner.destroy();
			mBanners.remove(banner);
			// Breaking right after the removal keeps the loop from advancing an iterator over a
			// changed Vector.
			break;
		}
	}
}

@Override
public boolean isCreated(FrameLayout ad_frame)
{
	for(Banner banner : mBanners) {
		if(banner.mAdFrame == ad_frame)
			return true;
	}
	return false;
}

@Override
public void loadAd(FrameLayout ad_frame)
{
	for(Banner banner : mBanners) {
		if(banner.mAdFrame == ad_frame) {

			try{
				banner.mBanner.loadAd(new AdRequest.Builder().build());
			}
			catch (NoClassDefFoundError e) {
				e.printStackTrace();
				mAdBanner.onBannerRequestFailed(this);
			}
			break;
		}
	}
}

@Override
public void stopLoading(FrameLayout ad_frame)
{
	for(Banner banner : mBanners) {
		if(banner.mAdFrame == ad_frame)
			banner.mBanner.pause();
	}
}

@Override
public void setVisible(FrameLayout ad_frame, boolean visible) {
	for(Banner banner : mBanners) {
		if(banner.mAdFrame == ad_frame) {
			int visibility = visible? View.VISIBLE : View.INVISIBLE;
			if(banner.mBanner.getVisibility() != visibility)
				banner.mBanner.setVisibility(visibility);
			break;
		}
	}
}

	private InterstitialAd mInterstitialAd;
	private FullscreenAd mFullscreenAd;

	@Override
	public void loadFullscreenAd(FullscreenAd fullscreenAd) {
		mFullscreenAd = fullscreenAd;
		if(mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd(fullscreenAd.getActivity());
			mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
			mInterstitialAd.setAdListener(new InterstitialAdListener());
		}
		// An ad that is already loaded is reported at once; while one is loading, the listener
		// reports the result instead.
		if(mInterstitialAd.isLoaded())
			mFullscreenAd.onReceive(this);
		else if(!mInterstitialAd.isLoading()) {
			try{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
			catch (NoClassDefFoundError e) {
				e.printStackTrace();
				mFullscreenAd.onFailedToReceive(this);
			}
		}
	}

	@Override
	public void showFullscreenAd(FullscreenAd fullscreenAd) {
		mFullscreenAd = fullscreenAd;
		// Needs loadFullscreenAd to have run first, since that is where mInterstitialAd is
		// created; when nothing is loaded it does nothing.
		if(mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	public boolean isFullscreenAdLoaded(FullscreenAd fullscreenAd) {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	private class BannerListener extends AdListener {
		@Override
		public void onAdLoaded() {
			mAdBanner.onBannerRequestSucceeded(Admob.this);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mAdBanner.onBannerRequestFailed(Admob.this);
		}
	}

	private class InterstitialAdListener extends AdListener {

		@Override
		public void onAdLoaded() {
			mFullscreenAd.onReceive(Admob.this);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			mFullscreenAd.onFailedToReceive(Admob.this);
		}

		@Override
		public void onAdClosed() {
			// Reporting the close lets FullscreenAd react once the user dismisses the ad.
			mFullscreenAd.onDismissFullScreenAd(Admob.this);
		}
	}

	/**
	 * Pairs a frame with the AdView placed in it, so frame-keyed calls can find the view.
	 */
	private static final class Banner
{
 final FrameLayout mAdFrame;
 final AdView mBanner;

 Banner(FrameLayout ad_frame, AdView banner)
 {
  mAdFrame = ad_frame;
  mBanner = banner;
 }
}

}
