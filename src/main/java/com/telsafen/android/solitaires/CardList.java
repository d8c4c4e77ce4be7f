package com.telsafen.android.solitaires;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of cards, bottom first. get returns null outside the list.
 */
public class CardList implements Iterable<Card> {
	protected final ArrayList<Card> cards = new ArrayList<>();
	/**
	 * Lock for scanning or changing the list from a deal thread.
	 */
	public final Object cardsSync = new Object();

	public int getSize() { return cards.size(); }
	public int size() { return cards.size(); }
	public boolean isEmpty() { return cards.isEmpty(); }

	public Card get(int index) {
		return index >= 0 && index < cards.size() ? cards.get(index) : null;
	}

	public Card getLastCard() { return get(cards.size() - 1); }

	public void append(Card card) { cards.add(card); }
	public void add(Card card) { cards.add(card); }

	public void insert(int index, Card card) { cards.add(Math.min(Math.max(index, 0), cards.size()), card); }

	/**
	 * Appends every card of list; list itself keeps them.
	 */
	public void append(CardList list) { cards.addAll(list.cards); }

	public Card remove(int index) {
		return index >= 0 && index < cards.size() ? cards.remove(index) : null;
	}

	public boolean remove(Card card) { return cards.remove(card); }

	public void clear() { cards.clear(); }

	public int indexOf(Card card) { return cards.indexOf(card); }

	@Override
	public Iterator<Card> iterator() { return cards.iterator(); }

	/**
	 * The union of the cards' rectangles; empty when there is no card.
	 */
	public void getBounds(Rect out) {
		out.setEmpty();
		Rect rect = new Rect();
		for (Card card : cards) {
			card.getRect(rect);
			out.union(rect);
		}
	}

	/**
	 * Takes the cards that the snapshot letters name out of source and appends them in order; a '-'
	 * before a letter deals that card face down. False for a bad letter or a card missing from
	 * source; the cards found before stay appended.
	 */
	public boolean restore(String snapshot, CardList source) {
		boolean opened = true;
		for (int i = 0; i < snapshot.length(); i++) {
			char ch = snapshot.charAt(i);
			if (ch == '-') {
				opened = false;
				continue;
			}
			int rank = Card.getLetterRank(ch);
			int suit = Card.getLetterSuit(ch);
			if (rank < 0)
				return false;
			Card found = null;
			for (Card card : source.cards)
				if (card.getRank() == rank && (rank == 0 || card.getSuit() == suit)) {
					found = card;
					break;
				}
			if (found == null)
				return false;
			source.cards.remove(found);
			found.setOpened(opened);
			found.setMarked(false);
			append(found);
			opened = true;
		}
		return true;
	}

	/**
	 * The letters restore reads: one per card, bottom first, '-' before a face-down card.
	 */
	public String getSnapshot() {
		StringBuilder text = new StringBuilder();
		for (Card card : cards) {
			if (!card.isOpened())
				text.append('-');
			text.append(card.getLetter());
		}
		return text.toString();
	}
}
