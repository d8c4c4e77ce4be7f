/*
 * Declares how card value labels are measured and drawn, including their widths, tops and bottoms
 * per value, the maximum extents, and the joker label.
 */
package com.telsafen.android.cards;

import android.graphics.Canvas;

import com.telsafen.android.ui.MainActivity;

public interface CardValueData 
{
	boolean isFontChanged(MainActivity activity);
	
	void setMaxWidth(int new_max_width);
	
	int getWidth(int value);
	
	int getMaxWidth();
	
	int getTop(int value);
	
	int getMaxTop();
	
	int getBottom(int value);
	
	int getMaxHeight();
  
	void drawValue(Canvas canvas, int value, int color, int x, int y, int max_offset);
	
	void drawJoker(Canvas canvas, int x, int y, int max_width);
}
