package com.telsafen.android.solitaires;

import android.graphics.Rect;

/**
 * The cards not dealt yet, face down, top last. Opening it gives cards to the pack piles; when it
 * is empty the waste comes back while rounds are left.
 */
public class Pack extends CardList {
	private final Game game;
	/** Every card of the game, in a fixed order. */
	public final CardList allCards = new CardList();
	public final Rect bounds = new Rect();
	private final int rounds;
	private int currentRound;

	Pack(Game game, Rules rules) {
		this.game = game;
		int decks = rules.get("Decks", 1);
		for (int d = 0; d < decks; d++)
			for (int suit = 0; suit < 4; suit++)
				for (int rank = 1; rank <= 13; rank++)
					allCards.append(new Card(rank, suit));
		for (int j = 0; j < rules.get("Jokers", 0); j++)
			allCards.append(new Card(0, j % 4));
		rounds = rules.get("PackRounds", 0);
		currentRound = rounds;
	}

	public int getCardCount() { return allCards.getSize(); }

	/** The most cards the pack holds: all of them, before the deal. */
	public int getMaxSize() { return allCards.getSize(); }

	/** Recycling passes left; negative means no limit. */
	public int getCurrentRound() { return currentRound; }

	public void resetCurrentRound() { currentRound = rounds; }

	public void decreaseCurrentRound() {
		if (currentRound > 0)
			currentRound--;
	}

	void increaseCurrentRound() {
		if (rounds >= 0)
			currentRound++;
	}

	/** Cards to open, or cards in the pack piles to bring back while a round is left. */
	public boolean isAvailable() {
		if (getSize() > 0)
			return game.hasPackTargets();
		if (currentRound == 0)
			return false;
		for (Pile pile : game.piles)
			if (pile.getGroup().isPackPile && !pile.isFoundation() && pile.getSize() > 0)
				return true;
		return false;
	}

	public boolean isBelong(int x, int y) { return bounds.contains(x, y); }

	public boolean isAround(int x, int y) {
		int area = game.getTouchArea();
		return x >= bounds.left - area && x <= bounds.right + area && y >= bounds.top - area && y <= bounds.bottom + area;
	}

	/** Moves a card of that rank and suit to the top, for a pile that starts with it. */
	void bringToTop(int rank, int suit) {
		for (int i = getSize() - 1; i >= 0; i--) {
			Card card = get(i);
			if (card.getRank() == rank && card.getSuit() == suit) {
				append(remove(i));
				return;
			}
		}
	}

	public void correct() {
		for (Card card : this) {
			card.setCardData(game.cardData);
			card.setXPos(bounds.left);
			card.setYPos(bounds.top);
			card.setNextOffset(0);
		}
	}
}
