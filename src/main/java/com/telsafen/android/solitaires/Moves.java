package com.telsafen.android.solitaires;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The record of a game's moves for undo and redo. Every record carries the number of the user
 * move it belongs to, and undo takes back all records of the last number at once.
 */
public class Moves {
	private static final char CARDS = 'c', FLIP = 'f', PACK = 'p', RECYCLE = 'r', TRASH = 't', SNAPSHOT = 's';

	private static class Record {
		final char type;
		final int move;
		final Pile from, to;
		final int number, count;
		final int[] numbers;
		final String before, after;

		Record(char type, int move, Pile from, int number, Pile to, int count, int[] numbers, String before, String after) {
			this.type = type;
			this.move = move;
			this.from = from;
			this.number = number;
			this.to = to;
			this.count = count;
			this.numbers = numbers;
			this.before = before;
			this.after = after;
		}
	}

	private final Game game;
	private final ArrayList<Record> records = new ArrayList<>();
	/** Records before this index are done; the rest can be redone. */
	private int position;
	private int moveNumber;
	private int bookmark = -1;

	public Moves(Game game) { this.game = game; }

	public void increaseMoveNumber() { moveNumber++; }

	public int getMoveCount() {
		int count = 0, last = -1;
		for (int i = 0; i < position; i++)
			if (records.get(i).move != last) {
				last = records.get(i).move;
				count++;
			}
		return count;
	}

	private void add(Record record) {
		while (records.size() > position)
			records.remove(records.size() - 1);
		if (bookmark > position)
			bookmark = -1;
		records.add(record);
		position = records.size();
	}

	/** One card that was at index number of from is now on top of to. */
	public void addOneCardMove(Pile from, int number, Pile to) { addCardsMove(from, number, to, 1); }

	/** The count cards that started at index number of from are now the top of to. */
	public void addCardsMove(Pile from, int number, Pile to, int count) {
		add(new Record(CARDS, moveNumber, from, number, to, count, null, null, null));
	}

	/** The top card of pile was turned face up. */
	public void addFlip(Pile pile) { add(new Record(FLIP, moveNumber, pile, pile.getSize() - 1, null, 1, null, null, null)); }

	/** count cards went from the pack, face up, onto pile. */
	public void addPackOpen(Pile pile, int count) { add(new Record(PACK, moveNumber, null, 0, pile, count, null, null, null)); }

	/** count cards of pile went back into the pack, face down, using a round. */
	public void addPackRecycle(Pile pile, int count) { add(new Record(RECYCLE, moveNumber, pile, 0, null, count, null, null, null)); }

	/** The whole table changed, e.g. by a shuffle. */
	public void addSnapshot(String before, String after) { add(new Record(SNAPSHOT, moveNumber, null, 0, null, 0, null, before, after)); }

	/**
	 * The cards named by piles are already the last ones of the trash, in this order; each pile
	 * index is where its card was. It is a user move of its own.
	 */
	public void addTrashMove(Vector<PileCard> piles) {
		int[] numbers = new int[piles.size() * 2];
		for (int i = 0; i < piles.size(); i++) {
			numbers[i * 2] = game.indexOf(piles.get(i).getPile());
			numbers[i * 2 + 1] = piles.get(i).getNumber();
		}
		add(new Record(TRASH, ++moveNumber, null, 0, null, piles.size(), numbers, null, null));
	}

	/** Whether moving those cards to `to` would take back the last move. */
	public boolean isUndoMove(Pile from, int number, int count, Pile to) {
		if (position == 0)
			return false;
		Record last = records.get(position - 1);
		return last.type == CARDS && last.to == from && last.from == to && last.count == count && from.getSize() - count == number;
	}

	/** Whether the last move opened the pack onto pile. */
	public boolean lastIsPackOpen(Pile pile) {
		return position > 0 && records.get(position - 1).type == PACK && records.get(position - 1).to == pile;
	}

	public boolean canUndo() { return position > 0; }
	public boolean canRedo() { return position < records.size(); }

	public boolean undo() {
		if (position == 0)
			return false;
		int move = records.get(position - 1).move;
		while (position > 0 && records.get(position - 1).move == move)
			revert(records.get(--position));
		return true;
	}

	public boolean redo() {
		if (position >= records.size())
			return false;
		int move = records.get(position).move;
		while (position < records.size() && records.get(position).move == move)
			apply(records.get(position++));
		return true;
	}

	public void setBookmark() { bookmark = position; }
	public boolean hasBookmark() { return bookmark >= 0; }

	public boolean backToBookmark() {
		if (bookmark < 0 || bookmark == position)
			return false;
		while (position > bookmark && undo());
		while (position < bookmark && redo());
		return true;
	}

	/**
	 * Takes back moves up to the last card that was turned face up; with nothing to take back it
	 * redoes everything undone.
	 */
	public boolean quickUndoRedo() {
		if (position == 0 || records.get(position - 1).type == FLIP) {
			boolean moved = false;
			while (redo())
				moved = true;
			return moved;
		}
		while (position > 0 && records.get(position - 1).type != FLIP)
			undo();
		return true;
	}

	public void clear() {
		records.clear();
		position = 0;
		moveNumber = 0;
		bookmark = -1;
	}

