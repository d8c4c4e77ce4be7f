/*
 * Draws the six sample cards of CARDS in a row using the CardData of the images setCards gives it.
 * setCards asks for a new layout, because the height follows the card height, and for a redraw.
 * Until setCards is called, the view measures zero high and draws nothing.
 */
package com.telsafen.android.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.telsafen.android.cards.CardData;
import com.telsafen.android.cards.CardDataImages;
import com.telsafen.android.solitaires.Card;
import com.telsafen.android.ui.GameActivity;

/**
 * A row of sample cards: the back, an ace, a ten and the three pictures, as the table draws them.
 */
public class CardsPreview extends View {
	/**
	 * Each pair is passed to Card in order; onDraw turns up only cards whose first value is at
	 * least 0, so -1 is drawn face down.
	 */
	private static final int[][] CARDS = {{-1, 0}, {1, 0}, {10, 3}, {11, 1}, {12, 2}, {13, 0}};

	private CardDataImages mImages;
	private boolean mSmall;

	public CardsPreview(Context context) {
		super(context);
	}

	public CardsPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the cards as the settings are now; small draws them at four fifths. */
	public void setCards(GameActivity activity, CardDataImages images, boolean small) {
		mImages = images;
		mSmall = small;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		if (mImages != null)
			height = mImages.getData().getHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mImages == null)
			return;
		CardData data = mImages.getData();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Cards are spaced by 1.1 card widths, or tighter so the last one ends at the inner width:
		// with a card 100 wide and 500 of room, the step is min(110, 400 / 5) = 80, and the cards
		// overlap.
		int step = Math.min(data.getWidth() * 11 / 10, (width - data.getWidth()) / (CARDS.length - 1));
		canvas.save();
		if (mSmall)
			canvas.scale(0.8f, 0.8f, getPaddingLeft(), getPaddingTop());
		for (int i = 0; i < CARDS.length; i++) {
			Card card = new Card(CARDS[i][0], CARDS[i][1]);
			card.setOpened(CARDS[i][0] >= 0);
			data.drawCard(canvas, card, getPaddingLeft() + i * step, getPaddingTop());
		}
		canvas.restore();
	}
}
