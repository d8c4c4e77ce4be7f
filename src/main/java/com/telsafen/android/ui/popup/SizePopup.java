/*
 * Slider popup that edits a theme element's size from 0 to 30 in steps of 0.1. resize builds a
 * triangle bitmap for the track that grows taller from left to right. draw prints the value to the
 * right of the track and places both indicators at the value's x. Dragging changes the size and
 * reapplies the theme at once, and the theme manager stores it only on release or cancel.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

import java.util.Locale;

public class SizePopup extends SliderPopup {
	/**
	 * Upper size limit, also used as the unscaled slider height.
	 */
	private static final int MAX_VALUE = 30;

	private final Theme mElement;
	private boolean mCaptured = false;
	private Bitmap mSlider;
	private int mTextWidth;

	public SizePopup(MainActivity activity, Theme element) {
		super(activity, element.mAttr.TITLE_ID);
		mElement = element;
	}

	@Override
	public void resize(int minWidth, int maxWidth, int maxHeight) {
		super.resize(minWidth, maxWidth, maxHeight);

		initTextPaint();
		// The text column is sized for the widest value so the layout stays steady as the value
		// changes.
		mTextWidth = (int) mTextPaint.measureText(" 30.0");
		mSliderHeight = (int) (MAX_VALUE * mScale);
		mWidth = mTextWidth + mSliderWidth + mTopIndicator.getWidth();
		// When too wide, only the slider shrinks; the text column and indicator space are kept.
		if (mWidth > maxWidth) {
			mWidth = maxWidth;
			mSliderWidth = maxWidth - mTextWidth - mTopIndicator.getWidth();
		}

		// One indicator height above the slider and one below.
		mHeight = mSliderHeight + mTopIndicator.getHeight() * 2;

		if (mSlider != null)
			mSlider.recycle();

		mSlider = Utils.createBitmap(mSliderWidth, mSliderHeight);
		if (mSlider != null) {
			Path path = new Path();
			// Triangle from the bottom-left corner to the top-right corner to the bottom-right
			// corner, so the track thickens as the value grows.
			path.moveTo(0, mSliderHeight - 1);
			path.lineTo(mSliderWidth - 1, 0);
			path.lineTo(mSliderWidth - 1, mSliderHeight - 1);
			path.close();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Theme.POPUP_BORDER_COLOR.getColor());

			Canvas canvas = new Canvas(mSlider);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public void draw(Canvas canvas, int dx, int dy) {
		initTextPaint();
		String text = String.format(Locale.getDefault(), "%.1f", mElement.getSize());
		mTextPaint.getTextBounds(text, 0, text.length(), rect);

		int x, y;

		x = dx + mTopIndicator.getWidth() + mSliderWidth + (mTextWidth - rect.width()) / 2;
		// Centered vertically; subtracting rect.top turns the bounds' top into a baseline.
		y = dy + (mSliderHeight - rect.height()) / 2 - rect.top;
		canvas.drawText(text, x, y, mTextPaint);

		if (mSlider != null)
			canvas.drawBitmap(mSlider, dx + mTopIndicator.getWidth() / 2, dy + mTopIndicator.getHeight(), mTextPaint);

		float value = mElement.getSize();
		// Linear mapping onto the triangle's slope; with slider 480x60 and value 15, x is dx + 240
		// and y is dy + 60 - 30 = dy + 30.
		x = dx + (int) (mSliderWidth * value / MAX_VALUE);
		y = dy + mSliderHeight - (int) (mSliderHeight * value / MAX_VALUE);
		mTopIndicator.draw(canvas, x, y);

		mBottomIndicator.draw(canvas, x, dy + mTopIndicator.getHeight() + mSliderHeight);
	}

	@Override
	public boolean touchDown(int x, int y) {
		mCaptured = true;
		touchMove(x, y);
		return true;
	}

	@Override
	public void touchUp(int x, int y) {
		if (mCaptured) {
			touchMove(x, y);
			// The size is persisted only at the end of a drag.
			mActivity.mThemeManager.store();
			mCaptured = false;
		}
	}

	@Override
	public void touchMove(int x, int y) {
		if (mCaptured) {
			// x is measured from the slider start, which sits half an indicator width in.
			int dx = x - mTopIndicator.getWidth() / 2;
			float value;
			if (dx <= 0)
				value = 0;
			else if (dx < mSliderWidth)
				value = dx * MAX_VALUE * 10 / mSliderWidth / 10.0f;
			else
				value = MAX_VALUE;

			if (value != mElement.getSize()) {
				mElement.setSize(value);
				mActivity.applyTheme();
				mActivity.mPopupLayer.rebuild();
			}
		}
	}

	@Override
	public void touchCancel() {
		if (mCaptured) {
			// Cancel keeps the value already applied and stores it.
			mActivity.mThemeManager.store();
			mCaptured = false;
		}
	}
}
