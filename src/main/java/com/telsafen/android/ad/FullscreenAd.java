/*
 * Drives interstitial ads across the activity's ordered AdProvider list as a small state machine:
 * no ad, loading, loaded. run starts a load from the current provider when idle, and providers
 * call back on success, failure or dismissal. Failures fall through to the next provider until
 * every provider has failed once, and then a retry is posted a minute later. show displays a
 * loaded ad and falls back to the default popup when no provider ad was shown.
 */
package com.telsafen.android.ad;

import com.telsafen.android.ui.GameActivity;

import java.util.Vector;

public class FullscreenAd implements Runnable {

	private static final int STATE_NO_AD = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;

	private final GameActivity mActivity;
	private AdProvider[] mProviders;
	private int mCurrent = 0;
	private int mFailCount = 0;
	private int mState = STATE_NO_AD;
	private FullscreenAdPopup mDefaultPopup;

	public FullscreenAd(GameActivity activity) {
		mActivity = activity;
		mProviders = mActivity.getAdManager().getAdProviders();
	}

	public GameActivity getActivity() {
		return mActivity;
	}

	void onFailedToReceive(AdProvider ad) {
		if (mProviders.length > 0) {
			// With three providers starting at 0, the first two failures move on to providers 1
			// and 2 (counts 1 and 2 are below 3). The third failure resets to idle and posts run
			// on the activity handler after 60 s, restarting from 0 when the primary provider
			// setting is on.
			mCurrent = (mCurrent + 1) % mProviders.length;
			++mFailCount;
			if (mFailCount < mProviders.length)
				mProviders[mCurrent].loadFullscreenAd(this);
			else {
				mState = STATE_NO_AD;
				if (mActivity.getAdManager().isPrimaryAdProvider())
					mCurrent = 0;
				mFailCount = 0;
				mActivity.mHandler.postDelayed(this, 60 * 1000L);
			}
		}
	}

	void onReceive(AdProvider ad) {
		mState = STATE_LOADED;
		mFailCount = 0;
		// A fresh ad also triggers a retry of a purchase restore that previously failed.
		if (mActivity.isRestorePurchasesError())
			mActivity.restorePurchases();
	}

	void onDismissFullScreenAd(AdProvider ad) {
		try {
			AdManager ad_manager = mActivity.getAdManager();
			mState = STATE_NO_AD;
			if (mProviders.length > 0) {
				
				// After a dismissal, the next load starts from the first provider or rotates to
				// the next one, and begins right away.
				if (ad_manager.isPrimaryAdProvider())
					mCurrent = 0;
				else
					mCurrent = (mCurrent + 1) % mProviders.length;
				
				run();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateAdProviderList() {
		mProviders = mActivity.getAdManager().getAdProviders();
		mCurrent = 0;
		mFailCount = 0;
		if ((mProviders != null) && (mProviders.length > 0))
			run();
	}

	void setDefaultAds(final Vector<DefaultFullscreenAd> ads) {
		// Posted to the activity's handler, so the popup is created and updated on that handler's
		// thread.
		mActivity.mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mDefaultPopup == null)
					mDefaultPopup = new FullscreenAdPopup(mActivity);
				mDefaultPopup.setFullscreenAds(ads);
			}			
		});		
	}

	
	public boolean show() {
		boolean result = false;
		// With no providers, refreshing the list also starts a load. Otherwise a provider that
		// reports a loaded ad is shown even if the state is not loaded; if showing throws, loading
		// restarts from provider 0.
		if ((mProviders == null) || (mProviders.length == 0))
			updateAdProviderList();
		else if (mState != STATE_LOADED && mProviders[mCurrent].isFullscreenAdLoaded(this)) {
			try {
				mProviders[mCurrent].showFullscreenAd(this);
				result = true;
			} catch(Exception ex) {
				try	{
					mCurrent = 0;
					mProviders[mCurrent].loadFullscreenAd(this);
					mState = STATE_LOADING;
				} catch(Exception ex_) {
					ex_.printStackTrace();
				}
			}
				
		} else {
			
			// STATE_LOADING falls through untouched, showing nothing and starting no second load.
			// After a successful show the state stays loaded until the dismissal callback resets
			// it.
			switch (mState) {
			case STATE_NO_AD:
				run();
				break;
			case STATE_LOADED:
				try	{
					mProviders[mCurrent].showFullscreenAd(this);
					result = true;
				} catch(Exception ex) {
					ex.printStackTrace();
					mState = STATE_NO_AD;
					run();
				}
				break;
			}
		}

		if (!result && (mDefaultPopup != null))
			result = mDefaultPopup.show();
		
		return result;
	}

	@Override
	public void run() {
		try	{
			// Only the idle state starts a load, so repeated calls from show, the retry timer or
			// dismissal never overlap requests.
			if (mState == STATE_NO_AD) {
				mProviders[mCurrent].loadFullscreenAd(this);
				mState = STATE_LOADING;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
