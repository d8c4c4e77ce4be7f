/*
 * Checks numbered puzzles: dealing one from the game menu, playing a stored solution to a win, how
 * solved numbers are listed and which number comes next, loading a puzzle from a local GameServer,
 * and replaying a solution file as a demo. startPuzzle goes through showGameElementMenu, the
 * puzzle number and a click on the menu list, then waits for the deal. assertDealt compares the
 * first section of a solution's demo string pile by pile with the table. Puzzle numbers are
 * zero-based in code and one-based on screen, so solution number 2 is titled and listed as #3.
 */
package com.telsafen.android.solitaires;

import static com.telsafen.android.solitaires.WinTest.click;
import static com.telsafen.android.solitaires.WinTest.find;
import static com.telsafen.android.solitaires.WinTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.select.SelectMenuPage;
import com.telsafen.android.select.SelectPuzzleNumber;
import com.telsafen.android.server.GameServer;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.settings.Settings;
import com.telsafen.android.storage.PuzzleSolution;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URISyntaxException;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {
    private static final int FREECELL = 513, GOLF = 3082;

    private static File resource(String name) throws URISyntaxException {
        // A missing resource gives null from getResource and so a NullPointerException.
        return new File(PuzzlesTest.class.getResource(name).toURI());
    }

    /** Picks the puzzle on the game menu page and plays it; autoplay is off, so the table is the deal. */
    private static GamePlay startPuzzle(MainActivity activity, int id, int number) throws InterruptedException {
        // Autoplay is turned off first so that no card moves before assertDealt compares the table
        // with the deal.
        activity.getSettings().setAutoplay(id, Settings.Autoplay.OFF);
        activity.showGameElementMenu(id);
        shadowOf(Looper.getMainLooper()).idle();
        ((SelectMenuPage) activity.getCurrentPage()).onPuzzleNumberSelected(number);
        ListView list = activity.findViewById(R.id.SelectMenu_Portrait);
        // Row 1 is the menu's first command, which WinTest.play checks by its text.
        list.performItemClick(list.getChildAt(1), 1, 1);
        GamePlay play = (GamePlay) ((GamePage) activity.getCurrentPage()).getGame();
        // Waits until the first pile has been laid out with a width and the deal is over.
        idleUntil(() -> play.getPiles()[0].getCardBounds().width() > 0 && !play.isDealing());
        return play;
    }

    private static void assertDealt(GamePlay play, String snapshot) {
        // Only the part before the first ';' is the deal; each element reads label:cards, with P
        // meaning the pack.
        for (String element : snapshot.split(";")[0].split(",")) {
            String[] parts = element.split(":");
            CardList cards = parts[0].equals("P") ? play.getPack() : play.getPileByLabel(parts[0]);
            // The element is the failure message, naming the pile that differs.
            assertEquals(element, parts[1], cards.getSnapshot());
        }
    }

    @Test
    public void aSolvedPuzzleIsListedAndTheNextNumberSkipsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameInfo info = activity.getGameById(FREECELL);
        // The file name ends in 3 while getNumber() is 2, the zero-based number.
        PuzzleSolution solution = PuzzleSolution.Companion.load(resource("/puzzles/00513-3.solution"));
        assertEquals(2, solution.getNumber());
        GamePlay play = startPuzzle(activity, FREECELL, 2);
        assertDealt(play, solution.getDemo());

        String[] steps = solution.getDemo().split(";");
        // Step 0 is the deal; in each later step, fields 1 and 2 name the source and target piles,
        // and the source's top card is moved.
        for (int i = 1; i < steps.length; i++) {
            String[] move = steps[i].split(":");
            Pile from = play.getPileByLabel(move[1]), to = play.getPileByLabel(move[2]);
            // Each move is checked against the rules first, with the step text as the failure
            // message.
            assertTrue(steps[i], to.isEnableMove(from, from.getSize() - 1, 1));
            play.fastMoveCardAndSave(from, from.getSize() - 1, to, true);
            play.fastResumeMove(false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The last move wins the game, the statistics dialog shows the win message, and puzzle 2
        // is recorded as solved and listed as #3.
        assertTrue(play.isFinished());
        assertEquals(activity.getString(R.string.win_message), WinTest.shown(R.id.Statistics_Title));
        assertEquals("#3", activity.puzzles.getSolvedAsText(info));
        // With no current puzzle, the next number is 3, the one after the solved puzzle, which the
        // menu shows as 4.
        assertEquals(3, activity.puzzles.getNextNumber(info, -1));
        click(activity.getString(R.string.exit_button));
        activity.showGameElementMenu(FREECELL);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(activity.getCurrentPage().getPageView().findViewById(R.id.ModeItem_Number), "4"));
    }

    @Test
    public void puzzleNumbersAndSolvedRanges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Puzzles puzzles = activity.puzzles;
        GameInfo info = activity.getGameById(FREECELL);
        // FreeCell has 10 puzzles, numbered 0 to 9; game 256 has none.
        assertEquals(10, info.getPuzzleCount());
        assertEquals(0, activity.getGameById(256).getPuzzleCount());
        assertTrue(puzzles.isValidGameNumber(info, 9));
        assertFalse(puzzles.isValidGameNumber(info, 10));
        // With nothing solved and no current puzzle the next number is 0, and after 0 it is 1.
        assertEquals(0, puzzles.getNextNumber(info, -1));
        assertEquals(1, puzzles.getNextNumber(info, 0));

        // A current puzzle set in storage is offered as the next one while it is unsolved.
        activity.getStorage().setCurrentPuzzle(FREECELL, 4);
        assertEquals(4, puzzles.getNextNumber(info, -1));
        for (int number : new int[] {0, 2, 3, 5, 7, 9, 8, 6})
            activity.getStorage().addSolvedPuzzle(FREECELL, number);
        // Shown one-based: solved 0 is 1, 2 and 3 stay apart as "3, 4", and 5 to 9 collapse to
        // "6…10"; the unsorted order of adding does not matter.
        assertEquals("#1, 3, 4, 6\u202610", puzzles.getSolvedAsText(info));
        // Current puzzle 4 is unsolved, so it is still the next one.
        assertEquals(4, puzzles.getNextNumber(info, -1));
        // After the last range is past the count: the first gap not excluded.
        assertEquals(1, puzzles.getNextNumber(info, 4));
        activity.getStorage().addSolvedPuzzle(FREECELL, 1);
        // With 1 now solved, the next gap after 1 is 4.
        assertEquals(4, puzzles.getNextNumber(info, 1));
        activity.getStorage().addSolvedPuzzle(FREECELL, 4);
        assertEquals("#1\u202610", puzzles.getSolvedAsText(info));
        // With all ten solved, the list is one range and the next number starts over at 0.
        assertEquals(0, puzzles.getNextNumber(info, -1));

        // Puzzles by default: the game menu offers the next puzzle. A number out of range is
        // refused in the number dialog, which stays open.
        activity.getSettings().set(Flag.PUZZLE_BY_DEFAULT, true);
        activity.showGameElementMenu(FREECELL);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu shows the next puzzle one-based: number 0 appears as "1".
        assertNotNull(find(activity.getCurrentPage().getPageView().findViewById(R.id.ModeItem_Number), "1"));
        SelectPuzzleNumber.Companion.show((SelectMenuPage) activity.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.SelectType_Puzzle).performClick();
        ((EditText) dialog.findViewById(R.id.SelectType_PuzzleEdit)).setText("11");
        click("OK");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.invalid_puzzle_number, 10)));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPuzzleOfAGameFromTheServerLoads() throws Exception {
        GameServer server = GameServer.start(resource("/server"));
        // The system property points the app at the local server; it is cleared in finally so that
        // other tests in the same JVM do not see it.
        System.setProperty("solitaires.servers", server.getUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            GamePlay play = startPuzzle(activity, GOLF, 1);
            String line = activity.puzzles.getPuzzle(play.getGameInfo(), 1);
            // The puzzle line comes from the server's files; its start is checked first, then the
            // dealt table.
            assertTrue(line, line.startsWith("A0:C,B0:wPRES"));
            assertDealt(play, line);
        } finally {
            System.clearProperty("solitaires.servers");
            server.stop();
        }
    }

    @Test
    public void aPuzzleSolutionFileReplaysAsADemo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getCurrentPage().doCommand(Command.OPEN_PUZZLE_DEMO, null);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The command asks for a file with this request code; receiveResult answers as if the
        // solution file had been picked.
        assertEquals(1004, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(resource("/puzzles/00513-3.solution"))));
        shadowOf(Looper.getMainLooper()).idle();

        GamePage page = (GamePage) activity.getCurrentPage();
        // The title uses the one-based number of solution 2.
        assertEquals("FreeCell #3", page.getTitle());
        // The first step of the solution is played.
        Game demo = page.getGame();
        PuzzleSolution solution = PuzzleSolution.Companion.load(resource("/puzzles/00513-3.solution"));
        // Source pile of the first move after the deal.
        String from = solution.getDemo().split(";")[1].split(":")[1];
        int size = 0;
        for (String element : solution.getDemo().split(";")[0].split(","))
            if (element.startsWith(from + ":"))
                size = element.length() - from.length() - 1;
        // A lambda needs an effectively final local, hence this copy of size.
        int dealt = size;
        // The pile being one card smaller means the demo has played its first step.
        idleUntil(() -> demo.getPileByLabel(from).getSize() == dealt - 1);
        ((Demo) demo).terminate();
    }
}
