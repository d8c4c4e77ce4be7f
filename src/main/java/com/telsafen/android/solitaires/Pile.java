package com.telsafen.android.solitaires;

import android.graphics.Rect;

import com.telsafen.android.cards.CardData;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A pile on the table: its cards, its place and the rules of its group for taking and giving
 * cards.
 */
public class Pile extends CardList {
	private final Game game;
	private final PileGroup group;
	private final int number;
	private final String label;
	/** Piles of a pyramid lying on this one; it gives no card while any of them holds one. */
	final ArrayList<Pile> coveredBy = new ArrayList<>();
	private final Rect cardBounds = new Rect();
	int xBase, yBase;
	/** Room for fanned cards, measured from the pile's top edge. */
	int maxExtent;
	private int emptyState = -1;

	Pile(Game game, PileGroup group, int number) {
		this.game = game;
		this.group = group;
		this.number = number;
		label = String.valueOf((char) ('A' + group.index)) + number;
	}

	public Game getGame() { return game; }
	public PileGroup getGroup() { return group; }
	public int getNumber() { return number; }
	public String getLabel() { return label; }
	public Rect getCardBounds() { return cardBounds; }

	public boolean isFoundation() { return group.isFoundation(); }

	/** A stacked pile shows only its top card, so it can be looked through in a popup. */
	public boolean isExpandable() { return group.spread == PileGroup.STACKED && getSize() > 1; }

	public boolean isEnableRemoveByOne() { return group.removeType != 0; }

	public boolean isEnableType1Remove() { return group.removeType != 0 && !group.isFoundation(); }

	public boolean isBlocked() {
		for (Pile pile : coveredBy)
			if (pile.getSize() > 0)
				return true;
		return false;
	}

	/**
	 * Whether count cards from index number may leave the pile: never from a foundation of remove
	 * type 0; only the top card with type 1; with type 2 any open card in a trash game, or a run
	 * that follows the group's run rule.
	 */
	public boolean isEnableRemove(int number, int count) {
		int size = getSize();
		if (group.removeType == 0 || count < 1 || number < 0 || number + count > size || isBlocked())
			return false;
		if (group.removeType == 2 && game.gameType == 1)
			return count == 1 && get(number).isOpened();
		if (number + count != size || (group.removeType == 1 && count != 1))
			return false;
		return isRun(number);
	}

	/** The cards from number to the top are open and follow the run rule. */
	boolean isRun(int number) {
		for (int i = number; i < getSize(); i++) {
			Card card = get(i);
			if (!card.isOpened())
				return false;
			if (i > number && !PileGroup.follows(get(i - 1), card, group.runSuit, group.runRank, group.wrap))
				return false;
		}
		return true;
	}

	/**
	 * Whether the count cards of from starting at number may be put here, by the group's add type:
	 * 1 one card, 2 a run too, 3 a whole suit from king to ace at once.
	 */
	public boolean isEnableAdd(Pile from, int number, int count) {
		if (from == this || count < 1 || number < 0 || number + count > from.getSize())
			return false;
		if (group.max > 0 && getSize() + count > group.max)
			return false;
		switch (group.addType) {
			case 1:
				if (count != 1) return false;
				break;
			case 2:
				break;
			case 3:
				if (count != 13 || !isSuitRun(from, number)) return false;
				return getSize() == 0;
			default:
				return false;
		}
		return accepts(from.get(number));
	}

	private static boolean isSuitRun(Pile from, int number) {
		for (int i = 0; i < 13; i++) {
			Card card = from.get(number + i);
			if (card == null || !card.isOpened() || card.getRank() != 13 - i || card.getSuit() != from.get(number).getSuit())
				return false;
		}
		return true;
	}

	/** Whether card may be the next on top, by the empty-pile or the build rule. */
	boolean accepts(Card card) {
		Card top = getLastCard();
		if (top == null) {
			if (group.isFoundation())
				return group.base == 0 || card.getRank() == group.base || card.getRank() == 0;
			return group.empty == 0 || card.getRank() == group.empty;
		}
		// In foundation-tap play a joker on top takes any card by the JokerAny rule, else only by
		// that play's rule for a joker the pack has just put there.
		if (top.getRank() == 0 && game.gameType == 2)
			return game.rules.get("JokerAny", 0) != 0;
		return top.isOpened() && group.canBuild(top, card);
	}

