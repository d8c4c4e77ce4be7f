/*
 * Rotates banner ads across the providers that AdManager lists, showing one at a time in a single
 * frame. run() asks each provider in array order to create or reload its view for the frame.
 * Providers report back through onBannerRequestSucceeded or onBannerRequestFailed, which move the
 * active index and swap which provider is visible. Failures walk on to the next provider until
 * every one has failed in a row, and then the default banner view is shown. start() refreshes the
 * provider list before the first run(), and stop() cancels any pending run() and destroys every
 * provider's view for this frame.
 */
package com.telsafen.android.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.ui.GameActivity;

import java.util.Vector;

public class AdBanner implements Runnable
{
	private final GameActivity mActivity;
	private final FrameLayout mAdFrame;
	/**
	 * Array order is the preference order, with index 0 the most wanted; start() fetches it again
	 * because AdManager can reorder it once remote config arrives.
	 */
	private AdProvider[] mProviders;

	/**
	 * mActiveProvider is the index of the provider last asked to load, and mVisibleProvider is the
	 * index of the one on screen, or -1 when none is.
	 */
	private int mActiveProvider;
	/**
	 * Counts failures in a row since the last success or the last run().
	 */
	private int mFailCount;

	private int mVisibleProvider = -1;

	public AdBanner(GameActivity activity, FrameLayout ad_frame)
	{
		mActivity = activity;
		mAdFrame = ad_frame;
		mProviders = activity.getAdManager().getAdProviders();
	}

	public GameActivity getActivity() {
		return mActivity;
	}

	AdManager getAdManager() {
		return mActivity.getAdManager();
	}

	void onBannerRequestSucceeded(AdProvider provider)
	{
		// The old view is hidden only when a different provider succeeded, so a reload of the same
		// provider keeps its view up.
		if (mVisibleProvider >= 0 && mProviders[mVisibleProvider] != provider) {
			mProviders[mVisibleProvider].stopLoading(mAdFrame);
			mProviders[mVisibleProvider].setVisible(mAdFrame, false);
		}

		// A success from a provider other than the active one makes it active. With providers [A,
		// B], active 1, and A succeeding, the active index becomes 0.
		if(mProviders[mActiveProvider] != provider) {
			for(int i = 0; i < mProviders.length; i++) {
				if(mProviders[i] == provider) {
					mActiveProvider = i;
					break;
				}

			}
		}

		mVisibleProvider = mActiveProvider;
		mProviders[mVisibleProvider].setVisible(mAdFrame, true);

		// A non-first provider is on screen, so run() is posted to try again from index 0 after 55
		// seconds.
		if(mActiveProvider != 0)
			mActivity.mHandler.postDelayed(this, 55000);


		mFailCount = 0;
		if(mAdFrame.getVisibility() != View.VISIBLE) {
			mAdFrame.setVisibility(View.VISIBLE);
			mAdFrame.requestLayout();
		}
		// Each banner success also retries restoring purchases when the activity reports an
		// earlier restore error.
		if(mActivity.isRestorePurchasesError())
			mActivity.restorePurchases();
	}

	void onBannerRequestFailed(AdProvider provider)
	{
		provider.stopLoading(mAdFrame);
		// Results from a provider that is no longer active are dropped once it is paused.
		if(mProviders[mActiveProvider] != provider) return;

		mFailCount++;
		// With two providers, the first failure makes the count 1 < 2 and moves to the other
		// provider; a second failure makes it 2 and falls back to the default banner.
		if(mFailCount < mProviders.length) {
			mActiveProvider = (mActiveProvider + 1) % mProviders.length;

			try{
				AdProvider ad = mProviders[mActiveProvider];
				if(ad.isCreated(mAdFrame))
					ad.loadAd(mAdFrame);
				else
					ad.create(this, mAdFrame);

				return;
			}
			catch (OutOfMemoryError error) {
				// Running out of memory skips this attempt and falls through to the 60-second
				// retry.
				System.gc();
			}
		}
		else {
			// The real provider is hidden only if the default banner view could be started, so the
			// frame is never left empty.
			if(showDefaultBanner() && mVisibleProvider >= 0) {
				mProviders[mVisibleProvider].stopLoading(mAdFrame);
				mProviders[mVisibleProvider].setVisible(mAdFrame, false);
				mVisibleProvider = -1;
			}
		}

		mActivity.mHandler.postDelayed(this, 60000);
	}

	public void start() {
		if(mAdFrame.getVisibility() != View.VISIBLE) {
			mAdFrame.setVisibility(View.VISIBLE);
			mAdFrame.requestLayout();
		}
		showDefaultBanner();
		mProviders = mActivity.getAdManager().getAdProviders();
		run();
	}

	/**
	 * Returns true only when default banners exist and the frame holds the default banner view.
	 */
	private boolean showDefaultBanner() {
		Vector<DefaultAdBanner> default_banners = mActivity.getAdManager().getDefaultAdBanners();
		if(default_banners != null && default_banners.size() > 0) {
			DefaultAdBannerView banner_view = mAdFrame.findViewById(R.id.GameDefaultAdBanner);
			if (banner_view != null) {
				banner_view.start(default_banners);
				return true;
			}
		}
		return false;
	}

	public void stop() {
		// Removing pending callbacks first keeps a queued run() from reloading ads into the hidden
		// frame.
		mActivity.mHandler.removeCallbacks(this);
		DefaultAdBannerView banner_view = mAdFrame.findViewById(R.id.GameDefaultAdBanner);
		if(banner_view != null)
			banner_view.stop();

		mAdFrame.setVisibility(View.GONE);
		for(AdProvider ad : mProviders) {
			if(ad != null) {
				ad.destroy(mAdFrame);
			}
		}
	}

	@Override
	public void run() {
		// Starts at index 0 and stops at the first provider that doesn't run out of memory. An
		// empty list, or all failing, retries after 60 seconds. Each pass starts a new run of
		// failures, so a failure moves on to the next provider again.
		mFailCount = 0;
		for(mActiveProvider = 0; mActiveProvider < mProviders.length; mActiveProvider++) {
			AdProvider ad = mProviders[mActiveProvider];
			try{
				if(ad.isCreated(mAdFrame))
					ad.loadAd(mAdFrame);
				else
					ad.create(this, mAdFrame);
				return;
			}
			catch (OutOfMemoryError error) {
				System.gc();
			}
		}
		mActivity.mHandler.postDelayed(this, 60000);
	}
}
