package com.telsafen.android.solitaires;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.telsafen.android.cards.CardData;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.settings.SuitOrder;
import com.telsafen.android.ui.CardMoveView;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A table of a game: the piles its rules describe, the pack and the trash, their layout on the
 * screen, drawing, moves, deals and snapshots. Kotlin callers use correctAndRedrawIfNeed(redraw)
 * from GameExtensions.kt.
 */
public class Game {
	public static final float CARD_RATIO = 1.4f;
	public static final int TABLE_COLOR = 0xFF2E6B3A;
	/** Empty-pack mark telling that the pack piles can come back. */
	public static final int EMPTY_PACK = -2;

	public final GameActivity activity;
	public final GameView gameView;
	public final GameInfo gameInfo;
	public final Rules rules;
	public final int gameType;
	public final PileGroup[] groups;
	public final Pile[] piles;
	public final Pack pack;
	public final CardList trash = new CardList();
	public final TrashRule trashRule;
	public AdditionalDraw additionalDraw;
	public CardData cardData;
	public final Rect screen = new Rect();
	public CardMoveView cardMoveView;
	public int redealCurrent;
	public final int redealCount;
	/** Bits of a group index in a recorded demo. */
	public final int indexSize;

	private final SuitOrder suitOrder;
	private boolean isNeedCorrect;
	private boolean isNeedRedraw;
	private final Rect trashBounds = new Rect();
	private final CardList gathered = new CardList();