	public boolean isEnableMove(Pile from, int number, int count) {
		return from.isEnableRemove(number, count) && isEnableAdd(from, number, count);
	}

	/**
	 * Whether the top count cards of from may come here one at a time through free cells and empty
	 * piles: they must build on each other here and there must be room to park them.
	 */
	public boolean isEnableComplexAdd(Pile from, int count) {
		int number = from.getSize() - count;
		if (count < 2 || number < 0 || from == this || group.addType == 0 || group.addType == 3 || group.max == 1)
			return false;
		for (int i = number; i < from.getSize(); i++) {
			Card card = from.get(i);
			if (!card.isOpened() || (i > number && !group.canBuild(from.get(i - 1), card)))
				return false;
		}
		if (!from.isEnableRemove(from.getSize() - 1, 1) || !accepts(from.get(number)))
			return false;
		return count - 1 <= game.getComplexCapacity(from, this);
	}

	/** How many top cards of from could come here one after another, each on the one before. */
	public int getSequentiallyAddCount(Pile from) {
		if (group.addType == 0 || group.addType == 3 || from == this)
			return 0;
		Card top = getLastCard();
		int n = 0;
		for (int i = from.getSize() - 1; i >= 0; i--) {
			Card card = from.get(i);
			if (!card.isOpened() || (group.max > 0 && getSize() + n >= group.max))
				break;
			boolean fits = top == null ? (n == 0 && accepts(card)) : group.canBuild(top, card);
			if (!fits)
				break;
			top = card;
			n++;
		}
		return n;
	}

	/** Foundations first, then piles with cards to build on, then empty piles and free cells. */
	public int getAddPriority(Pile from, int number, int count) {
		if (group.isFoundation())
			return 4;
		if (getSize() > 0)
			return number > 0 && !from.get(number - 1).isOpened() ? 3 : 2;
		return group.isCell() ? 0 : 1;
	}

	/**
	 * 2 for an empty free cell, 1 for an empty pile that takes any card and builds on it, 0 for a
	 * pile that cannot park cards now.
	 */
	public int getComplexMovePileType() {
		if (getSize() != 0 || group.isFoundation() || group.addType == 0)
			return 0;
		if (group.isCell())
			return 2;
		return group.empty == 0 && group.max != 1 ? 1 : 0;
	}

	public boolean getAllRemoveVariants(Vector<MoveVariant> out) {
		out.clear();
		for (int i = getSize() - 1; i >= 0; i--)
			if (isEnableRemove(i, getSize() - i))
				out.add(new MoveVariant(MoveVariant.Type.ONE, i, getSize() - i));
		return !out.isEmpty();
	}

	/** With complex, moves through helper piles and top card after top card to a foundation too. */
	public boolean getAllAddVariants(Pile from, Vector<MoveVariant> out, boolean complex) {
		out.clear();
		int size = from.getSize();
		for (int i = size - 1; i >= 0; i--) {
			int count = size - i;
			if (from.isEnableRemove(i, count) && isEnableAdd(from, i, count))
				out.add(new MoveVariant(MoveVariant.Type.ONE, i, count));
			else if (complex && isEnableComplexAdd(from, count))
				out.add(new MoveVariant(MoveVariant.Type.COMPLEX, i, count));
		}
		if (complex && group.isFoundation()) {
			int count = getSequentiallyAddCount(from);
			if (count > 1 && from.isEnableRemove(size - 1, 1))
				out.add(new MoveVariant(MoveVariant.Type.SEQUENTIALLY, size - count, count));
		}
		return !out.isEmpty();
	}

	public double getDistanceTo(Pile other) {
		return Math.hypot(cardBounds.centerX() - other.cardBounds.centerX(), cardBounds.centerY() - other.cardBounds.centerY());
	}

	/** The area the card, at the game's card size, shares with the pile's cards (or its place when empty). */
	public int getOverlapping(Card card) {
		CardData data = game.cardData;
		if (data == null)
			return 0;
		Rect rect = new Rect(card.getXPos(), card.getYPos(), card.getXPos() + data.getWidth(), card.getYPos() + data.getHeight());
		if (!rect.intersect(cardBounds))
			return 0;
		return rect.width() * rect.height();
	}

	public void unmarkAll() {
		for (Card card : this)
			card.setMarked(false);
	}

