package com.telsafen.android.solitaires;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.telsafen.android.cards.CardData;

/**
 * One card: rank 1..13 (0 a joker, -1 the back) and suit 0..3 (spades, clubs, diamonds, hearts),
 * its place on the table and how much of it the next card leaves visible.
 */
public class Card {
	private final int rank;
	private final int suit;
	private boolean opened;
	private boolean marked;
	private boolean locked;
	private int xPos;
	private int yPos;
	private int nextOffset;
	private boolean nextRight;
	private CardData data;

	public Card(int rank, int suit) {
		this.rank = rank;
		this.suit = suit;
	}

	/**
	 * The copy keeps the face, the state and the card data but starts at 0,0, the origin of a
	 * view that draws it on its own.
	 */
	public Card(Card card) {
		rank = card.rank;
		suit = card.suit;
		opened = card.opened;
		marked = card.marked;
		locked = card.locked;
		nextOffset = card.nextOffset;
		nextRight = card.nextRight;
		data = card.data;
	}

	public int getRank() { return rank; }
	public int getSuit() { return suit; }

	public boolean isOpened() { return opened; }
	public boolean getOpened() { return opened; }
	public void setOpened(boolean opened) { this.opened = opened; }

	public boolean isMarked() { return marked; }
	public void setMarked(boolean marked) { this.marked = marked; }

	public boolean isLocked() { return locked; }
	public void setLocked(boolean locked) { this.locked = locked; }

	public int getXPos() { return xPos; }
	public void setXPos(int x) { xPos = x; }
	public int getYPos() { return yPos; }
	public void setYPos(int y) { yPos = y; }

	public int getNextOffset() { return nextOffset; }

	/**
	 * 0 means the card is drawn whole; otherwise only this many pixels show below it (or beside it,
	 * see setNextRight) before the next card covers it.
	 */
	public void setNextOffset(int offset) { nextOffset = offset; }
	public void setNextRight(boolean right) { nextRight = right; }

	public CardData getCardData() { return data; }
	public void setCardData(CardData data) { this.data = data; }

	public boolean isRed() { return suit == 2 || suit == 3; }

	public void getRect(Rect out) {
		if (data == null)
			out.set(xPos, yPos, xPos, yPos);
		else
			out.set(xPos, yPos, xPos + data.getWidth(), yPos + data.getHeight());
	}

	private void getVisibleRect(Rect out, CardData data) {
		int right = xPos + data.getWidth();
		int bottom = yPos + data.getHeight();
		if (nextOffset > 0) {
			if (nextRight)
				right = Math.min(right, xPos + nextOffset);
			else
				bottom = Math.min(bottom, yPos + nextOffset);
		}
		out.set(xPos, yPos, right, bottom);
	}

	public boolean isBelong(int x, int y, CardData data) {
		Rect rect = new Rect();
		getVisibleRect(rect, data);
		return rect.contains(x, y);
	}

	public int getVisibleCenterX(CardData data) {
		Rect rect = new Rect();
		getVisibleRect(rect, data);
		return rect.centerX();
	}

	public int getVisibleCenterY(CardData data) {
		Rect rect = new Rect();
		getVisibleRect(rect, data);
		return rect.centerY();
	}

	/**
	 * A null data draws with the card data the card was laid out with.
	 */
	public void draw(Canvas g, CardData data) {
		CardData d = data != null ? data : this.data;
		if (d != null)
			d.drawCard(g, this, xPos, yPos);
	}

	/**
	 * Letters of the snapshot text: a..m spades, n..z clubs, A..M diamonds, N..Z hearts (ace to
	 * king), 0..3 a joker of that suit. Negative for any other letter.
	 */
	public static int getLetterRank(char ch) {
		if (ch >= 'a' && ch <= 'z')
			return (ch - 'a') % 13 + 1;
		if (ch >= 'A' && ch <= 'Z')
			return (ch - 'A') % 13 + 1;
		if (ch >= '0' && ch <= '3')
			return 0;
		return -1;
	}

	public static int getLetterSuit(char ch) {
		if (ch >= 'a' && ch <= 'z')
			return (ch - 'a') / 13;
		if (ch >= 'A' && ch <= 'Z')
			return (ch - 'A') / 13 + 2;
		if (ch >= '0' && ch <= '3')
			return ch - '0';
		return -1;
	}

	public char getLetter() {
		if (rank == 0)
			return (char) ('0' + suit);
		return (char) ((suit < 2 ? 'a' : 'A') + (suit % 2) * 13 + rank - 1);
	}
}
