/*
 * Measures and draws card value labels as text in a chosen typeface. The constructor fixes the
 * font, the label for each value index 0 to 13 (0 is the joker, 2 to 10 are digits) and the text
 * size. It then records each label's ink top, bottom and width. The draw methods reuse those
 * measures to scale and place labels. isFontChanged compares the activity's current value font
 * with the one the measures were built for, so callers can tell when they are stale.
 */
package com.telsafen.android.cards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.solitaires.Settings;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.MainActivity;

public class TextCardValueData implements CardValueData {
	private int mMaxTop;
	private int mMaxHeight;
	private int mMaxWidth;
	private final int []mTop = new int[14];
	private final int []mBottom = new int[14];
	private final int []mWidth = new int[14];
	private final String []mValues = new String[14];
	private final Typeface mFont;
	
	private final Paint paint = new Paint();
	private final Rect bounds = new Rect();
	
	public TextCardValueData(MainActivity activity, CardSize size, Typeface font) {
		Settings settings = activity.mSettings;
		if (font == null) {
			font = activity.mValueFonts.getCurrent();
			if (font == null)
				font = Typeface.DEFAULT;
		}

		mFont = font;
		
		for (int i = 2; i <= 10; i++) 
			mValues[i] = Integer.toString(i);
		// USE_AJQK forces the Latin letters in place of the string resources.
		if (settings.getBoolean("USE_AJQK", false)) {
			mValues[0] = "Joker";
			mValues[1] = "A";
			mValues[11] = "J";
			mValues[12] = "Q";
			mValues[13] = "K";
		} else {
			mValues[0] = activity.getString(R.string.Joker);
			mValues[1] = activity.getString(R.string.A);
			mValues[11] = activity.getString(R.string.J);
			mValues[12] = activity.getString(R.string.Q);
			mValues[13] = activity.getString(R.string.K);
		}
	
		int font_size = settings.getInt("NORMAL_VALUE_FONT", getDefaultFontSize(activity));
		
		// Small cards use four fifths of the size in integer math: 26 becomes 20.
		if (size == CardSize.SMALL)
			font_size = (font_size * 4) / 5;
					    
	    paint.setAntiAlias(true);
	    paint.setTextSize(font_size * Utils.getScale(activity));
	    paint.setTypeface(font);
	    
	    int max_width = 0;
	    int value_width = 0;
	    int max_height = 0;
	    int max_top = 0;
	    
	    Rect bounds = new Rect();
	    
	    // mTop is the rise above the baseline and mBottom the drop below it. mMaxHeight is the
	    // largest single top+bottom, not max_top plus the largest bottom.
	    for (int value = 0; value <= 13; value++) {
	    	String name = mValues[value];
    	    int len = name.length();
    	    if (len == 1) {
    	        paint.getTextBounds(name, 0, 1, bounds);
    	        value_width = bounds.width();
    	        // Only one-character labels feed mMaxWidth, so "10" and the joker may be wider
    	        // than it; drawValue squeezes such labels.
    	        max_width = Math.max(max_width, value_width);
    	        mTop[value] = -bounds.top;
    	        mBottom[value] = bounds.bottom;
    	    } else {
    	    	value_width = 0;
    	    	mBottom[value] = 0;
    	    	mTop[value] = 0;
    	    	
	    	    // Multi-character values are measured glyph by glyph
	    	    for (int i = 0; i < len; i++) {
	    	        paint.getTextBounds(name, i, i + 1, bounds);
			    	// Summing ink widths leaves out the gaps between glyphs, which matches how the
			    	// draw methods lay glyphs edge to edge.
			    	value_width += bounds.width();
	    	        mTop[value] = Math.max(mTop[value], -bounds.top);
	    	        mBottom[value] = Math.max(mBottom[value], bounds.bottom);
	    	    }
    	    }

    	    mWidth[value] = value_width;
    	    
    	    max_height = Math.max(max_height, mTop[value] + mBottom[value]);
    	    max_top = Math.max(max_top, mTop[value]);
		}
	    
	    mMaxHeight = max_height;
	    mMaxWidth = max_width;
	    mMaxTop = max_top;
	}
	
