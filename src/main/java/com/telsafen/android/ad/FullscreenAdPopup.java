/*
 * Shows a rotating list of web-page ads in a fullscreen dialog. setFullscreenAds stores the list
 * and posts run() to the activity handler. run() moves in a circle to the next ad that has a URL,
 * loads it into the WebView and sets up the optional action button. The WebViewClient callbacks
 * mark the page as loaded when the current URL finishes, or post run() again after a minute on an
 * error, and show() opens the dialog only once the page is loaded. Dismissing the dialog moves to
 * the next ad when there is more than one, and any link tapped in the page closes the dialog and
 * opens outside the app.
 */
package com.telsafen.android.ad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.ui.GameActivity;

import java.util.Vector;

public class FullscreenAdPopup extends WebViewClient implements Runnable, DialogInterface.OnDismissListener {
	private final GameActivity mActivity;
	private final Dialog mDialog;
	private final WebView mWebView;
	private final Button mButton;
	private final View mButtonPanel;
	
	private Vector<DefaultFullscreenAd> mFullscreenAds = null;
	private DefaultFullscreenAd mCurrentAd;
	private int mCurrentAdIndex;
	private String mCurrentUrl;
	/**
	 * Set true only by onPageFinished for mCurrentUrl and cleared before each new load, so show()
	 * refuses while a page is still loading.
	 */
	private boolean mLoaded = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	public FullscreenAdPopup(GameActivity activity) {
		super();
		mActivity = activity;
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View root_view = inflater.inflate(R.layout.fullscreen_ad, null);
		
		mWebView = root_view.findViewById(R.id.FullscreenAdView);
		if (mWebView != null) {
			mWebView.setWebViewClient(this);
			mWebView.getSettings().setJavaScriptEnabled(true);
		}

        mButton = root_view.findViewById(R.id.FullscreenAdMore);
        if (mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentAd != null) {
                        mCurrentAd.onButtonClick();
                    }
                    // Dismissing also runs onDismiss, which moves to the next ad.
                    mDialog.dismiss();
                }
            });
        }

        mButtonPanel = root_view.findViewById(R.id.FullscreenAdMorePanel);

        View button = root_view.findViewById(R.id.FullscreenAdClose);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDialog.setContentView(root_view);
		mDialog.setOnDismissListener(this);
	}
	
	public void setFullscreenAds(Vector<DefaultFullscreenAd> ads) {
		mFullscreenAds = ads;
		mCurrentAd = null;
		mCurrentAdIndex = -1;
		// Posted to the activity's handler so the first load happens on the UI thread (a WebView
		// not yet shown would keep the post until attached). Index -1 makes the first pass pick
		// element 0.
		mActivity.mHandler.post(this);
	}

	@Override
	public void run() {
		if ((mFullscreenAds != null) && (mWebView != null)) {
			final int count = mFullscreenAds.size();
			for (int i = 0; i < count; i++) {
				// The index wraps around, so from -1 the first pick is 0 and from the last index
				// it goes back to 0. The loop tries each entry at most once, skipping ads whose
				// URL is null.
				mCurrentAdIndex = (mCurrentAdIndex + 1) % count;
				mCurrentAd = mFullscreenAds.elementAt(mCurrentAdIndex);
				String url = mCurrentAd.getUrl();
				if (url != null) {
					// If the same URL is already fully loaded, the WebView is left alone, although
					// mCurrentAd and the index still move on.
					if ((mCurrentUrl != null) && mCurrentUrl.equals(url) && mLoaded)
						return;

                    // This is cleared before loadUrl so that a stale true from the previous page
                    // cannot let show() display a half-loaded ad.
                    mLoaded = false;
					mWebView.loadUrl(url);
					mCurrentUrl = url;
                    String button = mCurrentAd.getButton();
                    if (button != null) {
                        mButton.setText(button);
                        mButtonPanel.setVisibility(View.VISIBLE);
                    } else {
                        mButtonPanel.setVisibility(View.INVISIBLE);
                    }
					return;
				}
			}
		}
		// This is reached when there is no list, no WebView, or no ad with a URL, so show()
		// returns false from then on.
		mCurrentAd = null;
		mCurrentUrl = null;
		mCurrentAdIndex = 0;		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// With a single ad, its loaded page is kept for the next show() instead of being reloaded.
		if ((mFullscreenAds != null) && (mFullscreenAds.size() > 1))
			run();
	}
	
	public boolean show() {
		if ((mCurrentAd != null) && mLoaded) {
			mDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// A finished page whose URL differs from mCurrentUrl leaves mLoaded false.
		if ((mCurrentUrl != null) && url.equals(mCurrentUrl))
			mLoaded = true;
	}
	
	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		if ((mCurrentUrl != null) && failingUrl.equals(mCurrentUrl)) {
			// run() is retried after 60 s. With several ads the retry moves to the next one. With
			// one ad the URL matches but mLoaded is false, so the same page is reloaded.
			mActivity.mHandler.postDelayed(this, 60000l);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from navigating, and the tapped link goes to an
		// external viewer instead. A failure to start it, for example when no app handles the URI,
		// is only printed.
		mDialog.dismiss();
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
