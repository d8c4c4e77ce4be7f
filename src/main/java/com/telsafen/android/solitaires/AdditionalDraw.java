package com.telsafen.android.solitaires;

import android.graphics.Canvas;

/**
 * Drawing over the table: a dragged card, hint arrows, a demo message.
 */
public interface AdditionalDraw {
	void additionalDraw(Canvas g);
}
