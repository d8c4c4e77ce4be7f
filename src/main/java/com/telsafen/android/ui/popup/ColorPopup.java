/*
 * Edits an ARGB color with four horizontal sliders (red, green, blue and alpha from top to
 * bottom), a preview swatch, and sixteen recent-color swatches in two rows. The color itself sits
 * behind a ColorListener: sliders call setColor while dragging and storeColor on release, while a
 * tapped swatch is applied and stored at once. resize must run before draw and the touch methods,
 * since it sets the sizes they use. When the popup is cancelled with a color different from the
 * one it opened with, that color moves to the front of the recent list, which is kept in the
 * default shared preferences.
 */
package com.telsafen.android.ui.popup;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.preference.PreferenceManager;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

import java.util.Scanner;

public class ColorPopup extends SliderPopup {
	
	/**
	 * Preference key holding the recent colors as decimal ints, each followed by ';'.
	 */
	private static final String USER_COLORS_KEY = "USER_COLORS";
	/**
	 * End colors of the red, green and blue slider gradients, in drawing order.
	 */
	private static final int FULL_COLOR[] = {Color.RED, Color.GREEN, Color.BLUE};
	private static final int COLORS_ROW_COUNT = 2;
	
	/**
	 * Adapts a Theme element: a change is shown live by redrawing the popup layer and reapplying
	 * the theme, and is stored through the theme manager.
	 */
	private static class ThemeColorListener implements ColorListener {
		private final Theme mElement;
		private final MainActivity mActivity;
		
		ThemeColorListener(MainActivity activity, Theme element)  {
			mElement = element;
			mActivity = activity;
		}

		@Override
		public int getColor() {
			return mElement.getColor();
		}

		@Override
		public void setColor(int color) {
			mElement.setColor(color);
			mActivity.mPopupLayer.invalidate();
			mActivity.applyTheme();
		}

		@Override
		public void storeColor() {
			mActivity.mThemeManager.store();
		}
	}
	
	private final ColorListener mListener;
	/**
	 * Recent colors, shown as COLORS_ROW_COUNT rows of length / COLORS_ROW_COUNT swatches.
	 */
	private int mUserColors[] = new int[16];
	/**
	 * Byte index of the dragged slider's channel (0 blue, 1 green, 2 red, 3 alpha), or -1 when no
	 * slider is held.
	 */
	private int mCapturedSlider = -1;
	
	private int mSampleSize;
	private int mTextWidth;
	private int mUserColorWidth;
	private int mUserColorHeight;
	private int mPadding;
	private final int mStartColor;
	
	private final BitmapShader mSubstrate;
	private final Paint mSubstratePaint = new Paint();
	
	private final Paint mBorderPaint = new Paint();
	private final Paint mPaint = new Paint();
	
