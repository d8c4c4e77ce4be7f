/*
 * Drives FreeCell and Klondike through a Robolectric-built MainActivity the way a player would.
 * start() saves a table snapshot and lets the game menu resume it, then drag(), tap() and
 * command() feed touches or commands and step the main looper until the animations end. Each test
 * compares getSnapshotV2() strings taken before and after moves, undo, redo, bookmarks, collecting
 * and hints. The static helpers are shared with PlayType12Test, so changing their timing changes
 * both files.
 */
package com.telsafen.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telsafen.android.settings.Flag;
import com.telsafen.android.settings.Settings;
import com.telsafen.android.storage.Storage;
import com.telsafen.android.ui.GameActivityPage;
import com.telsafen.android.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayType0Test {
	/**
	 * Game ids passed to getGameById and to the settings; PuzzlesTest and WinTest use the same
	 * FreeCell number.
	 */
	static final int KLONDIKE = 256, FREECELL = 513;
	/** Klondike near its end: the tableau holds the tens to queens, the pack two kings. */
	static final String KLONDIKE_END = "B0:abcdefghi,B1:nopqrstuv,B2:ABCDEFGHI,B3:NOPQRSTUV,C0:-Mj,C1:-zJ,C2:W,C3:w,C4:kK,C5:xX,C6:lLyY,P:-m-Z";
	static final String FREECELL_START = "C0:ZlKj,C1:Da,C2:Bn,C3:y,C4:N";

	MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets start-up messages posted to the main looper run before a test touches the activity.
		idle(100);
	}

	/**
	 * Advances the paused main looper in 10 ms steps, with ms rounded up to a multiple of 10:
	 * idle(25) runs steps at t = 0, 10 and 20, so 30 ms in all.
	 */
	static void idle(long ms) {
		for (long t = 0; t < ms; t += 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	GamePlay start(int id, String table, int shuffles) {
		return start(activity, id, table, shuffles);
	}

	/** Starts a game the way the game menu does; a saved game of that table is what it resumes. */
	static GamePlay start(MainActivity activity, int id, String table, int shuffles) {
		// Backs out of a game page left by an earlier start() in the same test, as the pile-rule
		// and hint tests do, before the next game is started.
		if (activity.getCurrentPage() instanceof GamePage)
			activity.pageBack();
		// Stores the table under slot -1 with fixed move lines appended; only the trailing
		// shuffles count varies from call to call.
		activity.getStorage().storeStateV2(id, -1, new Storage.StateV2(table + "\n0 -1\n-1 0 " + shuffles, 0, 0));
		activity.startGame(activity.getGameById(id), true, false);
		idle(200);
		// The casts hold only when the current page is a GamePage showing a GamePlay; otherwise a
		// ClassCastException fails the test.
		return (GamePlay) ((GamePage) activity.getCurrentPage()).getGame();
	}

	/**
	 * Runs the command through the page as a menu would, then waits in 50 ms steps until
	 * cardMoveView reports no animation, so the next assertion sees the finished table.
	 */
	static void command(GamePlay play, Command command) {
		play.page.doCommand(command, null);
		idle(20);
		while (play.cardMoveView.isAnimation())
			idle(50);
	}

	static void touch(GamePlay play, int action, int x, int y) {
		// Down time 0 and meta state 0; the event is recycled right after dispatch, so it must not
		// be kept.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		play.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	static void drag(GamePlay play, Card card, Pile to) {
		int x = card.getVisibleCenterX(play.cardData), y = card.getVisibleCenterY(play.cardData);
		touch(play, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves along a straight line: with integer arithmetic, step i lands i/10 of the way
		// and step 10 exactly on the target centre, so going from x = 100 to 200 gives 110, 120
		// and so on up to 200.
		for (int i = 1; i <= 10; i++)
			touch(play, MotionEvent.ACTION_MOVE, x + (to.getCardBounds().centerX() - x) * i / 10, y + (to.getCardBounds().centerY() - y) * i / 10);
		touch(play, MotionEvent.ACTION_UP, to.getCardBounds().centerX(), to.getCardBounds().centerY());
		// 1.5 s covers the drop animation and any autoplay that follows it.
		idle(1500);
	}

	static void tap(GamePlay play, Card card) {
		int x = card.getVisibleCenterX(play.cardData), y = card.getVisibleCenterY(play.cardData);
		touch(play, MotionEvent.ACTION_DOWN, x, y);
		touch(play, MotionEvent.ACTION_UP, x, y);
		idle(1500);
	}

	static Pile pile(GamePlay play, String label) {
		return play.getPileByLabel(label);
	}

	/** The labelled pile's cards in snapshot letters. */
	static String cards(GamePlay play, String label) {
		return pile(play, label).getSnapshot();
	}

	@Test
	public void aDragMovesCardsOnlyWhereAllowedATapWhereTheProgramChoosesAndUndoRedoRestoreTheTable() {
		GamePlay play = start(FREECELL, FREECELL_START, 0);
		// SET_BOOKMARK keeps this table so that BACK_BOOKMARK at the end can return to it.
		String before = play.getSnapshotV2();
		command(play, Command.SET_BOOKMARK);
		// B1 refuses the dragged card, so the snapshot stays as it was.
		drag(play, pile(play, "C3").getLastCard(), pile(play, "B1"));
		assertEquals(before, play.getSnapshotV2());

		// the ace of hearts goes home, and autoplay (on by default) takes the aces it uncovers
		drag(play, pile(play, "C4").getLastCard(), pile(play, "B0"));
		String after = play.getSnapshotV2();
		// Three foundations each gained one card, and the undo loop below needs three steps, one
		// for the drag and one for each autoplay move.
		assertEquals("N a n D B ", cards(play, "B0") + " " + cards(play, "B1") + " " + cards(play, "B2") + " "
				+ cards(play, "C1") + " " + cards(play, "C2") + " " + cards(play, "C4"));
		for (int i = 0; i < 3; i++)
			command(play, Command.UNDO);
		assertEquals(before, play.getSnapshotV2());
		for (int i = 0; i < 3; i++)
			command(play, Command.REDO);
		assertEquals(after, play.getSnapshotV2());

		// by tapping, the queen goes to the first empty pile rather than to a free cell
		activity.getSettings().set(Flag.MOVE_BY_TAPPING, true);
		tap(play, pile(play, "C3").getLastCard());
		assertEquals("y", cards(play, "C4"));
		// The free cell A0 and the tapped pile are both empty afterwards.
		assertEquals("", cards(play, "A0") + cards(play, "C3"));

		// with no card turned up on the way, quick undo takes back every move, and then redoes them
		String tapped = play.getSnapshotV2();
		command(play, Command.QUICK_UNDO_REDO);
		assertEquals(before, play.getSnapshotV2());
		command(play, Command.QUICK_UNDO_REDO);
		assertEquals(tapped, play.getSnapshotV2());
		// The bookmark still holds the starting table after all the undo and redo.
		command(play, Command.BACK_BOOKMARK);
		assertEquals(before, play.getSnapshotV2());
	}

	@Test
	public void pilesTakeCardsByTheirGroupRules() {
		GamePlay play = start(KLONDIKE, "A0:Z,B0:a,C0:-Mh,C1:l,C3:Kj,C4:m,C5:b,C6:k", 0);
		Pile waste = pile(play, "A0"), down = pile(play, "C0"), queen = pile(play, "C1"), empty = pile(play, "C2");
		Pile run = pile(play, "C3"), two = pile(play, "C5"), jack = pile(play, "C6");
		// isEnableMove takes the source pile, the index of its first moving card and the count:
		// the two-card run of C3 may go on C1.
		assertTrue(queen.isEnableMove(run, 0, 2));
		// A '-' before a letter marks a face-down card, as pack() in PlayType12Test builds it; C1
		// refuses even the face-up card at index 1 of C0.
		assertFalse(queen.isEnableMove(down, 1, 1));
		assertFalse(queen.isEnableMove(jack, 0, 1));
		// A run that starts at the face-down card cannot be lifted.
		assertFalse(down.isEnableRemove(0, 2));
		assertTrue(empty.isEnableMove(waste, 0, 1));
		assertFalse(empty.isEnableMove(queen, 0, 1));
		// Foundation B0 takes C5's card while B1 does not, and B0 refuses a card taken from the
		// middle of C3.
		assertTrue(pile(play, "B0").isEnableMove(two, 0, 1));
		assertFalse(pile(play, "B1").isEnableMove(two, 0, 1));
		assertFalse(pile(play, "B0").isEnableMove(run, 1, 1));

		play = start(FREECELL, "C0:Kj,C1:l,C2:z", 0);
		Pile cell = pile(play, "A0");
		// A FreeCell cell takes a single card only.
		assertTrue(cell.isEnableMove(pile(play, "C0"), 1, 1));
		assertFalse(cell.isEnableMove(pile(play, "C0"), 0, 2));
		// C1 refuses the two-card run directly, yet getAllAddVariants still finds a COMPLEX
		// variant, a move passed through spare cells and piles.
		assertFalse(pile(play, "C1").isEnableMove(pile(play, "C0"), 0, 2));
		Vector<MoveVariant> variants = new Vector<>();
		assertTrue(pile(play, "C1").getAllAddVariants(pile(play, "C0"), variants, true));
		assertEquals(MoveVariant.Type.COMPLEX, variants.get(0).getType());
	}

	@Test
	public void aRunMovesThroughOneCellAndThreeEmptyPilesAsOneMove() {
		activity.getSettings().setAutoplay(FREECELL, Settings.Autoplay.OFF);
		// Cells A0 to A2 are filled and columns C5 to C7 are left out of the table, so the run has
		// one free cell and three empty piles.
		GamePlayType0 play = (GamePlayType0) start(FREECELL, "A0:b,A1:d,A2:f,C0:YkWiUgSeQcOa,C1:z,C2:h,C3:j,C4:l", 0);
		String before = play.getSnapshotV2();
		Pile from = pile(play, "C0"), to = pile(play, "C1");
		// The capacity for this table is 13, above the 12 cards of C0, so the whole run fits.
		assertEquals(13, play.getComplexCapacity(from, to));
		Vector<MoveVariant> variants = new Vector<>();
		assertTrue(to.getAllAddVariants(from, variants, true));
		// getCount is the number of cards moved: all 12 letters of C0.
		assertEquals(12, variants.get(0).getCount());
		// The variant is run directly rather than by touch, so the wait for the animation is done
		// by hand below.
		play.doVariantAction(from, to, variants.get(0));
		idle(20);
		while (play.cardMoveView.isAnimation())
			idle(50);
		// Only C0 and C1 change, and the run keeps its order on top of C1.
		assertEquals(before.replace("C0:YkWiUgSeQcOa,C1:z,", "C0:,C1:zYkWiUgSeQcOa,"), play.getSnapshotV2());
		// A single undo restores the table, so the complex move is one entry in the history.
		command(play, Command.UNDO);
		assertEquals(before, play.getSnapshotV2());
	}

	@Test
	public void collectAllMovesEveryCardTheFoundationsTakeAnimatedOrAtOnce() {
		// With autoplay off, only COLLECT moves cards to the foundations.
		activity.getSettings().setAutoplay(KLONDIKE, Settings.Autoplay.OFF);
		GamePlay play = start(KLONDIKE, KLONDIKE_END, 0);
		String before = play.getSnapshotV2();
		String collected = "A0:,B0:abcdefghijkl,B1:nopqrstuvwxyz,B2:ABCDEFGHIJKLM,B3:NOPQRSTUVWXY,C0:,C1:,C2:,C3:,C4:,C5:,C6:,P:-m-Z";
		command(play, Command.COLLECT);
		assertEquals(collected, play.getSnapshotV2());
		command(play, Command.UNDO);
		assertEquals(before, play.getSnapshotV2());

		// Cancelling the animation at once still leaves the collected table, so cancel completes
		// the moves rather than dropping them.
		play.page.doCommand(Command.COLLECT, null);
		play.cardMoveView.cancel();
		assertEquals(collected, play.getSnapshotV2());

		// collect all at the end: once the pack is out and every pile is one run, a move collects
		activity.getSettings().setAutoplay(KLONDIKE, Settings.Autoplay.COLLECT_ALL);
		play = start(KLONDIKE, "A0:J,B0:abcdefghi,B1:nopqrstuv,B2:ABCDEFGHI,B3:NOPQRSTUV,C0:mYx,C1:ZlK,C2:zLk,C3:MyXj,C5:w,C6:W", 0);
		// This drag leaves every pile as one run; with COLLECT_ALL the move then sends all 52
		// cards to the four foundations.
		drag(play, pile(play, "A0").getLastCard(), pile(play, "C0"));
		while (play.cardMoveView.isAnimation())
			idle(50);
		assertEquals(52, pile(play, "B0").getSize() + pile(play, "B1").getSize() + pile(play, "B2").getSize() + pile(play, "B3").getSize());
	}

	@Test
	public void hintsShowEachAvailableMoveAndSayWhenThereIsNone() {
		GamePlay play = start(FREECELL, FREECELL_START, 0);
		// AVAILABLE enters hint mode with the first hint drawn as extra drawing and no earlier
		// hint.
		command(play, Command.AVAILABLE);
		assertTrue(play.isAvailableMovesMode());
		assertNotNull(play.getAdditionalDraw());
		assertFalse(play.hasPreviousAvailableMoves());
		// hints counts the first hint plus each AVAILABLE_NEXT: five in all for this table.
		int hints = 1;
		for (; play.hasNextAvailableMoves(); hints++)
			command(play, Command.AVAILABLE_NEXT);
		assertEquals(5, hints);
		command(play, Command.AVAILABLE_PREVIOUS);
		assertTrue(play.hasNextAvailableMoves());
		// AVAILABLE_MOVE plays the hint on show and leaves hint mode.
		command(play, Command.AVAILABLE_MOVE);
		assertFalse(play.isAvailableMovesMode());
		assertEquals("y", cards(play, "A0"));

		// Every cell and pile holds one card and no move is possible, so AVAILABLE stays out of
		// hint mode and shows a toast instead.
		play = start(FREECELL, "A0:b,A1:c,A2:d,A3:e,C0:f,C1:g,C2:h,C3:i,C4:j,C5:k,C6:l,C7:m", 0);
		command(play, Command.AVAILABLE);
		idle(100);
		assertFalse(play.isAvailableMovesMode());
		assertEquals(activity.getString(com.telsafen.android.solitairelib.R.string.no_available_moves), ShadowToast.getTextOfLatestToast());
	}
}
