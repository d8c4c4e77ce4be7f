package com.telsafen.android.solitaires;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.telsafen.android.custom.CustomGameInfo;
import com.telsafen.android.select.BuiltinGameInfo;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.settings.IntKey;
import com.telsafen.android.settings.Settings;
import com.telsafen.android.solitairelib.R;
import com.telsafen.android.storage.Storage;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.OptionsMenu;
import com.telsafen.android.ui.StatisticsDialog;
import com.telsafen.android.ui.options.AutoplaySettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * A game being played: touches, moves recorded for undo, what happens after each move (turning
 * cards up, autoplay, the end of the game), hints, the toolbar and the game's saved state.
 */
public abstract class GamePlay extends Game {
	private static final Command[][] AVAILABLE_BUTTONS = {{Command.AVAILABLE_PREVIOUS, Command.AVAILABLE_NEXT,
			Command.AVAILABLE_MOVE, Command.AVAILABLE_CLOSE}};

	public final GamePage page;
	public final Moves moves;
	public final Statistics mStatistics = new Statistics();
	protected final int puzzleNumber;
	private long touchDownTime;
	private boolean isDealing;
	private boolean isAvailableMoves;
	private boolean isStarted;
	private boolean isFinished;
	private boolean recordFlips;
	private long time;
	private long timeStart = -1;
	private SoundPool sounds;
	private int takeSound, dropSound, moveSound;
	private Runnable pendingStart;

	public GamePlay(GameActivity activity, CustomGameInfo file) {
		this(activity, file, -1, file.getGame().getRules());
	}

	public GamePlay(GameActivity activity, BuiltinGameInfo info, int puzzleNumber) throws IOException {
		this(activity, info, puzzleNumber, Rules.Companion.fromBuiltin(activity, info));
	}

	private GamePlay(GameActivity activity, com.telsafen.android.select.GameInfo info, int puzzleNumber, Rules rules) {
		super(activity, new GameView(activity), info, rules);
		this.puzzleNumber = puzzleNumber;
		moves = new Moves(this);
		page = new GamePage(activity, this);
		mStatistics.load(activity.getStorage().getStatistics(info.getId()));
	}

	public Moves getMoves() { return moves; }
	public int getPuzzleNumber() { return puzzleNumber; }
	public long getTouchDownTime() { return touchDownTime; }
	public boolean isDealing() { return isDealing; }
	public boolean isFinished() { return isFinished; }

	/** Play time in milliseconds. */
	public long getTime() {
		return time + (timeStart >= 0 ? System.currentTimeMillis() - timeStart : 0);
	}

	public void pauseTime() {
		time = getTime();
		timeStart = -1;
	}

	public void resumeTime() {
		if (timeStart < 0 && isStarted && !isFinished && !isDealing)
			timeStart = System.currentTimeMillis();
	}

	// ----------------------------------------------------------------------------------------
	// Start, deal, saved state

	/**
	 * Continues the saved game of this game and puzzle number unless startNew, else deals anew. It
	 * waits until the table has a size.
	 */
	public void start(final boolean startNew) {
		if (screen.isEmpty()) {
			pendingStart = () -> start(startNew);
			return;
		}
		pendingStart = null;
		// A saved game that was started counts as lost when a new one is dealt instead.
		if (!restoreState() || startNew)
			newGame();
	}

	@Override
	public void setScreenSize(int width, int height) {
		super.setScreenSize(width, height);
		if (pendingStart != null && !screen.isEmpty()) {
			gameView.post(pendingStart);
		}
	}

	public void newGame() {
		if (isStarted && !isFinished)
			mStatistics.lose(this);
		cancelAnimation();
		if (isAvailableMoves)
			availableMovesFinish();
		resetSelection();
		moves.clear();
		time = 0;
		timeStart = -1;
		isStarted = false;
		isFinished = false;
		isDealing = true;
		resetShuffleCounter();
		updateToolbar();
		if (puzzleNumber >= 0) {
			activity.getStorage().setCurrentPuzzle(gameInfo.getId(), puzzleNumber);
			// The puzzle may come from a server, so it is fetched away from the UI thread.
			activity.async(() -> {
				String puzzle = activity.puzzles.getPuzzle(gameInfo, puzzleNumber);
				gameView.post(() -> {
					if (puzzle != null)
						PuzzleDealThread.Companion.start(this, puzzle.split(";")[0]);
					else
						dealStart(null, false);
				});
			});
			return;
		}
		dealStart(null, false);
	}