	private void revert(Record r) {
		switch (r.type) {
			case CARDS: moveCards(r.to, r.to.getSize() - r.count, r.count, r.from, r.number); break;
			case FLIP: r.from.get(r.number).setOpened(false); break;
			case PACK:
				for (int i = 0; i < r.count; i++) {
					Card card = r.to.remove(r.to.getSize() - 1);
					card.setOpened(false);
					game.pack.append(card);
				}
				break;
			case RECYCLE:
				for (int i = 0; i < r.count; i++) {
					Card card = game.pack.remove(game.pack.getSize() - 1);
					card.setOpened(true);
					r.from.append(card);
				}
				game.pack.increaseCurrentRound();
				break;
			case TRASH:
				for (int i = r.count - 1; i >= 0; i--) {
					Card card = game.trash.remove(game.trash.getSize() - 1);
					game.piles[r.numbers[i * 2]].insert(r.numbers[i * 2 + 1], card);
				}
				break;
			case SNAPSHOT: restoreTable(r.before); break;
		}
	}

	private void apply(Record r) {
		switch (r.type) {
			case CARDS: moveCards(r.from, r.number, r.count, r.to, r.to.getSize()); break;
			case FLIP: r.from.get(r.number).setOpened(true); break;
			case PACK:
				for (int i = 0; i < r.count; i++) {
					Card card = game.pack.remove(game.pack.getSize() - 1);
					card.setOpened(true);
					r.to.append(card);
				}
				break;
			case RECYCLE:
				for (int i = 0; i < r.count; i++) {
					Card card = r.from.remove(r.from.getSize() - 1);
					card.setOpened(false);
					game.pack.append(card);
				}
				game.pack.decreaseCurrentRound();
				break;
			case TRASH:
				for (int i = 0; i < r.count; i++) {
					Card card = game.piles[r.numbers[i * 2]].remove(r.numbers[i * 2 + 1]);
					game.trash.append(card);
				}
				break;
			case SNAPSHOT: restoreTable(r.after); break;
		}
	}

	/** A snapshot lays out the cards only; the pack rounds and redeals stay as they are. */
	private void restoreTable(String snapshot) {
		int round = game.pack.getCurrentRound(), redeal = game.redealCurrent;
		game.restoreSnapshotV2(snapshot);
		while (game.pack.getCurrentRound() > round && round >= 0)
			game.pack.decreaseCurrentRound();
		game.redealCurrent = redeal;
	}

	private static void moveCards(Pile from, int number, int count, Pile to, int toIndex) {
		for (int i = 0; i < count; i++)
			to.insert(toIndex + i, from.remove(number));
	}

	/** Text form for a saved game: records, then the position and the bookmark. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append(position).append(' ').append(bookmark);
		for (Record r : records) {
			text.append('|').append(r.type).append(' ').append(r.move);
			switch (r.type) {
				case CARDS: text.append(' ').append(r.from.getLabel()).append(' ').append(r.number).append(' ').append(r.to.getLabel()).append(' ').append(r.count); break;
				case FLIP: text.append(' ').append(r.from.getLabel()).append(' ').append(r.number); break;
				case PACK: text.append(' ').append(r.to.getLabel()).append(' ').append(r.count); break;
				case RECYCLE: text.append(' ').append(r.from.getLabel()).append(' ').append(r.count); break;
				case TRASH:
					for (int n : r.numbers)
						text.append(' ').append(n);
					break;
				case SNAPSHOT: text.append(' ').append(r.before).append(' ').append(r.after); break;
			}
		}
		return text.toString();
	}

	/** Reads what toString wrote; false, with the record cleared, when the text does not fit the game. */
	public boolean load(String text) {
		clear();
		try {
			String[] parts = text.split("\\|");
			String[] head = parts[0].split(" ");
			for (int i = 1; i < parts.length; i++) {
				String[] f = parts[i].split(" ");
				char type = f[0].charAt(0);
				int move = Integer.parseInt(f[1]);
				Record r;
				switch (type) {
					case CARDS: r = new Record(type, move, pile(f[2]), Integer.parseInt(f[3]), pile(f[4]), Integer.parseInt(f[5]), null, null, null); break;
					case FLIP: r = new Record(type, move, pile(f[2]), Integer.parseInt(f[3]), null, 1, null, null, null); break;
					case PACK: r = new Record(type, move, null, 0, pile(f[2]), Integer.parseInt(f[3]), null, null, null); break;
					case RECYCLE: r = new Record(type, move, pile(f[2]), 0, null, Integer.parseInt(f[3]), null, null, null); break;
					case TRASH:
						int[] numbers = new int[f.length - 2];
						for (int j = 0; j < numbers.length; j++)
							numbers[j] = Integer.parseInt(f[j + 2]);
						r = new Record(type, move, null, 0, null, numbers.length / 2, numbers, null, null);
						break;
					case SNAPSHOT: r = new Record(type, move, null, 0, null, 0, null, f[2], f[3]); break;
					default: throw new IllegalArgumentException(parts[i]);
				}
				records.add(r);
				moveNumber = Math.max(moveNumber, move);
			}
			position = Integer.parseInt(head[0]);
			bookmark = Integer.parseInt(head[1]);
			if (position > records.size())
				throw new IllegalArgumentException(text);
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			clear();
			return false;
		}
	}

	private Pile pile(String label) {
		Pile pile = game.getPileByLabel(label);
		if (pile == null)
			throw new IllegalArgumentException(label);
		return pile;
	}
}
