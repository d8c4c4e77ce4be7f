package com.telsafen.android.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telsafen.android.settings.IntKey;
import com.telsafen.android.settings.Settings;
import com.telsafen.android.solitaires.Card;
import com.telsafen.android.ui.MainActivity;

/**
 * Size and look of the cards of a table: the faces and the back of the chosen card set
 * (CardDataImages), and the marks of empty piles. Where no images can be had, or they do not fit
 * the size, a face is the rank and suit in its corner and a large suit in the middle.
 */
public class CardData {
	private static final String[] RANKS = {"\u2605", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	static final String[] SUITS = {"\u2660", "\u2663", "\u2666", "\u2665"};
	private static final int FACE_COLOR = 0xFFFFFFFF;
	static final int MARK_COLOR = 0xFFFFF47F;
	private static final int BACK_COLOR = 0xFF1D4F9C;
	private static final int BACK_BORDER_COLOR = 0xFF8FB5EE;
	static final int BORDER_COLOR = 0xFF404040;
	static final int RED = 0xFFE70000;
	static final int BLACK = 0xFF000000;

	private final Context context;
	private final float scale;
	private boolean small;
	CardDataImages images;
	private final int rankSize;
	private int width;
	private int height;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CardData(Context context, int width, int height) {
		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
		rankSize = new Settings(context).get(IntKey.CARD_RANK_SIZE);
		this.width = width;
		this.height = height;
	}

	/** Cards of the default size for the screen; small ones are four fifths of it. */
	public CardData(Context context, boolean small) {
		this(context, 0, 0);
		int w = Math.min(context.getResources().getDisplayMetrics().widthPixels / 8, (int) (72 * scale));
		if (small)
			w = w * 4 / 5;
		this.small = small;
		setSize(w, (int) (w * 1.4f));
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Context getContext() { return context; }
	public boolean isSmall() { return small; }

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public float getBorderRadius() { return Math.max(2f, width / 12f); }

	/** A stored rank size in display units, rounded and kept from 15 to 40. */
	public static int normalizeFontSize(float size) {
		return Math.max(15, Math.min(40, Math.round(size)));
	}

	public void drawCard(Canvas g, Card card, int x, int y) {
		CardDataImages images = getImages();
		Bitmap image = null;
		if (images != null)
			image = !card.isOpened() || card.getRank() < 0 ? images.getBack()
					: images.getFace(card.getRank(), card.getSuit() & 3, card.isMarked());
		if (image != null) {
			g.drawBitmap(image, x, y, null);
			return;
		}
		float radius = getBorderRadius();
		rect.set(x, y, x + width, y + height);
		paint.setStyle(Paint.Style.FILL);
		if (!card.isOpened() || card.getRank() < 0) {
			paint.setColor(BACK_COLOR);
			g.drawRoundRect(rect, radius, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1f, width / 20f));
			paint.setColor(BACK_BORDER_COLOR);
			float inset = width / 10f;
			rect.inset(inset, inset);
			g.drawRoundRect(rect, radius / 2, radius / 2, paint);
			return;
		}
		paint.setColor(card.isMarked() ? MARK_COLOR : FACE_COLOR);
		g.drawRoundRect(rect, radius, radius, paint);
		drawBorder(g, rect, radius, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(card.isRed() ? RED : BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
		float textSize = Math.min(width * 0.42f, rankSize * scale);
		paint.setTextSize(textSize);
		String corner = RANKS[card.getRank()] + SUITS[card.getSuit() & 3];
		g.drawText(corner, x + width / 14f, y + textSize, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(width * 0.6f);
		g.drawText(card.getRank() == 0 ? RANKS[0] : SUITS[card.getSuit() & 3], x + width / 2f, y + height * 0.72f, paint);
	}

	/** The thin dark outline around a card. */
	static void drawBorder(Canvas canvas, RectF rect, float radius, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		paint.setColor(BORDER_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	/** The images of the card set and back chosen now, made again when the choice has changed. */
	public CardDataImages getImages() {
		if (images == null && context instanceof MainActivity)
			images = new CardDataImages(this);
		if (images != null)
			images.update();
		return images;
	}

	/**
	 * The place of an empty pile: a plain outline (-1), the outline with the rank the pile starts
	 * with (1..13), a ring for a pack whose cards can come back (-2), nothing for 0.
	 */
	public void drawEmpty(Canvas g, Rect bounds, int state) {
		if (state == 0)
			return;
		float radius = getBorderRadius();
		rect.set(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1f, scale));
		paint.setColor(0x80FFFFFF);
		g.drawRoundRect(rect, radius, radius, paint);
		if (state == -2) {
			g.drawCircle(rect.centerX(), rect.centerY(), width / 4f, paint);
		} else if (state > 0 && state < RANKS.length) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(width * 0.45f);
			g.drawText(RANKS[state], rect.centerX(), rect.centerY() + width * 0.15f, paint);
		}
	}

	/** The number of cards under a pile, in its lower right corner. */
	public void drawCount(Canvas g, Rect bounds, int count) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(width * 0.3f);
		g.drawText(String.valueOf(count), bounds.left + width - width / 10f, bounds.top + height - width / 10f, paint);
	}
}
