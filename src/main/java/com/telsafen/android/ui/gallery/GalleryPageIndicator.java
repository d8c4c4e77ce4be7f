/*
 * Draws a centred row of circle outlines, one per page, with the current page filled. When the row
 * does not fit, the spacing shrinks first and then the radius.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class GalleryPageIndicator extends View {

	private int mPageCount = 1;
	private int mCurrentPage = 0;
	private Paint paint = new Paint();
	
	public GalleryPageIndicator(Context context) {
		super(context);
	}
	
	public GalleryPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GalleryPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPageData(int page_count, int current_page) {
		mPageCount = page_count;
		mCurrentPage = current_page;
		invalidate();
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		
		int width = getWidth();
		// Nothing is drawn when there is more than one page per 4 px of width.
		if (mPageCount > width/4)
			return;
		
		int height = getHeight();
		// Radius defaults to a quarter of the height, with centres two diameters apart. Example:
		// height 20 gives radius 5 and step 20. Ten pages in 150 px get step 140/9, about 15.6. In
		// 80 px, 70/9 is below 10, so the radius becomes (40-10)/10 = 3 with step 7.
		float radius = height/4;
		float step = radius*4;
		
		if (radius*2 + step*(mPageCount-1) > width) {
			step = (width - radius*2)/(float)(mPageCount - 1);
			if (step < 2 * radius) {
				radius = (width/2.f - mPageCount)/mPageCount;
				step = radius*2 + 1;
			}
		}		
		
		float x = (width - (mPageCount - 1)*step)/2.f;
		float y = height/2;

		paint.reset();
		paint.setColor(0xFF808080);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1.f);

		for (int i = 0; i < mPageCount; i++) {
			// The current page is filled in a darker grey and then outlined like the others.
			if (i==mCurrentPage) {
				paint.setColor(0xFF707070);
				paint.setStyle(Style.FILL);
				canvas.drawCircle(x, y, radius, paint);
				paint.setColor(0xFF808080);
				paint.setStyle(Style.STROKE);
			}
			canvas.drawCircle(x, y, radius, paint);
			x += step;
		}
	}
}
