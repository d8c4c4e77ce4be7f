package com.telsafen.android.solitaires;

/**
 * Piles that share their rules and place: the kind of pile, how cards are dealt to them, which
 * cards they take and give.
 */
public class PileGroup {
	public static final int TABLEAU = 0;
	public static final int FOUNDATION = 1;
	public static final int CELL = 2;
	public static final int WASTE = 3;

	/** Piles laid out in a row, in a column, or in rows of a pyramid where each covers two. */
	public static final int ROW = 0;
	public static final int COLUMN = 1;
	public static final int PYRAMID = 2;

	/** Cards of a pile stacked, fanned down or fanned to the right. */
	public static final int STACKED = 0;
	public static final int DOWN = 1;
	public static final int RIGHT = 2;

	public final int index;
	public final Pile[] piles;
	/** Bits of a pile index in a recorded demo. */
	public final int numberSize;
	/** The piles receive the cards when the pack is opened. */
	public final boolean isPackPile;
	final int kind, x, y, dir, spread;
	final int deal, dealInc, dealUp;
	final boolean dealBase;
	final int base, addType, removeType, suit, rank, runSuit, runRank, empty, max;
	final boolean wrap, goal;
	private final int visible;

	PileGroup(Game game, Rules rules, int index) {
		this.index = index;
		kind = rules.group("Kind", index, TABLEAU);
		x = rules.group("X", index, 0);
		y = rules.group("Y", index, 0);
		dir = rules.group("Dir", index, ROW);
		spread = rules.group("Spread", index, kind == TABLEAU ? DOWN : STACKED);
		deal = rules.group("Deal", index, 0);
		dealInc = rules.group("DealInc", index, 0);
		dealUp = rules.group("DealUp", index, 0);
		dealBase = rules.group("DealBase", index, 0) != 0;
		base = rules.group("Base", index, kind == FOUNDATION ? 1 : 0);
		addType = rules.group("Add", index, kind == WASTE ? 0 : 1);
		removeType = rules.group("Remove", index, kind == FOUNDATION ? 0 : 1);
		suit = rules.group("Suit", index, kind == FOUNDATION ? 1 : 0);
		rank = rules.group("Rank", index, kind == FOUNDATION ? 1 : 0);
		wrap = rules.group("Wrap", index, 0) != 0;
		runSuit = rules.group("RunSuit", index, suit);
		runRank = rules.group("RunRank", index, rank);
		empty = rules.group("Empty", index, 0);
		max = rules.group("Max", index, kind == CELL ? 1 : 0);
		isPackPile = rules.group("PackTo", index, kind == WASTE ? 1 : 0) != 0;
		goal = rules.group("Goal", index, kind == FOUNDATION ? 0 : 1) != 0;
		visible = rules.group("Visible", index, 1);

		int count = rules.group("Piles", index, 1);
		piles = new Pile[count];
		for (int i = 0; i < count; i++)
			piles[i] = new Pile(game, this, i);
		int bits = 0;
		while ((1 << bits) < count)
			bits++;
		numberSize = bits;
	}

	public boolean isFoundation() { return kind == FOUNDATION; }
	public boolean isCell() { return kind == CELL; }
	public Pile[] getPiles() { return piles; }
	public int getAddType() { return addType; }
	public int getRemoveType() { return removeType; }
	public int getVisible() { return visible; }
	public int getNumberSize() { return numberSize; }
	public int getSpread() { return spread; }

	/**
	 * Whether card may lie on top: the suit rule (0 any, 1 same suit, 2 other colour, 3 other suit)
	 * and the rank rule (0 one lower, 1 one higher, 2 either, 3 any rank), ace and king joined when
	 * wrap is set. A joker goes on anything and takes anything.
	 */
	static boolean follows(Card top, Card card, int suitRule, int rankRule, boolean wrap) {
		if (top.getRank() == 0 || card.getRank() == 0)
			return true;
		switch (suitRule) {
			case 1: if (card.getSuit() != top.getSuit()) return false; break;
			case 2: if (card.isRed() == top.isRed()) return false; break;
			case 3: if (card.getSuit() == top.getSuit()) return false; break;
		}
		int up = card.getRank() - top.getRank();
		if (wrap)
			up = (up + 13) % 13 == 1 ? 1 : (up + 13) % 13 == 12 ? -1 : up;
		switch (rankRule) {
			case 0: return up == -1;
			case 1: return up == 1;
			case 2: return up == 1 || up == -1;
			default: return true;
		}
	}

	boolean canBuild(Card top, Card card) { return follows(top, card, suit, rank, wrap); }
}
