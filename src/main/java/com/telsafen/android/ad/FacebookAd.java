/*
 * Adapts the com.facebook.ads SDK to the AdProvider interface for banner and interstitial ads.
 * Each FrameLayout gets at most one AdView, recorded in mBanners so later calls find it by frame
 * identity. SDK banner results go back to the AdBanner from the latest create call. One
 * InterstitialAd is created lazily and reused, and its events go to whichever FullscreenAd last
 * called loadFullscreenAd or showFullscreenAd.
 */
package com.telsafen.android.ad;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Vector;

public class FacebookAd implements AdProvider {

	private static final String BANNER_ID = "YOUR_BANNER_PLACEMENT_ID";
	private static final String FULLSCREEN_ID = "YOUR_FULLSCREEN_PLACEMENT_ID";

	private InterstitialAd mInterstitialAd;
	private FullscreenAd mFullscreenAd;
	private AdBanner mAdBanner;
	private final Vector<Banner> mBanners = new Vector<Banner>();

	
	@Override
	public boolean isAvailable() {
		// ICE_CREAM_SANDWICH_MR1 is API level 15; older devices report this provider as
		// unavailable.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	@Override
	public void create(AdBanner ad_banner, FrameLayout ad_frame) {
		mAdBanner = ad_banner;
		// A frame that already holds a banner is left alone, so create may be called repeatedly
		// for the same frame.
		boolean created = isCreated(ad_frame);
		
		try {
			if (!created) {
				AdManager manager = ad_banner.getAdManager();
				// Only the 728x90 setting gets the 90-pixel-high banner; every other setting uses
				// the 50-pixel one.
				AdSize size = manager.getBannerSize() == AdManager.BANNER_728X90 ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
				AdView banner = new AdView(manager.getActivity(), BANNER_ID, size);
				banner.setAdListener(new BannerListener());
				ad_frame.addView(banner);
				mBanners.add(new Banner(ad_frame, banner));
				banner.loadAd();
			}

		} catch (Exception ex) {
			// A failure while building or requesting the banner is reported like a failed load, so
			// the banner owner can move on.
			ex.printStackTrace();
			mAdBanner.onBannerRequestFailed(this);
		}		
	}

	@Override
	public void destroy(FrameLayout ad_frame) {
		for (Banner banner: mBanners) {
			if (banner.mAdFrame == ad_frame) {
				banner.mAdFrame.removeView(banner.mBanner);
				banner.mBanner.destroy();
				// Returning right after the removal stops the for-each loop from continuing over a
				// modified Vector, which would throw ConcurrentModificationException.
				mBanners.remove(banner);
				return;
			}
		}		
	}

	@Override
	public boolean isCreated(FrameLayout ad_frame) {
		for (Banner banner: mBanners) {
			if (banner.mAdFrame == ad_frame)		
				return true;
		}		
		
		return false;
	}
	
	@Override
	public void loadAd(FrameLayout ad_frame) {
		for (Banner banner: mBanners) {
			if (banner.mAdFrame == ad_frame) {
				try {
					banner.mBanner.loadAd();
				} catch (Exception ex) {
					ex.printStackTrace();
		    		mAdBanner.onBannerRequestFailed(this);
				}				
				return;
			}
		}
	}

	@Override
	public void stopLoading(FrameLayout ad_frame) {		
	}

	@Override
	public void setVisible(FrameLayout ad_frame, boolean visible) {
		for (Banner banner: mBanners) {
			if (banner.mAdFrame == ad_frame) {
				// INVISIBLE rather than GONE keeps the banner's space in the frame's layout.
				int visibility = visible ? View.VISIBLE : View.INVISIBLE;
				if (banner.mBanner.getVisibility() != visibility)
					banner.mBanner.setVisibility(visibility);
				return;
			}
		}
	}

	/**
	 * One instance per created banner, but all of them report to mAdBanner, the owner from the
	 * latest create call.
	 */
	private class BannerListener implements AdListener {

		@Override
		public void onError(Ad ad, AdError error) {
			mAdBanner.onBannerRequestFailed(FacebookAd.this);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			mAdBanner.onBannerRequestSucceeded(FacebookAd.this);
		}

		@Override
		public void onAdClicked(Ad ad) {
		}
	}

	private static final class Banner {
		final FrameLayout mAdFrame;
		final AdView mBanner;

		Banner(FrameLayout ad_frame, AdView banner) {
			mAdFrame = ad_frame;
			mBanner = banner;
		}
	}

	@Override
	public void loadFullscreenAd(FullscreenAd ad) {
		mFullscreenAd = ad;

		// Created once and reused; later calls just ask the same instance to load again.
		if (mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd(ad.getActivity(), FULLSCREEN_ID);
			mInterstitialAd.setAdListener(new FullscreenAdListener());
		}
		
		// An ad that is already loaded is reported at once instead of requesting another.
		if (mInterstitialAd.isAdLoaded())
			mFullscreenAd.onReceive(this);
		else
			mInterstitialAd.loadAd();
	}

	@Override
	public void showFullscreenAd(FullscreenAd ad) {
		mFullscreenAd = ad;

		// Expects loadFullscreenAd to have run first, since that is where mInterstitialAd is
		// created; with nothing loaded, the call does nothing.
		if (mInterstitialAd.isAdLoaded())
			mInterstitialAd.show();
	}

	@Override
	public boolean isFullscreenAdLoaded(FullscreenAd ad) {
		return (mInterstitialAd != null) ? mInterstitialAd.isAdLoaded() : false;
	}
	
	private class FullscreenAdListener implements InterstitialAdListener {
		@Override
		public void onAdLoaded(Ad ad) {
			mFullscreenAd.onReceive(FacebookAd.this);
		}

		@Override
		public void onError(Ad ad, AdError error) {
			mFullscreenAd.onFailedToReceive(FacebookAd.this);
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			// Dismissal lets the FullscreenAd reset its state and start the next load.
			mFullscreenAd.onDismissFullScreenAd(FacebookAd.this);
		}

		@Override
		public void onAdClicked(Ad ad) {
		}
	}
}