	public ColorPopup(MainActivity activity, int title_id, ColorListener listener)  {
		super(activity, title_id);
		mListener = listener;
		// Kept so onCancel can tell whether the color changed.
		mStartColor = listener.getColor();
		
		Bitmap image = Utils.loadBitmap(activity.getResources(), R.drawable.image_sample);
		mSubstrate = new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(activity);
		String colors  = storage.getString(USER_COLORS_KEY, null);
		// With nothing saved, start from a fixed palette of sixteen colors.
		if (colors == null)
			System.arraycopy(new int[]{
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
			0xFF33B5E5, Color.CYAN, 0xFF800000, 
			Color.RED, 0xFF008000, Color.GREEN, 0xFF000080, 
			Color.BLUE, 0xFF808000, Color.YELLOW, Color.MAGENTA}, 0, mUserColors, 0, mUserColors.length);
		else {
			int n = 0;			
			Scanner scanner = new Scanner(colors);
			scanner.useDelimiter(";");
			// Reads at most sixteen entries; malformed ones are skipped, and unfilled slots keep
			// 0.
			while (scanner.hasNext() && n < mUserColors.length) 
				try {
					mUserColors[n] = Integer.parseInt(scanner.next());
					n++;
				} catch (NumberFormatException e) {e.printStackTrace();}
					
		}
		
		mSubstratePaint.setStyle(Paint.Style.FILL);
		mSubstratePaint.setShader(mSubstrate);
		
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Theme.POPUP_SEPARATOR.getColor());
	}
	
	public ColorPopup(MainActivity activity, Theme element)  {
		this(activity, element.mAttr.TITLE_ID, new ThemeColorListener(activity, element));
	}
	
	@Override
	public void resize(int min_width, int max_width, int max_height) {
		// Sizes scale with mScale; e.g. at scale 1 the slider is 240 by 48, with padding 4 and a
		// sample width of 40.
		mSliderWidth = (int)(240f * mScale);
		mSliderHeight = (int)(48f * mScale);
		mPadding = (int)(4f * mScale);
		mSampleSize = (int)(40f * mScale);
		
		initTextPaint();
		mTextWidth = (int)mTextPaint.measureText(" 255 ");
		
		mWidth = mSliderWidth + mTextWidth + 2 * mPadding + mSampleSize + mTopIndicator.getWidth();
		// When too wide, only the slider shrinks, so the value text, indicator and sample keep
		// their width.
		if (mWidth > max_width) {
			mWidth = max_width;
			mSliderWidth = max_width - (mTextWidth + 2 * mPadding + mSampleSize + mTopIndicator.getWidth());
		} else if (mWidth < min_width)
			mWidth = min_width;
		
		int column_count = mUserColors.length / COLORS_ROW_COUNT;
		// Swatches share the width, with padding between them; e.g. width 340 and 8 columns give
		// (340 - 28) / 8 = 39.
		mUserColorWidth = (mWidth - (column_count - 1) * mPadding) / column_count;
		mUserColorHeight = (mSampleSize <= mUserColorWidth) ? mSampleSize : mUserColorWidth;
		mHeight = 4 * mSliderHeight + (mUserColorHeight + mPadding) * COLORS_ROW_COUNT;
		// When too tall, the swatches shrink and the four slider rows stay whole.
		if (mHeight > max_height) {
			mHeight = max_height;
			mUserColorHeight = (max_height - 4 * mSliderHeight) / COLORS_ROW_COUNT - mPadding;
		}
	}
	
	@Override
	public void draw(Canvas canvas, int left, int top) {
		int color = mListener.getColor();
		// Ordered to match the slider rows drawn from top to bottom.
		int value[] = {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
		
		initTextPaint();
		
		for (int i = 0; i < 4; i++) {
			String text = Integer.toString(value[i]);
			mTextPaint.getTextBounds(text, 0, text.length(), rect);				
			int x = left + (mTextWidth - rect.width()) / 2;
			int y = top + i * mSliderHeight + (mSliderHeight - rect.height()) / 2 - rect.top;
			
			canvas.drawText(text, x, y, mTextPaint);
		}
	
		int slider_left = getSliderLeft(left);
		int slider_right = slider_left + mSliderWidth;
		int slider_height = mSliderHeight - 2 * mPadding;
		
		int y = top + mPadding;
		
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		// Each color slider fades from black to its full channel.
		for (int i = 0; i < 3; i++) {
			rect.set(slider_left, y, slider_right, y + slider_height);
			mPaint.setShader(new LinearGradient(slider_left, y, slider_right, y, 
					Color.BLACK, FULL_COLOR[i], Shader.TileMode.REPEAT)); 
			canvas.drawRect(rect, mPaint);
			canvas.drawRect(rect, mBorderPaint); 
			y += mSliderHeight;
		}
		
		// The alpha slider fades from the transparent to the opaque form of the current color,
		// over the tiled sample image.
		rect.set(slider_left, y, slider_right, y + slider_height);
		canvas.drawRect(rect, mSubstratePaint);
		mPaint.setShader(new LinearGradient(slider_left, y, slider_right, y, 
				color & 0xFFFFFF, color | 0xFF000000, Shader.TileMode.REPEAT)); 
		canvas.drawRect(rect, mPaint);
		canvas.drawRect(rect, mBorderPaint); 
		
		
		mPaint.setShader(null);
		y = top + mPadding / 2;
		
		for (int i = 0; i < 4; i++) {
			// Each indicator is centred at value / 255 of the slider width; e.g. value 128 on a
			// 240 slider sits 120 from its left.
			int dx = slider_left - mTopIndicator.getWidth() / 2 + mSliderWidth * value[i] / 255;
			mTopIndicator.draw(canvas, dx, y);
			mBottomIndicator.draw(canvas, dx, y + mSliderHeight - mPadding - mTopIndicator.getHeight());
			y += mSliderHeight;
		}
		
		rect.set(slider_right + mPadding + mTopIndicator.getWidth() / 2, top + mPadding, 
			mWidth + left - mPadding, 4 * mSliderHeight + top - mPadding);
		// The tiled image shows behind the preview only when the color is translucent.
		if (value[3] < 255)
			canvas.drawRect(rect, mSubstratePaint);
		mPaint.setColor(color);
		canvas.drawRect(rect, mPaint);
		canvas.drawRect(rect, mBorderPaint); 
		
		int column_count = mUserColors.length / COLORS_ROW_COUNT;
		y = top + 4 * mSliderHeight + mPadding; 
		for (int r = 0; r < COLORS_ROW_COUNT; r++) {
			int x = left;
			for (int c = 0; c < column_count; c++) {
				rect.set(x, y, x + mUserColorWidth, y + mUserColorHeight);
				color = mUserColors[r * column_count + c];
				// Swatches follow the same rule: the image is drawn unless the alpha byte is 0xFF.
				if (((~0xFFFFFF) & color) != (~0xFFFFFF))
					canvas.drawRect(rect, mSubstratePaint);
				mPaint.setColor(color);
				canvas.drawRect(rect, mPaint);
				canvas.drawRect(rect, mBorderPaint); 
				x += mUserColorWidth + mPadding;
			}
			y += mUserColorHeight + mPadding;
		}
	}
	
	private int getSliderLeft(int left) {
		return left + mTextWidth + mTopIndicator.getWidth() / 2;
	}
	
	@Override
	public boolean touchDown(int x, int y) {
		// Rows 0 to 2 show red, green and blue and are flipped to byte indexes 2, 1 and 0; row 3
		// stays 3 for alpha. E.g. a touch in the first row captures byte 2, the red shift of 16.
		if (y >= 0 && y < 4 * mSliderHeight) {
			mCapturedSlider = y / mSliderHeight;
			if (mCapturedSlider < 3)
				mCapturedSlider = 2 - mCapturedSlider;
			touchMove(x, y);
		} else {
			mCapturedSlider = -1;
			int column_count = mUserColors.length / COLORS_ROW_COUNT;
			// Below the sliders, find the swatch cell by dividing by the cell size plus padding.
			int row = (y - 4 * mSliderHeight) / (mUserColorHeight + mPadding);
			int column = x / (mUserColorWidth + mPadding);
			if (row >= 0 && row < COLORS_ROW_COUNT && column >= 0 && column < column_count) {
				int color = mUserColors[row * column_count + column];
				// A swatch with a different color is applied and stored at once, without waiting
				// for touchUp.
				if (color != mListener.getColor()) {
					mListener.setColor(color);
					mListener.storeColor();
				}
			}
			
			mActivity.mPopupLayer.postInvalidate();
		}
		
		return true;
	}
	
	@Override
	public void touchUp(int x, int y) {
		touchMove(x, y);
		// Stores once per drag rather than on every move.
		if (mCapturedSlider >= 0 && mCapturedSlider < 4)
			mListener.storeColor();
		mCapturedSlider = -1;
	}
	
	@Override
	public void touchMove(int x, int y) {
		if (mCapturedSlider >= 0 && mCapturedSlider < 4) {
			int left = getSliderLeft(0);
			int old_color = mListener.getColor();
			int value;
			
			// x is relative to the popup, so the slider starts at getSliderLeft(0); e.g. on a 240
			// slider, a touch 120 past its left gives 120 * 255 / 240 = 127.
			if (x < left)
				value = 0;
			else {
				value = (x - left) * 255 / mSliderWidth;
				if (value > 255) value = 255;
			}
			
			int shift = mCapturedSlider * 8;
			
			// Replace only the captured byte; e.g. byte 2 with value 0x80 turns 0xFF00FF00 into
			// 0xFF80FF00.
			int color = (~(0xFF << shift) & old_color) | (value << shift);
			if (color != old_color) 
				mListener.setColor(color);
			mActivity.mPopupLayer.postInvalidate();
		}
	}
	
	@Override
	public void touchCancel() {
		mCapturedSlider = -1;
	}
	
	@Override 
	public boolean onCancel() {
		int color = mListener.getColor();
		// Only a changed color is recorded in the recent list.
		if (mStartColor != color) {
			int n = 0;
			for (int c: mUserColors)
				if (c == color) break;
				else n++;
				
			// A new color drops the last entry, and a color already at n moves to the front; e.g.
			// [A, B, C, ...] with C gives [C, A, B, ...].
			if (n >= mUserColors.length)
				n = mUserColors.length - 1;
				
			for (int i = n; i > 0; i--)
				mUserColors[i] = mUserColors[i -1];
			mUserColors[0] = color;
				
			// Each value is followed by ';', matching the delimiter the constructor reads with.
			StringBuilder builder = new StringBuilder();
			for (int c: mUserColors) {
				builder.append(c);
				builder.append(';');
			}
			
			SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor editor = storage.edit();
			editor.putString(USER_COLORS_KEY, builder.toString());
			editor.commit();
		}
		
		return false;
	}
}
