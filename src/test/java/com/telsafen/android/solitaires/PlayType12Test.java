/*
 * Tests the pairing games (Pyramid and a custom Pairs game) and the single-foundation games (Golf,
 * Black Hole and two joker Golf variants) through the same start, tap and command helpers as
 * PlayType0Test. setUp writes three custom game definitions as XML into the app's private files
 * before building MainActivity, and custom() finds their ids by name. Tables are given as snapshot
 * strings; marked() reads which cards are selected, pack() builds a pack string and touchPack()
 * deals from it.
 */
package com.telsafen.android.solitaires;

import static com.telsafen.android.solitaires.PlayType0Test.cards;
import static com.telsafen.android.solitaires.PlayType0Test.command;
import static com.telsafen.android.solitaires.PlayType0Test.idle;
import static com.telsafen.android.solitaires.PlayType0Test.pile;
import static com.telsafen.android.solitaires.PlayType0Test.start;
import static com.telsafen.android.solitaires.PlayType0Test.tap;
import static com.telsafen.android.solitaires.PlayType0Test.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.telsafen.android.select.GameInfo;
import com.telsafen.android.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayType12Test {
	static final int PYRAMID = 2320, GOLF = 3082, BLACK_HOLE = 3085;
	static final String GOLF_TABLE = "A0:b,B0:WeGcR,B1:QNHOF,B2:aKBPV,B3:TrLhC,B4:zXAgu,B5:vokni,B6:ZwsdD";
	/**
	 * The Rules tag is left open so each game in setUp appends its own attributes, such as
	 * JokerAny, before closing it with "/>".
	 */
	static final String JOKER_GOLF = "<Rules Groups=\"2\" Jokers=\"2\" Kind0=\"1\" Y0=\"30\" Base0=\"0\" DealUp0=\"1\" Suit0=\"0\" Rank0=\"2\""
			+ " Remove0=\"0\" PackTo0=\"1\" Piles1=\"5\" DealUp1=\"5\" Add1=\"0\" PackX=\"0\" PackY=\"30\" GoalPack=\"0\"";

	MainActivity activity;

	@Before
	public void setUp() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// Written before buildActivity so the files exist when the activity starts.
		write(context, "pairs.xml", "<Solitaire Type=\"1\" Name=\"Pairs\"><Rules Piles0=\"4\" DealUp0=\"13\" Add0=\"0\""
				+ " Remove0=\"2\" TrashSum=\"13\" TrashMax=\"2\" Shuffles=\"2\"/></Solitaire>");
		write(context, "jokers.xml", "<Solitaire Type=\"2\" Name=\"Joker golf\">" + JOKER_GOLF + "/></Solitaire>");
		write(context, "wild.xml", "<Solitaire Type=\"2\" Name=\"Wild golf\">" + JOKER_GOLF + " JokerAny=\"1\"/></Solitaire>");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
	}

	static void write(Context context, String name, String text) throws IOException {
		// MODE_PRIVATE replaces any file of that name, so each test starts from the same
		// definitions.
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes());
		}
	}

	int custom(String name) {
		for (GameInfo game : activity.customGames.getGames())
			if (game.getName().equals(name))
				return game.getId();
		// A name missing from customGames fails the test, with that name as the message.
		throw new AssertionError(name);
	}

	/** The cards of the pile in marking order, as snapshot letters of the marked ones. */
	static String marked(GamePlay play) {
		// Collects letters pile by pile, each pile from its first card, so the result follows
		// table position: A24 before A25 gives "ST".
		StringBuilder text = new StringBuilder();
		for (Pile pile : play.getPiles())
			for (Card card : pile)
				if (card.isMarked())
					text.append(card.getLetter());
		return text.toString();
	}

	/** The pack: every card of one deck and two jokers but those used, face down, the top one last. */
	static String pack(String used, char top) {
		StringBuilder text = new StringBuilder("P:");
		// Skips the used letters and top, then appends top last: pack("bZ0", '1') gives
		// "P:-a-c-d…" with b, Z and 0 left out and "-1" at the end.
		for (char letter : "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01".toCharArray())
			if (used.indexOf(letter) < 0 && letter != top)
				text.append('-').append(letter);
		return text.append('-').append(top).toString();
	}

	static void touchPack(GamePlay play) {
		touch(play, MotionEvent.ACTION_DOWN, play.pack.bounds.centerX(), play.pack.bounds.centerY());
		touch(play, MotionEvent.ACTION_UP, play.pack.bounds.centerX(), play.pack.bounds.centerY());
		idle(1000);
	}

	@Test
	public void pyramidPairsGoToTheTrashAsOneMoveTheHintsStepThroughThePairsAndThePackOpens() {
		GamePlay play = start(activity, PYRAMID, "A21:o,A22:j,A23:X,A24:S,A25:T,A26:G,A27:A", 0);
		String before = play.getSnapshotV2();
		// The first tap only marks the card; a second tap on a card that pairs with it sends both
		// to the trash.
		tap(play, pile(play, "A24").getLastCard());
		assertEquals("S", marked(play));
		tap(play, pile(play, "A25").getLastCard());
		assertEquals("ST", play.getTrash().getSnapshot());
		assertEquals("", cards(play, "A24") + cards(play, "A25") + marked(play));
		// One undo restores both cards, so the pair counts as one move.
		command(play, Command.UNDO);
		assertEquals(before, play.getSnapshotV2());

		// Each hint marks a pair; there are three here, and AVAILABLE_NEXT walks through them in
		// order.
		command(play, Command.AVAILABLE);
		assertEquals("oX", marked(play));
		command(play, Command.AVAILABLE_NEXT);
		assertEquals("ST", marked(play));
		command(play, Command.AVAILABLE_NEXT);
		assertEquals("SG", marked(play));
		assertFalse(play.hasNextAvailableMoves());
		command(play, Command.AVAILABLE_MOVE);
		assertEquals("SG", play.getTrash().getSnapshot());

		// Tapping the pack moves its top card to B0: the pack shrinks by one and B0 holds one
		// card.
		int pack = play.pack.getSize();
		touchPack(play);
		assertEquals(pack - 1, play.pack.getSize());
		assertEquals(1, pile(play, "B0").getSize());
	}

	@Test
	public void trashRuleTwoMarksInOnePileIncompleteSetsAndShuffles() {
		// The Pairs rules take cards that sum to 13, at most two at a time; the last argument
		// gives two shuffles.
		GamePlay play = start(activity, custom("Pairs"), "A0:fgZ,A1:abcdeY,A2:hijk,A3:nop", 2);
		TrashRule rule = play.getTrashRule();
		Pile a0 = pile(play, "A0"), a1 = pile(play, "A1");
		// A lone card and two cards of A0 pass; a card of A0 with one of A1, the same card listed
		// twice, and any three cards fail.
		assertTrue(rule.checkTrashPiles(new Vector<>(Arrays.asList(new PileCard(a0, 2)))));
		assertTrue(rule.checkTrashPiles(new Vector<>(Arrays.asList(new PileCard(a0, 0), new PileCard(a0, 1)))));
		assertFalse(rule.checkTrashPiles(new Vector<>(Arrays.asList(new PileCard(a0, 0), new PileCard(a1, 4)))));
		assertFalse(rule.checkTrashPiles(new Vector<>(Arrays.asList(new PileCard(a0, 0), new PileCard(a0, 0)))));
		assertFalse(rule.checkTrashPiles(new Vector<>(Arrays.asList(new PileCard(a1, 0), new PileCard(a1, 1), new PileCard(pile(play, "A2"), 2)))));

		// six and seven of one pile, the lower one marked first
		String before = play.getSnapshotV2();
		tap(play, a0.get(0));
		tap(play, a0.get(1));
		assertEquals("Z", cards(play, "A0"));
		assertEquals("gf", play.getTrash().getSnapshot());
		command(play, Command.UNDO);
		assertEquals(before, play.getSnapshotV2());

		// ace and two make no set: they are unmarked after a while
		tap(play, a1.get(0));
		// The second card is touched directly because tap() idles 1.5 s, and by then the marks
		// would already be cleared.
		touch(play, MotionEvent.ACTION_DOWN, a1.get(1).getVisibleCenterX(play.cardData), a1.get(1).getVisibleCenterY(play.cardData));
		touch(play, MotionEvent.ACTION_UP, a1.get(1).getVisibleCenterX(play.cardData), a1.get(1).getVisibleCenterY(play.cardData));
		assertEquals("ab", marked(play));
		// After a second of looper time the unmatched marks are cleared.
		idle(1000);
		assertEquals("", marked(play));

		// Two shuffles were given: each one changes the table and the count goes down from 1 to 0.
		for (int left = 1; left >= 0; left--) {
			String table = play.getSnapshotV2();
			command(play, Command.SHUFFLE);
			assertNotEquals(table, play.getSnapshotV2());
			assertEquals(left, play.getNumberOfLeftShuffles());
		}
		// A third SHUFFLE leaves the table as it is, and the command is gone from the game menu.
		String table = play.getSnapshotV2();
		command(play, Command.SHUFFLE);
		assertEquals(table, play.getSnapshotV2());
		assertFalse(Arrays.asList(play.getMenuCommands(Command.GAME_MENU)).contains(Command.SHUFFLE));
	}

	@Test
	public void golfTapsSendPlayableTopCardsHomeThePackOpensAndHintsMarkEveryPlayableCard() {
		GamePlay play = start(activity, GOLF, GOLF_TABLE, 0);
		// B0's top card does not fit on A0 and stays where it is; B3's top card does fit and joins
		// A0.
		tap(play, pile(play, "B0").getLastCard());
		assertEquals("b", cards(play, "A0"));
		tap(play, pile(play, "B3").getLastCard());
		assertEquals("bC", cards(play, "A0"));
		// The hint marks just one card here; AVAILABLE_CLOSE leaves hint mode before the pack is
		// touched.
		command(play, Command.AVAILABLE);
		assertEquals("D", marked(play));
		command(play, Command.AVAILABLE_CLOSE);

		// The pack snapshot lists its top card last, so that letter is the card expected on A0.
		String pack = play.pack.getSnapshot();
		touchPack(play);
		assertEquals("bC" + pack.charAt(pack.length() - 1), cards(play, "A0"));
		// Two undos take back the pack deal and the tap, leaving A0 as it was dealt.
		command(play, Command.UNDO);
		command(play, Command.UNDO);
		assertEquals("b", cards(play, "A0"));
	}

	@Test
	public void foundationsTakeCardsByRankWithWrapAndJokersOnlyWhereTheRulesSay() {
		// Black Hole wraps round: A0 takes both B0's and B1's card but not B2's. Golf, with the
		// same cards, refuses B0's.
		GamePlay play = start(activity, BLACK_HOLE, "A0:a,B0:m,B1:b,B2:c", 0);
		assertTrue(pile(play, "A0").isEnableMove(pile(play, "B0"), 0, 1));
		assertTrue(pile(play, "A0").isEnableMove(pile(play, "B1"), 0, 1));
		assertFalse(pile(play, "A0").isEnableMove(pile(play, "B2"), 0, 1));
		play = start(activity, GOLF, "A0:a,B0:m,B1:b", 0);
		assertFalse(pile(play, "A0").isEnableMove(pile(play, "B0"), 0, 1));
		assertTrue(pile(play, "A0").isEnableMove(pile(play, "B1"), 0, 1));

		// a joker goes on any card; a card goes on it only by JokerAny or when the pack put it there
		play = start(activity, custom("Joker golf"), "A0:b,B0:Z,B1:0," + pack("bZ0", '1'), 0);
		tap(play, pile(play, "B1").getLastCard());
		// Z is refused on the joker, so A0 stays "b0".
		tap(play, pile(play, "B0").getLastCard());
		assertEquals("b0", cards(play, "A0"));
		touchPack(play);
		// Once the pack has put its joker on A0, Z is accepted on it.
		tap(play, pile(play, "B0").getLastCard());
		assertEquals("b01Z", cards(play, "A0"));
		// With JokerAny, a card goes on a joker that was not dealt from the pack.
		play = start(activity, custom("Wild golf"), "A0:b0,B0:Z", 0);
		tap(play, pile(play, "B0").getLastCard());
		assertEquals("b0Z", cards(play, "A0"));
	}
}