	/** Runs on the deal thread; the rest of the work goes to the UI thread. */
	@Override
	public void dealFinish(boolean redeal) {
		gameView.post(() -> {
			isDealing = false;
			recordFlips = false;
			updateLastCard(null);
			recordFlips = true;
			if (!redeal)
				moves.clear();
			correctEmptyCards();
			correctAndRedraw(true);
			updateToolbar();
			storeState();
			new ResumeMoveAction(true).run();
		});
	}

	@Override
	protected void onCardTurned(Pile pile) {
		if (recordFlips)
			moves.addFlip(pile);
	}

	private String getStateExtras() {
		return pack.getCurrentRound() + " " + redealCurrent + " " + getNumberOfLeftShuffles();
	}

	/** Keeps the table, the moves and the time, so that the game can go on later. */
	public void storeState() {
		if (isDealing || isFinished)
			return;
		String data = getSnapshotV2() + "\n" + moves + "\n" + getStateExtras();
		activity.getStorage().storeStateV2(gameInfo.getId(), puzzleNumber,
				new Storage.StateV2(data, moves.getMoveCount(), getTime()));
	}

	public boolean restoreState() {
		Storage.StateV2 state = activity.getStorage().loadStateV2(gameInfo.getId(), puzzleNumber);
		if (state == null)
			return false;
		String[] parts = state.getData().split("\n", -1);
		if (parts.length < 3 || !restoreSnapshotV2(parts[0]) || !moves.load(parts[1]))
			return false;
		String[] extras = parts[2].split(" ");
		try {
			int rounds = Integer.parseInt(extras[0]);
			while (pack.getCurrentRound() > rounds && rounds >= 0)
				pack.decreaseCurrentRound();
			redealCurrent = Integer.parseInt(extras[1]);
			if (!isUnlimitedShuffle())
				setNumberOfLeftShuffles(Integer.parseInt(extras[2]));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		time = state.getTime();
		timeStart = -1;
		isStarted = moves.getMoveCount() > 0;
		if (isStarted)
			mStatistics.setGameStartedFlag();
		isFinished = false;
		isDealing = false;
		recordFlips = true;
		correctAndRedraw(true);
		updateToolbar();
		resumeTime();
		return true;
	}

	public void onPageHidden() {
		// Paused first, so the saved time is the time the game shows.
		pauseTime();
		storeState();
	}

	public void onPageShown() {
		resumeTime();
	}

	// ----------------------------------------------------------------------------------------
	// Touch

	public boolean isMoveByTapping() {
		return activity.getSettings().get(Flag.MOVE_BY_TAPPING);
	}

	public abstract boolean isTouchDownPile(Pile pile);

	public abstract void touchDownAction(int x, int y, Vector<Pile> piles);

	public void touchMove(int x, int y) {}

	public void touchUp(int x, int y) {}

	public void touchCancel() {}

	public abstract boolean isTouchDownPackOpen();

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: return touchDown(x, y);
			case MotionEvent.ACTION_MOVE: touchMove(x, y); return true;
			case MotionEvent.ACTION_UP: touchUp(x, y); return true;
			case MotionEvent.ACTION_CANCEL: touchCancel(); return true;
		}
		return false;
	}

	/**
	 * Opens the pack when touched if the game does so on touch-down, else hands the piles near the
	 * point that may be touched, nearest first, to touchDownAction, even when there are none. A
	 * point on the cards of a pile is not near the piles beside it.
	 */
	public boolean touchDown(final int x, final int y) {
		touchDownTime = System.currentTimeMillis();
		if (isDealing || isFinished || isAnimating())
			return false;
		if (isAvailableMoves)
			availableMovesFinish();
		if (isTouchDownPackOpen() && pack.isAvailable() && pack.isAround(x, y)) {
			resetSelection();
			new PackOpenCardsAction(new ResumeMoveAction(true), moves).run();
			return true;
		}
		int area = getTouchArea();
		for (Pile pile : piles)
			if (pile.getGroup().getVisible() != 0 && distance(pile, x, y) == 0)
				area = 0;
		ArrayList<Pile> near = new ArrayList<>();
		for (Pile pile : piles) {
			android.graphics.Rect r = pile.getCardBounds();
			if (x >= r.left - area && x <= r.right + area && y >= r.top - area && y <= r.bottom + area && isTouchDownPile(pile))
				near.add(pile);
		}
		// Later piles are drawn over earlier ones, so on equal distance they come first.
		Collections.reverse(near);
		Collections.sort(near, (a, b) -> Integer.compare(distance(a, x, y), distance(b, x, y)));
		touchDownAction(x, y, new Vector<>(near));
		return true;
	}

	private static int distance(Pile pile, int x, int y) {
		android.graphics.Rect r = pile.getCardBounds();
		int dx = x < r.left ? r.left - x : x > r.right ? x - r.right : 0;
		int dy = y < r.top ? r.top - y : y > r.bottom ? y - r.bottom : 0;
		return Math.max(dx, dy);
	}

	public void resetSelection() {
		for (Pile pile : piles)
			for (Card card : pile)
				if (card.isMarked()) {
					card.setMarked(false);
					needRedraw();
				}
	}

	private boolean isAnimating() {
		return cardMoveView != null && cardMoveView.isAnimation();
	}

	private void cancelAnimation() {
		if (cardMoveView != null)
			cardMoveView.cancel();
	}

	// ----------------------------------------------------------------------------------------
	// Sounds

	private void playSound(int which) {
		int level = activity.getSettings().get(IntKey.SOUND_LEVEL);
		if (level <= 0)
			return;
		if (sounds == null) {
			sounds = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			takeSound = sounds.load(activity, R.raw.take, 1);
			dropSound = sounds.load(activity, R.raw.drop, 1);
			moveSound = sounds.load(activity, R.raw.move, 1);
		}
		float volume = Math.min(level, 10) / 10f;
		int id = which == 0 ? takeSound : which == 1 ? dropSound : moveSound;
		sounds.play(id, volume, volume, 1, 0, 1f);
	}

	public void playTakeSound() { playSound(0); }
	public void playDropSound() { playSound(1); }
	public void playMoveSound() { playSound(2); }

	// ----------------------------------------------------------------------------------------
	// Moves

	private void started() {
		if (!isStarted) {
			isStarted = true;
			mStatistics.setGameStartedFlag();
			resumeTime();
		}
	}

	/** Moves card number of from onto to, flying, and records it; the action runs when it lands. */
	public boolean moveCardAndSave(Pile from, int number, Pile to, boolean isNewMove, GameAction action) {
		if (from.get(number) == null)
			return false;
		if (isNewMove)
			moves.increaseMoveNumber();
		moves.addOneCardMove(from, number, to);
		started();
		playMoveSound();
		return moveCard(from, number, to, to.getSize(), action);
	}

	/** Moves the top count cards of from onto to as one group, as a new move. */
	public boolean moveCardsAndSave(Pile from, Pile to, int count, GameAction action) {
		if (count < 1 || count > from.getSize())
			return false;
		moves.increaseMoveNumber();
		moves.addCardsMove(from, from.getSize() - count, to, count);
		started();
		playMoveSound();
		return moveCards(from, to, count, action);
	}

	public boolean fastMoveCardAndSave(Pile from, int number, Pile to, boolean isNewMove) {
		Card card = from.remove(number);
		if (card == null)
			return false;
		if (isNewMove)
			moves.increaseMoveNumber();
		to.append(card);
		moves.addOneCardMove(from, number, to);
		started();
		needCorrect();
		return true;
	}

	public boolean fastMoveCardsAndSave(Pile from, Pile to, int count, boolean isNewMove) {
		int number = from.getSize() - count;
		if (count < 1 || number < 0)
			return false;
		if (isNewMove)
			moves.increaseMoveNumber();
		for (int i = 0; i < count; i++)
			to.append(from.remove(number));
		moves.addCardsMove(from, number, to, count);
		started();
		needCorrect();
		return true;
	}

	/**
	 * Work after a move: cards turned up, the end of the game, autoplay when collect is set, the
	 * toolbar; then next runs.
	 */
	public class ResumeMoveAction implements GameAction {
		private final GameAction next;
		private final boolean collect;

		public ResumeMoveAction(boolean collect) { this(null, collect); }

		public ResumeMoveAction(GameAction next, boolean collect) {
			this.next = next;
			this.collect = collect;
		}

		@Override
		public void run() {
			if (moves.canUndo())
				started();
			updateLastCard(null);
			correctEmptyCards();
			correctAndRedrawIfNeed();
			if (checkFinish())
				return;
			updateToolbar();
			if (collect && autoplay(next))
				return;
			if (next != null)
				next.run();
		}

		@Override
		public void fastRun() {
			if (fastResumeMove(collect))
				return;
			updateToolbar();
			if (next != null)
				next.fastRun();
		}
	}

	/** The resume work without animation; true when the game came to its end. */
	public boolean fastResumeMove(boolean collect) {
		if (moves.canUndo())
			started();
		updateLastCard(null);
		correctEmptyCards();
		if (checkFinish())
			return true;
		if (collect) {
			while (autoplayMove(true)) {
				updateLastCard(null);
				if (checkFinish())
					return true;
			}
		}
		correctAndRedrawIfNeed();
		return false;
	}

	/** Autoplay after a move, as the game's autoplay setting says; true when it started a move. */
	private boolean autoplay(GameAction next) {
		Settings.Autoplay mode = activity.getSettings().getAutoplay(gameInfo.getId());
		if (mode == Settings.Autoplay.COLLECT_ALL && gameType == 0 && (isFinishAutoplay() || isCollectable())) {
			collectAll();
			return true;
		}
		return mode == Settings.Autoplay.ON && autoplayMove(false, next);
	}

	/** The end of a game: the pack is empty and every other pile holds one run of open cards. */
	private boolean isCollectable() {
		if (pack.getSize() > 0)
			return false;
		for (Pile pile : getNotFoundations())
			if (pile.getSize() > 0 && !pile.isRun(0))
				return false;
		return true;
	}

	private boolean autoplayMove(boolean fast) { return autoplayMove(fast, null); }

	/**
	 * Moves one card that a foundation takes and that play no longer needs: a whole suit for the
	 * foundations taking one, else a card at most two above the lowest foundation.
	 */
	private boolean autoplayMove(boolean fast, GameAction next) {
		if (gameType != 0 || activity.getSettings().getAutoplay(gameInfo.getId()) != Settings.Autoplay.ON)
			return false;
		Pile[] foundations = getFoundations();
		int lowest = Integer.MAX_VALUE;
		for (Pile pile : foundations)
			lowest = Math.min(lowest, pile.getSize() == 0 ? 0 : pile.getLastCard().getRank());
		Vector<MoveVariant> variants = new Vector<>();
		for (Pile dst : foundations)
			for (Pile src : getNotFoundations())
				if (dst.getAllAddVariants(src, variants, false))
					for (MoveVariant variant : variants) {
						if (variant.getType() != MoveVariant.Type.ONE)
							continue;
						Card card = src.get(variant.getNumber());
						if (dst.getGroup().getAddType() != 3 && card.getRank() > lowest + 2)
							continue;
						if (fast)
							return variant.getCount() == 1 ? fastMoveCardAndSave(src, variant.getNumber(), dst, true)
									: fastMoveCardsAndSave(src, dst, variant.getCount(), true);
						GameAction action = new ResumeMoveAction(next, true);
						return variant.getCount() == 1 ? moveCardAndSave(src, variant.getNumber(), dst, true, action)
								: moveCardsAndSave(src, dst, variant.getCount(), action);
					}
		return false;
	}

	/** Whether every pile the game must clear is empty, and the pack too unless the rules allow it. */
	public boolean isGameWon() {
		for (Pile pile : piles)
			if (pile.getGroup().goal && pile.getSize() > 0)
				return false;
		return rules.get("GoalPack", 1) == 0 || pack.getSize() == 0;
	}

	private boolean checkFinish() {
		if (isFinished || !isGameWon())
			return false;
		isFinished = true;
		pauseTime();
		updateToolbar();
		onWin();
		return true;
	}

	/** Counts the win, clears the saved game and shows the victory message. */
	protected void onWin() {
		Storage storage = activity.getStorage();
		int id = gameInfo.getId();
		storage.deleteStateV2(id, puzzleNumber);
		mStatistics.win(this, (int) (getTime() / 1000));
		if (puzzleNumber >= 0)
			storage.addSolvedPuzzle(id, puzzleNumber);
		StatisticsDialog.showVictoryMessage(this);
	}

	// ----------------------------------------------------------------------------------------
	// Undo, redo, bookmarks

	private void afterRecordChange() {
		if (isAvailableMoves)
			availableMovesFinish();
		resetSelection();
		needCorrect();
		correctEmptyCards();
		correctAndRedraw(true);
		updateToolbar();
	}

	public void undo() {
		cancelAnimation();
		if (moves.undo())
			afterRecordChange();
	}

	public void redo() {
		cancelAnimation();
		if (moves.redo())
			afterRecordChange();
	}

	// ----------------------------------------------------------------------------------------
	// Available moves

	public abstract boolean isAvailablePileMove();

	/** Shows the first hint and the hint toolbar; the subclass has found the hints. */
	public boolean startAvailableMoves() {
		isAvailableMoves = true;
		page.setToolbarButtons(AVAILABLE_BUTTONS);
		updateAvailableMoves();
		return true;
	}

	public void availableMovesFinish() {
		isAvailableMoves = false;
		page.setToolbarButtons(getPlayToolbarButtons());
		updateToolbar();
		needRedraw();
		correctAndRedrawIfNeed();
	}

	public boolean isAvailableMovesMode() { return isAvailableMoves; }

	public abstract boolean hasNextAvailableMoves();
	public abstract boolean hasPreviousAvailableMoves();
	public abstract void nextAvailableMoves();
	public abstract void previousAvailableMoves();
	public abstract void moveFirstAvailable();

	public void updateAvailableMoves() {
		page.getToolbar().setEnabled(Command.AVAILABLE_PREVIOUS, hasPreviousAvailableMoves());
		page.getToolbar().setEnabled(Command.AVAILABLE_NEXT, hasNextAvailableMoves());
		needRedraw();
		correctAndRedrawIfNeed();
	}

	public void showNoAvailableMovesMessage() {
		activity.showToast(R.string.no_available_moves, android.widget.Toast.LENGTH_SHORT);
	}

	// ----------------------------------------------------------------------------------------
	// Autoplay, collect, toolbar

	public boolean isFinishAutoplay() { return false; }

	public void collectAll() {}

	public boolean isEqualSuitAutoplayOption() { return false; }

	public Command[][] getPlayToolbarButtons() {
		return new Command[][] {
				{Command.UNDO, Command.REDO, Command.GAME_MENU, Command.AVAILABLE, Command.MORE_MENU},
				{Command.UNDO, Command.REDO, Command.GAME_MENU, Command.QUICK_UNDO_REDO, Command.AVAILABLE, Command.MORE_MENU},
				{Command.UNDO, Command.REDO, Command.GAME_MENU, Command.QUICK_UNDO_REDO, Command.BOOKMARKS_MENU, Command.AVAILABLE, Command.MORE_MENU},
				{Command.UNDO, Command.REDO, Command.GAME_MENU, Command.QUICK_UNDO_REDO, Command.SET_BOOKMARK, Command.BACK_BOOKMARK, Command.AVAILABLE, Command.MORE_MENU}
		};
	}

	/** Enables the toolbar buttons that can be used now. */
	public void updateToolbar() {
		if (isAvailableMoves)
			return;
		toolbar().setEnabled(Command.UNDO, moves.canUndo() && !isFinished);
		toolbar().setEnabled(Command.REDO, moves.canRedo() && !isFinished);
		toolbar().setEnabled(Command.QUICK_UNDO_REDO, (moves.canUndo() || moves.canRedo()) && !isFinished);
		toolbar().setEnabled(Command.BACK_BOOKMARK, moves.hasBookmark() && !isFinished);
		toolbar().setEnabled(Command.COLLECT, !isFinished && !isDealing);
		toolbar().setEnabled(Command.AVAILABLE, !isFinished && !isDealing);
	}

	private com.telsafen.android.ui.Toolbar toolbar() { return page.getToolbar(); }

	/** The commands of a toolbar menu, leaving out those the toolbar already shows. */
	public Command[] getMenuCommands(Command menu) {
		ArrayList<Command> list = new ArrayList<>();
		boolean game = menu == Command.GAME_MENU || menu == Command.GAME_MOVE_MENU || menu == Command.GAME_MOVE_NO_A_MENU
				|| menu == Command.GAME_MOVE_NO_AU_MENU;
		boolean move = menu != Command.GAME_MENU && menu != Command.BOOKMARKS_MENU && menu != Command.MORE_MENU;
		if (game) {
			list.add(Command.START_NEW);
			if (isEnableShuffle() && isAvailableShuffles())
				list.add(Command.SHUFFLE);
			list.add(Command.RULES);
			if (gameType == 0)
				list.add(Command.AUTOPLAY);
			list.add(Command.STATISTICS);
		}
		if (move) {
			if (menu != Command.GAME_MOVE_NO_AU_MENU)
				list.add(Command.QUICK_UNDO_REDO);
			list.add(Command.SET_BOOKMARK);
			list.add(Command.BACK_BOOKMARK);
			if (menu == Command.MOVE_MENU || menu == Command.MOVE_NO_COLLECT_MENU || menu == Command.GAME_MOVE_MENU)
				list.add(Command.AVAILABLE);
			if (menu == Command.MOVE_MENU && gameType == 0)
				list.add(Command.COLLECT);
		}
		if (menu == Command.BOOKMARKS_MENU) {
			list.add(Command.SET_BOOKMARK);
			list.add(Command.BACK_BOOKMARK);
		}
		if (menu == Command.MORE_MENU) {
			Command[] pageMenu = page.getMenu();
			if (pageMenu != null)
				Collections.addAll(list, pageMenu);
		}
		return list.toArray(new Command[0]);
	}

	/** Handles the game's commands; false for a command that is not the game's. */
	public boolean doCommand(Command command) {
		switch (command) {
			case UNDO: undo(); return true;
			case REDO: redo(); return true;
			case QUICK_UNDO_REDO:
				cancelAnimation();
				if (moves.quickUndoRedo())
					afterRecordChange();
				return true;
			case SET_BOOKMARK: moves.setBookmark(); updateToolbar(); return true;
			case BACK_BOOKMARK:
				cancelAnimation();
				if (moves.backToBookmark())
					afterRecordChange();
				return true;
			case AVAILABLE:
				if (!isDealing && !isFinished && !isAnimating())
					startAvailableMoves();
				return true;
			case AVAILABLE_PREVIOUS: previousAvailableMoves(); return true;
			case AVAILABLE_NEXT: nextAvailableMoves(); return true;
			case AVAILABLE_MOVE: moveFirstAvailable(); return true;
			case AVAILABLE_CLOSE: availableMovesFinish(); return true;
			case COLLECT:
				if (!isDealing && !isFinished && !isAnimating()) {
					resetSelection();
					collectAll();
				}
				return true;
			case START_NEW: newGame(); return true;
			case SHUFFLE: shuffleCards(); return true;
			case RULES: activity.showRules(gameInfo); return true;
			case AUTOPLAY: AutoplaySettings.Companion.show(activity, gameInfo.getId()); return true;
			case STATISTICS:
				pauseTime();
				StatisticsDialog.showStatistics(this);
				return true;
			case GAME_MENU: case MOVE_MENU: case MOVE_NO_COLLECT_MENU: case MOVE_NO_COLLECT_AVAILABLE_MENU:
			case GAME_MOVE_MENU: case GAME_MOVE_NO_A_MENU: case GAME_MOVE_NO_AU_MENU: case BOOKMARKS_MENU: case MORE_MENU:
				OptionsMenu.Companion.show(activity, getMenuCommands(command));
				return true;
			default:
				return false;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Shuffles

	/** Built-in games with a shuffle rule may shuffle without limit; custom games count theirs. */
	public boolean isEnableShuffle() { return !(gameInfo instanceof CustomGameInfo) && rules.get("Shuffles", 0) != 0; }

	public int getNumberOfLeftShuffles() { return isEnableShuffle() ? Integer.MAX_VALUE : 0; }

	public void setNumberOfLeftShuffles(int value) {}

	public boolean isUnlimitedShuffle() { return isEnableShuffle(); }

	public boolean isAvailableShuffles() { return isEnableShuffle() && isPossibleShuffle(); }

	public void resetShuffleCounter() {}

	public void shuffleCompleted() { updateToolbar(); }

	/** A shuffle changes something only with two or more cards outside the foundations. */
	public boolean isPossibleShuffle() {
		int count = 0;
		for (Pile pile : getNotFoundations())
			count += pile.getSize();
		return count > 1;
	}

	/** Shuffles the cards outside the foundations as a move of its own. */
	public void shuffleCards() {
		if (isDealing || isFinished || !isAvailableShuffles())
			return;
		cancelAnimation();
		resetSelection();
		String before = getSnapshotV2();
		ArrayList<Card> cards = new ArrayList<>();
		for (Pile pile : getNotFoundations())
			for (Card card : pile)
				cards.add(card);
		Collections.shuffle(cards);
		byte[] order = new byte[cards.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = (byte) (cards.get(i).getSuit() << 4 | cards.get(i).getRank());
		shuffle(order);
		moves.increaseMoveNumber();
		moves.addSnapshot(before, getSnapshotV2());
		started();
		shuffleCompleted();
		new ResumeMoveAction(false).run();
	}
}
