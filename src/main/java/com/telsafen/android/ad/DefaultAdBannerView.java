/*
 * Custom View that shows a list of DefaultAdBanner objects one at a time, sized from AdManager's
 * banner setting. start installs the list and, when there is more than one banner, posts this view
 * as a Runnable that advances to the next banner every minute. Drawing and clicks are passed to
 * the current banner.
 */
package com.telsafen.android.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.telsafen.android.solitaires.Utils;

import java.util.Vector;

public class DefaultAdBannerView extends View implements View.OnClickListener, Runnable {
	
	private boolean mStarted = false;
	private Vector<DefaultAdBanner> mBanners;
	private int mCurrent;

	public DefaultAdBannerView(Context context) {
		super(context);
		init();
	}

	public DefaultAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DefaultAdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float scale = Utils.getScale(getContext());
		int width, height;
		
		// Base size in units, then scaled: at scale 2 the default 320x50 becomes 640x100.
		// UNSPECIFIED has zero mode bits, so each packed spec equals the plain size that
		// setMeasuredDimension expects.
		switch (AdManager.getBannerSize(getContext())) {
			case AdManager.BANNER_468X60 : width = 468; height = 60; break;
			case AdManager.BANNER_728X90 : width = 728; height = 90; break;
			default : width = 320; height = 50; break;
		}
		
		width = (int)(width * scale);
		height = (int)(height * scale);
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
	}
	
	public void start(Vector<DefaultAdBanner> banners) {
		mBanners = banners;
		mCurrent = 0;
		// A null or empty list hides the view with GONE, so it takes no layout space.
		if ((mBanners != null) && (mBanners.size() > 0)) {
			mStarted = true;
			setVisibility(View.VISIBLE);
			postInvalidate();
			
			// Dropping any pending rotation first keeps repeated start calls from running two
			// timers.
			removeCallbacks(this);
			if (mBanners.size() > 1)
				postDelayed(this, 60 * 1000);
		} else
			setVisibility(View.GONE);
	}
	
	/**
	 * Only clears the flag, so an already posted callback still runs but does nothing and is not
	 * posted again.
	 */
	public void stop() {
		mStarted = false;
	}
	
	@Override
	public void run() {
	    if (mStarted && (mBanners != null)) {
	    	int count = mBanners.size();
	    	if (count > 1) {
	    		// Wraps to the first banner after the last, then schedules the next step; the
	    		// chain ends once stop clears mStarted.
	    		mCurrent = (mCurrent + 1) % count;
				postInvalidate();	    		
				postDelayed(this, 60 * 1000);
	    	}
	    }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if ((mBanners != null) && (mBanners.size() > 0))
			mBanners.get(mCurrent).draw(canvas, getWidth(), getHeight());
	}

	@Override
	public void onClick(View v) {
		if ((mBanners != null) && (mBanners.size() > 0))
			mBanners.get(mCurrent).onClick();
	}
}
