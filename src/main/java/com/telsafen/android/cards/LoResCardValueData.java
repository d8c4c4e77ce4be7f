/*
 * Draws card value labels from bitmap sprite sheets rather than a font. The constructor picks a
 * value sheet and a joker image by card size and the qvga flag, decodes both, and derives one cell
 * size from the sheet. Every metric method reports that same fixed cell, and drawValue copies one
 * cell onto the canvas, so baselines sit at the cell's bottom edge.
 */
package com.telsafen.android.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.ui.MainActivity;

public class LoResCardValueData implements CardValueData {
	private Bitmap mText, mJokerText;
	private int mWidth, mHeight;

	private final Paint paint = new Paint();
	private final Rect src_rect = new Rect(), dst_rect = new Rect();
	
	public LoResCardValueData(Context context, CardSize size, boolean qvga) {
		Resources res = context.getResources();
		int text_id, joker_id;
		
		// Non-small cards on qvga reuse the hvga small images, so they get the same cell size as
		// SMALL hvga cards.
		if (size == CardSize.SMALL) {
			if (qvga) {
				text_id = R.drawable.rus_value_qvga_small;
				joker_id = R.drawable.rus_joker_text_qvga_small;
			} else  {
				text_id = R.drawable.rus_value_hvga_small;
				joker_id = R.drawable.rus_joker_text_hvga_small;
			}
		} else  {
			if (qvga) {
				text_id = R.drawable.rus_value_hvga_small;
				joker_id = R.drawable.rus_joker_text_hvga_small;
			} else  {
				text_id = R.drawable.rus_value_hvga_normal;
				joker_id = R.drawable.rus_joker_text_hvga_normal;
			}
		}
		
		// The value bitmap holds 13 columns (values) and 3 rows (colors)
		mText = BitmapFactory.decodeResource(res, text_id);
		mJokerText = BitmapFactory.decodeResource(res, joker_id);
		// Integer division drops leftover pixels; a 260x90 sheet gives 20x30 cells.
		mWidth = mText.getWidth() / 13;
		mHeight = mText.getHeight() / 3;
	}
	
	@Override
	public int getMaxTop() {
		return mHeight;
	}

	@Override
	public int getMaxHeight() {
		return mHeight;
	}

	@Override
	public int getMaxWidth() {
		return mWidth;
	}

	@Override
	public void setMaxWidth(int width) {		
	}

	@Override
	public int getTop(int value) {
		return mHeight;
	}

	@Override
	public int getBottom(int value) {
		return 0;
	}

	@Override
	public int getWidth(int value) {
		return mWidth;
	}

	@Override
	public boolean isFontChanged(MainActivity activity) {
		return false;
	}

	@Override
	public void drawValue(Canvas canvas, int value, int color, int x,
			int y, int x_text_off) {
		// The color picks the row: BLACK is row 0, RED is row 1, and any other color is row 2.
		switch (color) {
		case CardData.BLACK :
			src_rect.top = 0;
			break;
		case CardData.RED :
			src_rect.top = mHeight;
			break;
		default : 
			src_rect.top = 2*mHeight;
			break;
		}
		
		// Value 1 maps to column 0; for value 3 with 20-pixel cells the source spans x 40 to 60.
		src_rect.left = (value - 1) * mWidth;
		src_rect.bottom = src_rect.top + mHeight;
		src_rect.right = src_rect.left + mWidth;
		
		// y acts as the baseline, with the cell ending at y, which is why getTop returns the cell
		// height and getBottom returns 0.
		dst_rect.set(x, y - mHeight, x + mWidth, y);
		
		canvas.drawBitmap(mText, src_rect, dst_rect, paint);
	}

	@Override
	public void drawJoker(Canvas canvas, int x, int y, int max_width) {
		// The joker image is drawn at its natural size with (x, y) as its top-left corner.
		canvas.drawBitmap(mJokerText, x, y, paint);
	}
}