	/** Moves the top card to dst at once; null when the pile is empty. */
	public Card moveLastTo(CardList dst) {
		Card card = remove(getSize() - 1);
		if (card != null)
			dst.append(card);
		return card;
	}

	public int getLastCardCenterX(CardData data) {
		Card card = getLastCard();
		return card != null ? card.getVisibleCenterX(data) : cardBounds.centerX();
	}

	public int getLastCardCenterY(CardData data) {
		Card card = getLastCard();
		return card != null ? card.getVisibleCenterY(data) : cardBounds.centerY();
	}

	public void reset() { clear(); }

	/** Cards this pile gets face down in a deal: the group's count plus its increment per pile. */
	int getDealDown() { return group.deal + group.dealInc * number; }

	public boolean isDealComplete() { return getSize() >= getDealDown() + group.dealUp; }

	/**
	 * Deals the next card from the pack. With an action the card flies there and the action runs
	 * when it lands, and true is returned; with null it is put here at once.
	 */
	public boolean dealStep(GameAction action) {
		Pack pack = game.pack;
		boolean opened = getSize() >= getDealDown();
		synchronized (pack.cardsSync) {
			if (group.dealBase && getSize() == 0)
				pack.bringToTop(group.base, game.getSuitOrder().get(number % 4));
			if (pack.isEmpty())
				return false;
		}
		if (action != null && game.isDealAnimation())
			return game.moveCardFromPack(this, opened, action);
		Card card;
		synchronized (pack.cardsSync) {
			card = pack.remove(pack.getSize() - 1);
		}
		if (card != null) {
			card.setOpened(opened);
			append(card);
		}
		return false;
	}

	/** Places the cards: stacked, or fanned with closer steps when the room is short. */
	public void correct() {
		CardData data = game.cardData;
		if (data == null)
			return;
		int size = getSize();
		int w = data.getWidth(), h = data.getHeight();
		int open = 0, closed = 0;
		if (group.spread == PileGroup.DOWN) {
			open = h / 4;
			closed = h / 8;
		} else if (group.spread == PileGroup.RIGHT) {
			open = w / 3;
			closed = w / 6;
		}
		int visible = size;
		if (group.isPackPile && group.spread == PileGroup.STACKED)
			visible = Math.min(size, game.rules.get("PackOpen", 1));
		int need = 0;
		for (int i = 0; i < size - 1; i++)
			need += get(i).isOpened() ? open : closed;
		int room = (group.spread == PileGroup.RIGHT ? maxExtent - w : maxExtent - h);
		if (need > room && need > 0 && room > 0) {
			open = open * room / need;
			closed = closed * room / need;
		}
		int x = xBase, y = yBase;
		for (int i = 0; i < size; i++) {
			Card card = get(i);
			card.setCardData(data);
			boolean last = i == size - 1;
			int step = group.spread == PileGroup.STACKED ? 0 : card.isOpened() ? open : closed;
			if (group.spread == PileGroup.STACKED && group.isPackPile && i >= size - visible && i < size - 1)
				step = w / 4;
			card.setXPos(x);
			card.setYPos(y);
			card.setNextRight(group.spread == PileGroup.RIGHT || group.spread == PileGroup.STACKED);
			card.setNextOffset(last ? 0 : Math.max(step, 1));
			if (group.spread == PileGroup.RIGHT || (group.spread == PileGroup.STACKED && step > 0))
				x += step;
			else
				y += step;
		}
		cardBounds.set(xBase, yBase, xBase + w, yBase + h);
		if (size > 0) {
			Card last = getLastCard();
			cardBounds.union(last.getXPos(), last.getYPos(), last.getXPos() + w, last.getYPos() + h);
		}
	}

	/**
	 * The mark an empty pile shows: 0 none, -1 a plain outline, or the rank the pile starts with.
	 * Returns true when it changed.
	 */
	public boolean correctEmptyCard() {
		int state = getSize() > 0 || group.getVisible() == 0 ? 0 : group.isFoundation() ? Math.max(group.base, -1) : group.empty > 0 ? group.empty : -1;
		if (state == 0 && getSize() == 0 && group.getVisible() != 0)
			state = -1;
		if (group.dir == PileGroup.PYRAMID && getSize() == 0)
			state = 0;
		if (state == emptyState)
			return false;
		emptyState = state;
		return true;
	}

	public int getEmptyState() { return emptyState; }
}
