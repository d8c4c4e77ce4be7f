package com.telsafen.android.cards;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.ui.MainActivity;

/**
 * Images of one card set: the middle pictures, the suit marks and the joker, the face colour and
 * the painter of the ranks. Values count from 0 (ace) to 12 (king); suits are spades, clubs,
 * diamonds, hearts. A null picture means the face shows its suit instead.
 */
public abstract class CardDataResources {

	public abstract Bitmap getPicture(int value, int suit, int width, int angle);

	public abstract int getMaxPictureHeight(int width);

	public abstract Bitmap getSuit(int suit, int width, int height);

	/** The marks of the four suits at one size, as getSuit makes them. */
	public Bitmap[] getSuits(int width, int height) {
		Bitmap[] suits = new Bitmap[4];
		for (int suit = 0; suit < suits.length; suit++)
			suits[suit] = getSuit(suit, width, height);
		return suits;
	}

	public abstract Bitmap getJoker(int width, int height);

	public int getSubstrateColor() {
		return 0xFFFFFFFF;
	}

	/** A null font means the rank font chosen in the settings. */
	public CardValueData getValueData(MainActivity activity, CardSize size, Typeface font) {
		return new TextCardValueData(activity, size, font);
	}

	/**
	 * Clears a triangle of the given size in each corner, so the picture fits the round corners of
	 * the card. An immutable bitmap is left as it is.
	 */
	protected void makeTransparentAngle(Bitmap bmp, int angle) {
		if (bmp == null || !bmp.isMutable())
			return;
		int w = bmp.getWidth(), h = bmp.getHeight();
		for (int i = 0; i < angle && i < w; i++)
			for (int j = 0; j < angle - i && j < h; j++) {
				bmp.setPixel(i, j, 0);
				bmp.setPixel(w - 1 - i, j, 0);
				bmp.setPixel(i, h - 1 - j, 0);
				bmp.setPixel(w - 1 - i, h - 1 - j, 0);
			}
	}
}
