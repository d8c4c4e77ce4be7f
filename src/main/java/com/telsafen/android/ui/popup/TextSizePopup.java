/*
 * Lets the user set one theme element's text size between 8 and 32 by dragging across a
 * wedge-shaped slider, with a small and a large "A" at its ends and a sample text drawn above at
 * the current size. Each move sets the size on the element and reapplies the theme at once, and
 * the theme is stored when the touch ends or is cancelled. resize must run before draw, because it
 * builds the slider bitmap and the label and slider sizes that draw and touchMove use.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

public class TextSizePopup extends SliderPopup  {
	private static final float MIN_TEXT_SIZE = 8f;
	private static final float MAX_TEXT_SIZE = 32f;
	private static final float TEXT_SIZE_RANGE =  MAX_TEXT_SIZE - MIN_TEXT_SIZE;
	private static final String INDICATOR_CHAR = "A";

	private final Theme mElement;
	private final Paint mSamplePaint = new Paint();	
	private final String mSampleText;
	
	private int mLabelWidth, mMinLabelAscent, mMaxLabelAscent, mSampleTextHeight;
	
	private Bitmap mSlider;
	private boolean mCaptured = false;
	
	public TextSizePopup(MainActivity activity, Theme element) {
		super(activity, element.mAttr.TITLE_ID);
		
		mElement = element;
		mSampleText = activity.getString(R.string.sample_text);
		
		mSamplePaint.setAntiAlias(true);
		mSamplePaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
	}

	@Override
	public void resize(int min_width, int max_width, int max_height) {
		super.resize(min_width, max_width, max_height);	
		
		// The slider is 240 scaled pixels wide unless the width limits below change it, and its
		// height is the large label's ascent.
		mSliderWidth = (int)(240f * mScale);
		
		initTextPaint();
		
		mTextPaint.setTextSize(MIN_TEXT_SIZE * mScale);
		mMinLabelAscent = -mTextPaint.getFontMetricsInt().ascent;
		
		mTextPaint.setTextSize(MAX_TEXT_SIZE * mScale);
		mMaxLabelAscent = -mTextPaint.getFontMetricsInt().ascent;
		
		mSliderHeight = mMaxLabelAscent;
		
		// The paint is at the largest size here, so each label slot is twice that "A" wide,
		// leaving room on both sides of the slider.
		mLabelWidth = (int)(mTextPaint.measureText(INDICATOR_CHAR) * 2f);
				
		mTextPaint.getTextBounds(mSampleText, 0, mSampleText.length(), rect);
		mSampleTextHeight = rect.height();
		
		mWidth = Math.max(mSliderWidth + mLabelWidth * 2, rect.width());
		mHeight = mSampleTextHeight + mMaxLabelAscent + 2 * mTopIndicator
				.getHeight();
		
		// When the popup is clamped to min_width or max_width, the slider absorbs the change so
		// the two label slots keep their width.
		if (mWidth < min_width) {
			mWidth = min_width;
			mSliderWidth = min_width - mLabelWidth * 2;
		} else if (mWidth > max_width) {
			mWidth = max_width;
			mSliderWidth = max_width - mLabelWidth * 2;
		}
		
		if (mSlider != null)
			mSlider.recycle();
		
		mSlider = Utils.createBitmap(mSliderWidth, mSliderHeight);
		if (mSlider != null) {
			final Path path = new Path();
			// The wedge rises from the small label's ascent height at the left to the full height
			// at the right and is filled down to the bottom edge, so its height tracks the text
			// size.
			path.moveTo(0, mSliderHeight - mMinLabelAscent);
			path.lineTo(mSliderWidth - 1, 0);
			path.lineTo(mSliderWidth - 1, mSliderHeight - 1);
			path.lineTo(0, mSliderHeight - 1);
			path.close();
			
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
			Canvas canvas = new Canvas(mSlider);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public void draw(Canvas canvas, int left, int top) {
		initTextPaint();

		mTextPaint.setTextSize(MIN_TEXT_SIZE * mScale);
		int x = left + (mLabelWidth - (int)mTextPaint.measureText(INDICATOR_CHAR)) / 2;
		int y = top + mSampleTextHeight + mMaxLabelAscent + mTopIndicator.getHeight();
		canvas.drawText(INDICATOR_CHAR, x, y, mTextPaint);

		mTextPaint.setTextSize(MAX_TEXT_SIZE * mScale);
		x = left + mLabelWidth + mSliderWidth;
		x += (mLabelWidth - (int)mTextPaint.measureText(INDICATOR_CHAR)) / 2;
		canvas.drawText(INDICATOR_CHAR, x, y, mTextPaint);
		
		float value = mElement.getSize();
		mSamplePaint.setTextSize(value * mScale);
		mSamplePaint.getTextBounds(mSampleText, 0, mSampleText.length(), rect);
		x = left + (mWidth - rect.width()) / 2;
		y = top + (mSampleTextHeight - rect.height()) / 2 - rect.top;
		canvas.drawText(mSampleText, x, y, mSamplePaint);
		
		x = left + mLabelWidth;
		y = top + mSampleTextHeight + mTopIndicator.getHeight();
		if (mSlider != null)
			canvas.drawBitmap(mSlider, x, y, mTextPaint);

		value -= MIN_TEXT_SIZE;
		// The indicators sit at the size's share of the slider width: size 20 on a 240-pixel
		// slider gives 240 * 12 / 24 = 120, minus half the indicator width to center it.
		x += (int)(mSliderWidth * value / TEXT_SIZE_RANGE) - mTopIndicator.getWidth() / 2;
		y += mSliderHeight;
		mBottomIndicator.draw(canvas, x, y);
		// The top indicator sits just above the wedge's upper edge at that position, which rises
		// from the small label's ascent to the full slider height.
		y -= mMinLabelAscent + mTopIndicator.getHeight() + (int)((mSliderHeight - mMinLabelAscent) * value / TEXT_SIZE_RANGE);
		mTopIndicator.draw(canvas, x, y);
	}

	@Override
	public boolean touchDown(int x, int y) {
		// Every touch is captured, even outside the slider, and sets the size from its position at
		// once.
		mCaptured = true;
		touchMove(x, y);
		return true;
	}

	@Override
	public void touchUp(int x, int y) {
		if (mCaptured) {
			touchMove(x, y);
			// The theme is stored once, when the drag ends, not on every move.
			mActivity.mThemeManager.store();
			mCaptured = false;
		}
	}

	@Override
	public void touchMove(int x, int y) {
		if (mCaptured) {
			// x becomes relative to the slider; positions left of it give 8 and past it give 32.
			// Inside, integer division keeps tenths: x = 120 on a 240-pixel slider gives 120 * 240
			// / 240 = 120, then 12.0, so the size is 20.
			x -= mLabelWidth;
			float value;
			if (x <= 0)
				value = MIN_TEXT_SIZE;
			else if (x < mSliderWidth) {
				// size in steps of 0.1
				value = MIN_TEXT_SIZE + x * 24 * 10 / mSliderWidth / 10f;
			} else
				value = MAX_TEXT_SIZE;
			
			// The theme is reapplied and the popup redrawn only when the size actually changes.
			if (value != mElement.getSize()) {
				mElement.setSize(value);
				mActivity.applyTheme();
				mActivity.mPopupLayer.invalidate();
			}
		}
	}

	@Override
	public void touchCancel() {
		if (mCaptured) {
			// A cancelled drag still stores the size that earlier moves already applied.
			mActivity.mThemeManager.store();
			mCaptured = false;
		}
	}

}