	public Game(GameActivity activity, GameView gameView, GameInfo gameInfo, Rules rules) {
		this.activity = activity;
		this.gameView = gameView;
		this.gameInfo = gameInfo;
		this.rules = rules;
		gameType = rules.get("PlayType", 0);
		redealCount = rules.get("Redeals", 0);
		suitOrder = activity.getSettings().getSuitOrder();
		int count = rules.get("Groups", 1);
		groups = new PileGroup[count];
		ArrayList<Pile> all = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			groups[i] = new PileGroup(this, rules, i);
			Collections.addAll(all, groups[i].piles);
		}
		piles = all.toArray(new Pile[0]);
		pack = new Pack(this, rules);
		trashRule = new TrashRule(rules);
		int bits = 0;
		while ((1 << bits) < count)
			bits++;
		indexSize = bits;
		for (PileGroup group : groups)
			if (group.dir == PileGroup.PYRAMID)
				linkPyramid(group.piles);
	}

	/** In a pyramid, pile k of a row lies under piles k and k + 1 of the next row. */
	private static void linkPyramid(Pile[] pyramid) {
		int first = 0;
		for (int row = 0; first + row + 1 < pyramid.length; first += ++row)
			for (int k = 0; k <= row; k++) {
				int below = first + row + 1 + k;
				if (below + 1 < pyramid.length) {
					pyramid[first + k].coveredBy.add(pyramid[below]);
					pyramid[first + k].coveredBy.add(pyramid[below + 1]);
				}
			}
	}

	public GameActivity getActivity() { return activity; }
	public GameView getGameView() { return gameView; }
	public GameInfo getGameInfo() { return gameInfo; }
	public Pack getPack() { return pack; }
	public Pile[] getPiles() { return piles; }
	public PileGroup[] getGroups() { return groups; }
	public CardList getTrash() { return trash; }
	public TrashRule getTrashRule() { return trashRule; }
	public CardData getCardData() { return cardData; }
	public Rect getScreen() { return screen; }
	public AdditionalDraw getAdditionalDraw() { return additionalDraw; }
	public void setAdditionalDraw(AdditionalDraw draw) { additionalDraw = draw; }
	public int getIndexSize() { return indexSize; }
	public SuitOrder getSuitOrder() { return suitOrder; }

	public boolean isDealByOne() { return rules.get("DealByOne", 0) != 0; }
	public boolean isEnableRedeal() { return redealCount != 0; }

	/** Recorded demo moves carry a card count when some group lets runs move. */
	public boolean isUseCardSeries() {
		for (PileGroup group : groups)
			if (group.removeType == 2 || group.addType >= 2)
				return true;
		return false;
	}

	/** Recorded demo moves of one card carry its index when a card may leave from inside a pile. */
	public boolean isStoreCardNumber() {
		for (PileGroup group : groups)
			if (group.removeType == 2)
				return gameType != 0;
		return false;
	}

	public Pile[] getFoundations() { return filter(true); }
	public Pile[] getNotFoundations() { return filter(false); }

	private Pile[] filter(boolean foundation) {
		ArrayList<Pile> list = new ArrayList<>();
		for (Pile pile : piles)
			if (pile.isFoundation() == foundation)
				list.add(pile);
		return list.toArray(new Pile[0]);
	}

	public int indexOf(Pile pile) {
		for (int i = 0; i < piles.length; i++)
			if (piles[i] == pile)
				return i;
		return -1;
	}

	/**
	 * How many cards the free cells (type 2) and empty piles (type 1), other than from and to, can
	 * park during a move through them: one each, or, with an empty pile among two or more helpers,
	 * cells + (cells + 1) * (1 + 2 + ... + empty piles), one empty pile standing in for a missing
	 * cell.
	 */
	public int getComplexCapacity(Pile from, Pile to) {
		int cells = 0, empty = 0;
		for (Pile pile : piles)
			if (pile != from && pile != to) {
				int type = pile.getComplexMovePileType();
				if (type == 2)
					cells++;
				else if (type == 1)
					empty++;
			}
		int total = cells + empty;
		if (cells == 0 && empty > 0) {
			cells = 1;
			empty--;
		}
		int capacity = 0;
		if (total >= 2 && empty > 0) {
			capacity = cells;
			for (int d = 1; d <= empty; d++)
				capacity += (cells + 1) * d;
		}
		return Math.max(total, capacity);
	}

	public int getTouchArea() { return (int) (16 * activity.getScale()); }

	public boolean isAnimation() { return cardMoveView != null; }

	public boolean isDealAnimation() { return isAnimation(); }

	public boolean hasPackTargets() {
		for (PileGroup group : groups)
			if (group.isPackPile)
				return true;
		return false;
	}

	/** The piles the pack gives cards to, in order. */
	public List<Pile> getPackTargets() {
		ArrayList<Pile> list = new ArrayList<>();
		for (Pile pile : piles)
			if (pile.getGroup().isPackPile)
				list.add(pile);
		return list;
	}

	public void needRedraw() { isNeedRedraw = true; }

	public void needCorrect() { isNeedCorrect = true; }

	public void correctAndRedrawIfNeed() { correctAndRedraw(false); }

	/** Lays out again when a correction is due, and redraws when one is due or redraw is set. */
	public void correctAndRedraw(boolean redraw) {
		if (isNeedCorrect) {
			isNeedCorrect = false;
			isNeedRedraw = true;
			correctPackAndPiles();
		}
		if (redraw || isNeedRedraw) {
			isNeedRedraw = false;
			gameView.postInvalidate();
		}
	}

	public void correctPackAndPiles() {
		pack.correct();
		for (Pile pile : piles)
			pile.correct();
	}

	public void correctEmptyCards() {
		for (Pile pile : piles)
			if (pile.correctEmptyCard())
				needRedraw();
	}

	// ----------------------------------------------------------------------------------------
	// Layout and drawing

	/**
	 * Lays out the table for a view of this size: the card size that fits the groups' places and
	 * each pile's position. Places are in tenths of a card width (X) and height (Y).
	 */
	public void setScreenSize(int width, int height) {
		screen.set(0, 0, width, height);
		if (width <= 0 || height <= 0)
			return;
		float unitsWidth = 0, unitsHeight = 0;
		for (PileGroup group : groups) {
			float[] size = groupSize(group);
			unitsWidth = Math.max(unitsWidth, group.x / 10f + size[0]);
			unitsHeight = Math.max(unitsHeight, group.y / 10f + size[1]);
		}
		int packX = rules.get("PackX", -1), trashX = rules.get("TrashX", -1);
		if (packX >= 0) {
			unitsWidth = Math.max(unitsWidth, packX / 10f + 1);
			unitsHeight = Math.max(unitsHeight, rules.get("PackY", 0) / 10f + 1);
		}
		if (trashX >= 0) {
			unitsWidth = Math.max(unitsWidth, trashX / 10f + 1);
			unitsHeight = Math.max(unitsHeight, rules.get("TrashY", 0) / 10f + 1);
		}
		float margin = 0.1f;
		float cardWidth = Math.min(width / (unitsWidth + 2 * margin), height / ((unitsHeight + 2 * margin) * CARD_RATIO));
		int w = Math.max(8, (int) cardWidth);
		int h = (int) (w * CARD_RATIO);
		if (cardData == null)
			cardData = new CardData(activity, w, h);
		else
			cardData.setSize(w, h);
		int left = (int) ((width - unitsWidth * w) / 2);
		int top = (int) (margin * h);
		for (PileGroup group : groups)
			placeGroup(group, left + group.x * w / 10, top + group.y * h / 10, w, h, height);
		if (packX >= 0) {
			int x = left + packX * w / 10, y = top + rules.get("PackY", 0) * h / 10;
			pack.bounds.set(x, y, x + w, y + h);
		} else
			pack.bounds.set(-2 * w, -2 * h, -w, -h);
		if (trashX >= 0) {
			int x = left + trashX * w / 10, y = top + rules.get("TrashY", 0) * h / 10;
			trashBounds.set(x, y, x + w, y + h);
		} else
			trashBounds.setEmpty();
		limitFans(h / 10);
		for (Pile pile : piles)
			pile.correctEmptyCard();
		correctPackAndPiles();
		needRedraw();
	}

	/** A pile fanned down ends above the first pile, pack or trash below it. */
	private void limitFans(int gap) {
		for (Pile pile : piles) {
			if (pile.getGroup().spread != PileGroup.DOWN || pile.getGroup().dir != PileGroup.ROW)
				continue;
			int right = pile.xBase + cardData.getWidth();
			int limit = pile.yBase + pile.maxExtent;
			for (Pile other : piles)
				if (other.yBase > pile.yBase && other.xBase < right && other.xBase + cardData.getWidth() > pile.xBase)
					limit = Math.min(limit, other.yBase - gap);
			for (Rect rect : new Rect[] {pack.bounds, trashBounds})
				if (rect.top > pile.yBase && rect.left < right && rect.right > pile.xBase)
					limit = Math.min(limit, rect.top - gap);
			pile.maxExtent = limit - pile.yBase;
		}
	}

	/** Width and height of a group in card widths and heights, room for fanned cards included. */
	private float[] groupSize(PileGroup group) {
		int n = group.piles.length;
		float pileWidth = group.spread == PileGroup.RIGHT ? 1.67f : 1f;
		float pileHeight = group.spread == PileGroup.DOWN ? 2.5f : 1f;
		switch (group.dir) {
			case PileGroup.COLUMN:
				return new float[] {pileWidth, n * (pileHeight + 0.1f) - 0.1f};
			case PileGroup.PYRAMID:
				int rows = pyramidRows(n);
				return new float[] {rows * 1.1f - 0.1f, 1f + (rows - 1) * 0.5f};
			default:
				return new float[] {n * (pileWidth + 0.1f) - 0.1f, pileHeight};
		}
	}

	private static int pyramidRows(int n) {
		int rows = 0;
		while (rows * (rows + 1) / 2 < n)
			rows++;
		return rows;
	}

	private void placeGroup(PileGroup group, int x, int y, int w, int h, int bottom) {
		int gap = w / 10;
		int pileWidth = group.spread == PileGroup.RIGHT ? w * 5 / 3 : w;
		int pileHeight = group.spread == PileGroup.DOWN ? h * 5 / 2 : h;
		Pile[] list = group.piles;
		if (group.dir == PileGroup.PYRAMID) {
			int rows = pyramidRows(list.length), index = 0;
			for (int row = 0; row < rows; row++)
				for (int k = 0; k <= row && index < list.length; k++) {
					Pile pile = list[index++];
					pile.xBase = x + (rows - 1 - row) * (w + gap) / 2 + k * (w + gap);
					pile.yBase = y + row * h / 2;
					pile.maxExtent = h;
				}
			return;
		}
		for (int i = 0; i < list.length; i++) {
			Pile pile = list[i];
			boolean column = group.dir == PileGroup.COLUMN;
			pile.xBase = column ? x : x + i * (pileWidth + gap);
			pile.yBase = column ? y + i * (pileHeight + gap) : y;
			if (group.spread == PileGroup.RIGHT)
				pile.maxExtent = pileWidth;
			else if (group.spread == PileGroup.DOWN)
				pile.maxExtent = column ? pileHeight : bottom - y;
			else
				pile.maxExtent = h;
		}
	}

	public void draw(Canvas g) {
		CardData data = cardData;
		if (data == null)
			return;
		if (activity instanceof MainActivity && ((MainActivity) activity).mBackground != null)
			((MainActivity) activity).mBackground.draw(g, screen.width(), screen.height());
		else
			g.drawColor(TABLE_COLOR);
		for (PileGroup group : groups) {
			if (group.getVisible() == 0)
				continue;
			for (Pile pile : group.piles) {
				if (pile.getSize() == 0)
					data.drawEmpty(g, pile.getCardBounds(), pile.getEmptyState());
				else
					for (Card card : pile)
						if (!card.isLocked())
							card.draw(g, data);
			}
		}
		if (rules.get("PackX", -1) >= 0) {
			Card top = pack.getLastCard();
			if (top != null) {
				data.drawCard(g, top, pack.bounds.left, pack.bounds.top);
				data.drawCount(g, pack.bounds, pack.getSize());
			} else
				data.drawEmpty(g, pack.bounds, pack.isAvailable() ? EMPTY_PACK : -1);
		}
		if (!trashBounds.isEmpty()) {
			Card top = trash.getLastCard();
			if (top != null)
				data.drawCard(g, top, trashBounds.left, trashBounds.top);
			else
				data.drawEmpty(g, trashBounds, -1);
		}
		if (additionalDraw != null)
			additionalDraw.additionalDraw(g);
	}

	// ----------------------------------------------------------------------------------------
	// Deals

	/** Next pile index to deal to, negative when the deal is over. */
	public int nextDealPile(int current) {
		int n = piles.length;
		for (int k = 1; k <= n; k++) {
			int i = current + k;
			if (!isDealByOne() && i >= n)
				return -1;
			if (!piles[i % n].isDealComplete())
				return i % n;
		}
		return -1;
	}

	public void dealFinish(boolean redeal) {}

	/** Empties the table; every card is taken off and turned face down. */
	public void resetGame() {
		synchronized (pack.cardsSync) {
			for (Pile pile : piles)
				pile.clear();
			pack.clear();
			trash.clear();
			for (Card card : pack.allCards) {
				card.setOpened(false);
				card.setMarked(false);
				card.setLocked(false);
			}
		}
		pack.resetCurrentRound();
		redealCurrent = 0;
		needCorrect();
	}

	/**
	 * Fills the pack in the given order, suit << 4 | rank per card with the first byte the first
	 * card dealt, then the cards not named, shuffled by random when cards is null.
	 */
	public void fillPack(byte[] cards, Random random) {
		CardList pool = new CardList();
		pool.append(pack.allCards);
		ArrayList<Card> order = takeCards(cards, pool);
		ArrayList<Card> rest = new ArrayList<>();
		for (Card card : pool)
			rest.add(card);
		if (cards == null)
			Collections.shuffle(rest, random);
		order.addAll(rest);
		synchronized (pack.cardsSync) {
			pack.clear();
			for (int i = order.size() - 1; i >= 0; i--) {
				order.get(i).setOpened(false);
				pack.append(order.get(i));
			}
		}
	}

	private static ArrayList<Card> takeCards(byte[] cards, CardList pool) {
		ArrayList<Card> order = new ArrayList<>();
		if (cards == null)
			return order;
		for (byte b : cards) {
			int value = b & 0xFF, rank = value & 0x0F, suit = value >> 4;
			for (Card card : pool)
				if (card.getRank() == rank && (rank == 0 || card.getSuit() == suit)) {
					pool.remove(card);
					order.add(card);
					break;
				}
		}
		return order;
	}

	/** A new deal: the pack in the given order (random when null), dealt by a deal thread. */
	public void dealStart(byte[] cards, boolean redeal) {
		resetGame();
		fillPack(cards, new Random());
		ClassicDealThread.Companion.start(this, redeal);
	}

	/** Takes back the cards of every pile but the foundations and deals them again in the given order. */
	public void redealStart(boolean redeal, byte[] cards) {
		gatherCards(true);
		redealCurrent++;
		ArrayList<Card> order = takeCards(cards, gathered);
		for (Card card : gathered)
			order.add(card);
		synchronized (pack.cardsSync) {
			for (int i = order.size() - 1; i >= 0; i--)
				pack.append(order.get(i));
		}
		ClassicDealThread.Companion.start(this, true);
	}

	/** Puts the cards of the piles but the foundations back in the given order, each pile keeping its count. */
	public void shuffle(byte[] cards) {
		int[] counts = new int[piles.length];
		for (int i = 0; i < piles.length; i++)
			counts[i] = piles[i].isFoundation() ? 0 : piles[i].getSize();
		gatherCards(false);
		ArrayList<Card> order = takeCards(cards, gathered);
		for (Card card : gathered)
			order.add(card);
		int next = 0;
		for (int i = 0; i < piles.length; i++)
			for (int k = 0; k < counts[i] && next < order.size(); k++) {
				Card card = order.get(next++);
				card.setOpened(true);
				piles[i].append(card);
			}
		needCorrect();
		shuffleFinish();
	}

	protected void shuffleFinish() {
		correctAndRedraw(true);
	}

	private void gatherCards(boolean withPack) {
		gathered.clear();
		synchronized (pack.cardsSync) {
			for (Pile pile : piles)
				if (!pile.isFoundation()) {
					gathered.append(pile);
					pile.clear();
				}
			if (withPack) {
				gathered.append(pack);
				pack.clear();
			}
		}
		for (Card card : gathered)
			card.setOpened(false);
	}

	/** Turns up the face-down top cards of the table piles; true when one was turned. */
	public boolean updateLastCard(GameAction action) {
		boolean turned = false;
		for (Pile pile : piles) {
			Card card = pile.getLastCard();
			if (card != null && !card.isOpened() && !pile.isFoundation() && pile.getGroup().removeType != 0) {
				card.setOpened(true);
				onCardTurned(pile);
				turned = true;
			}
		}
		if (turned)
			needRedraw();
		if (action != null)
			action.run();
		return turned;
	}

	protected void onCardTurned(Pile pile) {}

	public Pile getPileByLabel(String label) {
		for (Pile pile : piles)
			if (pile.getLabel().equals(label))
				return pile;
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// Snapshots

	/** The table as text: "label:cards" for each pile, the pack as P and the trash as $. */
	public String getSnapshotV2() {
		StringBuilder text = new StringBuilder();
		for (Pile pile : piles)
			text.append(pile.getLabel()).append(':').append(pile.getSnapshot()).append(',');
		text.append("P:").append(pack.getSnapshot());
		if (trash.getSize() > 0)
			text.append(",$:").append(trash.getSnapshot());
		return text.toString();
	}

	/**
	 * Lays out the table of a snapshot. Cards it does not name go to the pack; false for a bad
	 * element, a card named twice or an unknown pile.
	 */
	public boolean restoreSnapshotV2(String snapshot) {
		resetGame();
		CardList pool = new CardList();
		pool.append(pack.allCards);
		boolean result = true;
		for (String element : snapshot.split(",")) {
			if (element.isEmpty())
				continue;
			String[] parts = element.split(":", -1);
			if (parts.length != 2) {
				result = false;
				continue;
			}
			CardList target = parts[0].equals("P") ? pack : parts[0].equals("$") ? trash : getPileByLabel(parts[0]);
			if (target == null || !target.restore(parts[1], pool))
				result = false;
		}
		synchronized (pack.cardsSync) {
			pack.append(pool);
			for (Card card : pack)
				card.setOpened(false);
		}
		needCorrect();
		correctEmptyCards();
		correctAndRedraw(true);
		return result;
	}

	// ----------------------------------------------------------------------------------------
	// Moves

	/**
	 * Moves card number of from to index toIndex of to, flying when the table animates. The action
	 * runs when it lands, always after this returns; false when there is no such card.
	 */
	public boolean moveCard(Pile from, int number, Pile to, int toIndex, GameAction action) {
		Card card = from.get(number);
		if (card == null)
			return false;
		CardMoveView view = cardMoveView;
		if (view == null || !isAnimation()) {
			from.remove(number);
			to.insert(toIndex, card);
			landed(from, to, action);
			return true;
		}
		view.setSourceCard(card, unlockAction(Collections.singletonList(card), action));
		from.remove(number);
		to.insert(toIndex, card);
		card.setLocked(true);
		startFlight(from, to);
		view.start(card, to);
		return true;
	}

	/** Moves the top count cards of from onto to as one group. */
	public boolean moveCards(Pile from, Pile to, int count, GameAction action) {
		int number = from.getSize() - count;
		if (count < 1 || number < 0)
			return false;
		CardList moving = new CardList();
		ArrayList<Card> list = new ArrayList<>();
		for (int i = number; i < from.getSize(); i++) {
			moving.append(from.get(i));
			list.add(from.get(i));
		}
		CardMoveView view = cardMoveView;
		if (view == null || !isAnimation()) {
			for (Card card : list) {
				from.remove(card);
				to.append(card);
			}
			landed(from, to, action);
			return true;
		}
		view.setSourceCards(moving, unlockAction(list, action));
		for (Card card : list) {
			from.remove(card);
			to.append(card);
			card.setLocked(true);
		}
		startFlight(from, to);
		view.start(moving, to);
		return true;
	}

	private void startFlight(Pile from, Pile to) {
		from.correct();
		to.correct();
		from.correctEmptyCard();
		needRedraw();
		correctAndRedrawIfNeed();
	}

	private void landed(Pile from, Pile to, final GameAction action) {
		from.correct();
		to.correct();
		from.correctEmptyCard();
		to.correctEmptyCard();
		needRedraw();
		correctAndRedrawIfNeed();
		if (action != null)
			gameView.post(action);
	}

	private GameAction unlockAction(final List<Card> cards, final GameAction action) {
		return new GameAction() {
			private void unlock() {
				for (Card card : cards)
					card.setLocked(false);
				for (Pile pile : piles)
					pile.correctEmptyCard();
				needRedraw();
			}

			@Override
			public void run() {
				unlock();
				if (action != null)
					action.run();
			}

			@Override
			public void fastRun() {
				unlock();
				if (action != null)
					action.fastRun();
			}
		};
	}

	/**
	 * Moves the top card of the pack to pile, face up when opened. The work is posted to the UI
	 * thread, so a deal thread may call it; the action always runs afterwards. False when the pack
	 * is empty.
	 */
	public boolean moveCardFromPack(final Pile pile, final boolean opened, final GameAction action) {
		if (pack.getSize() == 0)
			return false;
		gameView.post(() -> {
			Card card;
			synchronized (pack.cardsSync) {
				card = pack.remove(pack.getSize() - 1);
			}
			CardMoveView view = cardMoveView;
			if (card == null) {
				if (action != null)
					action.run();
			} else if (view == null || !isAnimation()) {
				card.setOpened(opened);
				pile.append(card);
				pile.correct();
				pile.correctEmptyCard();
				needRedraw();
				correctAndRedrawIfNeed();
				if (action != null)
					gameView.postDelayed(action, 1);
			} else {
				card.setCardData(cardData);
				card.setXPos(pack.bounds.left);
				card.setYPos(pack.bounds.top);
				card.setOpened(opened);
				view.setSourceCard(card, unlockAction(Collections.singletonList(card), action));
				pile.append(card);
				card.setLocked(true);
				pile.correct();
				needRedraw();
				correctAndRedrawIfNeed();
				view.start(card, pile);
			}
		});
		return true;
	}

	/** Moves the top count cards of pile back onto the pack, face down, top card first. */
	public boolean moveCardsToPack(final Pile pile, final int count, final GameAction action) {
		if (count < 1 || count > pile.getSize())
			return false;
		gameView.post(() -> {
			synchronized (pack.cardsSync) {
				for (int i = 0; i < count; i++) {
					Card card = pile.remove(pile.getSize() - 1);
					if (card == null)
						break;
					card.setOpened(false);
					pack.append(card);
				}
			}
			pile.correctEmptyCard();
			needCorrect();
			correctAndRedrawIfNeed();
			if (action != null)
				gameView.postDelayed(action, 1);
		});
		return true;
	}

	/**
	 * Opens the pack onto its piles, PackOpen cards each, or when it is empty brings the cards of
	 * the pack piles back while a round is left. Moves, when given, records it as a new move; next
	 * runs at the end.
	 */
	public class PackOpenCardsAction implements GameAction {
		private final GameAction next;
		private final Moves moves;
		private final ArrayList<Pile> steps = new ArrayList<>();
		private boolean started;

		public PackOpenCardsAction(GameAction next, Moves moves) {
			this.next = next;
			this.moves = moves;
		}

		private boolean prepare() {
			if (started)
				return true;
			started = true;
			if (pack.getSize() > 0) {
				if (moves != null)
					moves.increaseMoveNumber();
				int count = rules.get("PackOpen", 1);
				int left = pack.getSize();
				for (Pile pile : getPackTargets())
					for (int k = 0; k < count && left > 0; k++, left--)
						steps.add(pile);
				return true;
			}
			if (!pack.isAvailable())
				return false;
			if (moves != null)
				moves.increaseMoveNumber();
			synchronized (pack.cardsSync) {
				for (Pile pile : piles)
					if (pile.getGroup().isPackPile && !pile.isFoundation() && pile.getSize() > 0) {
						int count = pile.getSize();
						for (int i = 0; i < count; i++) {
							Card card = pile.remove(pile.getSize() - 1);
							card.setOpened(false);
							pack.append(card);
						}
						if (moves != null)
							moves.addPackRecycle(pile, count);
					}
			}
			pack.decreaseCurrentRound();
			needCorrect();
			correctEmptyCards();
			return true;
		}

		@Override
		public void run() {
			if (!prepare()) {
				if (next != null)
					next.run();
				return;
			}
			if (steps.isEmpty()) {
				correctAndRedraw(true);
				if (next != null)
					next.run();
				return;
			}
			Pile pile = steps.remove(0);
			if (moves != null)
				moves.addPackOpen(pile, 1);
			if (!moveCardFromPack(pile, true, this))
				run();
		}

		@Override
		public void fastRun() {
			prepare();
			synchronized (pack.cardsSync) {
				for (Pile pile : steps) {
					Card card = pack.remove(pack.getSize() - 1);
					if (card == null)
						break;
					card.setOpened(true);
					pile.append(card);
					if (moves != null)
						moves.addPackOpen(pile, 1);
				}
			}
			steps.clear();
			needCorrect();
			correctEmptyCards();
			correctAndRedraw(true);
			if (next != null)
				next.fastRun();
		}
	}
}