	public static int getDefaultFontSize(Context context) {
	    float diagonal = Utils.getDisplayDiagonal(context);
	    int font_size = 26;
	    // Displays above five inches scale the size linearly: a 7-inch diagonal gives (int)(26 * 7
	    // / 5) = 36.
	    if (diagonal > 5) 
	    	font_size = (int)(font_size * diagonal / 5f);	
	    
	    return font_size;
	}
	
	@Override
	public int getMaxTop() {
		return mMaxTop;
	}

	@Override
	public int getMaxWidth() {
		return mMaxWidth;
	}
	
	@Override
	public void setMaxWidth(int width) {
		mMaxWidth = width;
	}
	
	@Override
	public int getMaxHeight() {
		return mMaxHeight;
	}

	@Override
	public int getTop(int value) {
		return mTop[value];
	}

	@Override
	public int getBottom(int value) {
		return mBottom[value];
	}
	
	@Override
	public int getWidth(int value) {
		return mWidth[value];
	}
	
	@Override
	public boolean isFontChanged(MainActivity activity) {
		Typeface font = activity.mValueFonts.getCurrent();
		if (font == null)
			font = Typeface.DEFAULT;
		// Identity is checked first; otherwise equals decides, so an equal but distinct Typeface
		// counts as unchanged.
		return (font != mFont) && !font.equals(mFont);
	}
	
	@Override
	public void drawValue(Canvas canvas, int value, int color, int x, int y, int max_offset) {
        String name = mValues[value];
        int len = name.length();
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        int max_width = mMaxWidth;
        if (len > 1) {
        	// An offset above 1 widens the slot by max_offset - 1 on each side. With mMaxWidth 20
        	// and max_offset 3, x moves left by 2 and the width becomes 24.
        	if (max_offset > 1) {
        		x -= max_offset - 1;
        		max_width += (max_offset - 1)*2;
        	}
        	
        	// Labels wider than the slot are squeezed horizontally. The scale is reset to 1
        	// otherwise because the shared paint keeps the last setting.
        	if (mWidth[value] > max_width)
        		paint.setTextScaleX((float)max_width/mWidth[value]);
        	else
        	    paint.setTextScaleX(1.0f);    
        	
            for (int i = 0; i < len; i++) {
                paint.getTextBounds(name, i, i + 1, bounds);
                // Subtracting bounds.left puts each glyph's ink edge at x, and advancing by its
                // ink width packs the glyphs without side bearings.
                canvas.drawText(name, i, i + 1, x - bounds.left, y, paint);
                x += bounds.width();
            }
        } else {
        	int offset = 0;
        	if (mWidth[value] > max_width) {
        	    paint.setTextScaleX((float)max_width/mWidth[value]);
        	} else {
        	    // Single-character labels that fit are centered: width 12 in a 20-pixel slot gets
        	    // offset 4.
        	    offset = (max_width - mWidth[value])/2;
        	    paint.setTextScaleX(1.0f);
        	}
            canvas.drawText(name, x + offset, y, paint);
        }
	}

	@Override
	public void drawJoker(Canvas canvas, int x, int y, int max_width) {
        String name = mValues[0];
        int len = name.length();
        // The joker text is drawn opaque white, squeezed to max_width when it is wider.
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.LEFT);
        
    	if (mWidth[0] <= max_width)
    	    paint.setTextScaleX(1);
    	else
    	    paint.setTextScaleX((float)max_width/mWidth[0]);
    	    
        for (int i = 0; i < len; i++) {
            paint.getTextBounds(name, i, i + 1, bounds);
            canvas.drawText(name, i, i + 1, x - bounds.left, y, paint);
            x += bounds.width();
        }
	}	
}
