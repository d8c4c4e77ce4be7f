/*
 * Plays FreeCell through the game menu to a win, leaves a game midway and resumes it in a new
 * activity, and checks the statistics kept for each win and loss. The static helpers here are
 * shared with PuzzlesTest. idleUntil polls a condition while moving the main looper on, and find
 * and click locate views by their text inside the latest dialog. play opens the game menu, checks
 * the first command's text, starts it and waits for the deal and its autoplay. Statistics are
 * checked both as the strings shown and as the Storage.Statistics record.
 */
package com.telsafen.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.storage.Storage;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WinTest {
    private static final int FREECELL = 513;

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 5 ms of real time so work on other threads can proceed, then runs 20
        // ms of looper time; after 2000 rounds, about 40 s of looper time, the final assert fails
        // the test.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns the first
     * match in child order, or null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void click(String text) {
        // Works only on the latest dialog; a missing text fails the test with that text as the
        // message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shown(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Opens the game menu page of the game and picks its first command (Play or Continue). */
    static GamePlay play(MainActivity activity, int id, String command) throws InterruptedException {
        activity.showGameElementMenu(id);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = activity.findViewById(R.id.SelectMenu_Portrait);
        // The row text is checked before clicking, so a Continue row where Play is expected fails
        // early.
        assertNotNull(command, find(list.getChildAt(1), command));
        list.performItemClick(list.getChildAt(1), 1, 1);
        GamePlay play = (GamePlay) ((GamePage) activity.getCurrentPage()).getGame();
        idleUntil(() -> play.getPiles()[0].getCardBounds().width() > 0 && !play.isDealing());
        // Autoplay after the deal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return play;
    }

    @Test
    public void aWonGameShowsTheVictoryMessageAndItsStatistics() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSettings().set(Flag.VICTORY_SOUND, true);
        List<MediaPlayer> sounds = new CopyOnWriteArrayList<>();
        // Each sound gets a 2000 ms duration and no preparation delay, and the create listener
        // records every player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        GamePlay play = play(activity, FREECELL, "Play");
        // Every card on the foundations but the king of hearts.
        assertTrue(play.restoreSnapshotV2("B0:abcdefghijklm,B1:nopqrstuvwxyz,B2:ABCDEFGHIJKLM,B3:NOPQRSTUVWXY,C0:Z,P:"));
        Pile from = play.getPileByLabel("C0"), to = play.getPileByLabel("B3");
        // The last card goes home with saving on, which ends the game.
        play.moveCardAndSave(from, 0, to, true, play.new ResumeMoveAction(true));
        idleUntil(play::isFinished);

        assertEquals(activity.getString(R.string.win_message), shown(R.id.Statistics_Title));
        // The victory sound has started playing.
        idleUntil(() -> !sounds.isEmpty() && sounds.get(0).isPlaying());
        assertEquals("1 (100.00%)", shown(R.id.Statistics_Wins));
        Storage.Statistics stored = activity.getStorage().getStatistics(FREECELL);
        assertEquals(1, stored.getWins());
        assertEquals(1, stored.getSeries());
        // No saved game is left in slot -1 after the win.
        assertFalse(activity.getStorage().hasStoreStateV2(FREECELL, -1));

        click(activity.getString(R.string.start_button));
        idleUntil(() -> !play.isDealing());
        assertFalse(play.isFinished());
        // The new deal puts all 52 cards back on the table.
        assertEquals(52, countCards(play));

        // The statistics command: clear after the question, the figures show zeros.
        assertTrue(play.doCommand(Command.STATISTICS));
        assertEquals("1", shown(R.id.Statistics_Total));
        Dialog statistics = ShadowDialog.getLatestDialog();
        // Clear asks first; only after yes are the stored figures reset, and the open dialog shows
        // the new total.
        click(activity.getString(R.string.clear_button));
        click(activity.getString(R.string.yes));
        assertEquals(0, activity.getStorage().getStatistics(FREECELL).getTotal());
        assertEquals("0", ((TextView) statistics.findViewById(R.id.Statistics_Total)).getText().toString());
    }

    @Test
    public void statisticsKeepSeriesAndBestAndAverageTimes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A GamePlay made directly, without a page, so Statistics can be driven by calls alone.
        GamePlay play = activity.games.getGameById(FREECELL).createGamePlay(activity, -1);
        Statistics statistics = play.mStatistics;
        // A win without setGameStartedFlag is not counted: the total stays 0.
        statistics.win(play, 100);
        assertEquals("0", statistics.getTotal());
        assertEquals("-", statistics.getAverageTime());

        statistics.setGameStartedFlag();
        statistics.win(play, 100);
        statistics.setGameStartedFlag();
        statistics.win(play, 200);
        // Times are seconds shown as m:ss, so 100 is 1:40.
        assertEquals("1:40", statistics.getBestTime());
        // A first win is one sample of the average: (100 + 200) / 2.
        assertEquals("2:30", statistics.getAverageTime());
        statistics.setGameStartedFlag();
        statistics.lose(play);
        statistics.setGameStartedFlag();
        statistics.win(play, 3725);
        // Of 4 finished games there are 3 wins and 1 loss; the loss broke the series of 2, leaving
        // a current series of 1.
        assertEquals("3 (75.00%)", statistics.getWins());
        assertEquals("1 (25.00%)", statistics.getLosses());
        assertEquals("1", statistics.getCurrentSeries());
        assertEquals("2", statistics.getBestSeries());
        // (100 + 200 + 3725) / 3 = 1341 s, which shows as 22:21.
        assertEquals("22:21", statistics.getAverageTime());
        // The stored figures line up with the strings above; 4025 is the sum of the three win
        // times.
        assertEquals(new Storage.Statistics(3, 1, 100, 1, 2, 4025, 3), activity.getStorage().getStatistics(FREECELL));

        // Statistics kept without averages: the best time starts them as one sample.
        statistics.load(new Storage.Statistics(1, 0, 100, 1, 1, 0, 0));
        assertEquals("1:40", statistics.getAverageTime());
        statistics.setGameStartedFlag();
        statistics.win(play, 200);
        assertEquals("2:30", statistics.getAverageTime());
    }

    private static int countCards(GamePlay play) {
        // Counts the pack plus every pile.
        int count = play.getPack().getSize();
        for (Pile pile : play.getPiles())
            count += pile.getSize();
        return count;
    }

    @Test
    public void aGameLeftMidwayComesBackInANewActivity() throws InterruptedException {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        GamePlay play = play(first.get(), FREECELL, "Play");
        Pile from = play.getPileByLabel("C0"), cell = play.getPileByLabel("A3");
        // The top card of C0 goes to cell A3.
        play.moveCardAndSave(from, from.getSize() - 1, cell, true, play.new ResumeMoveAction(false));
        idleUntil(() -> cell.getSize() == 1);
        String table = play.getSnapshotV2();
        int moves = play.getMoves().getMoveCount();
        first.pause().stop().destroy();
        // The time is read after the activity is gone; the resumed game's time must be no smaller.
        long time = play.getTime();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first command now reads as the resume string instead of Play.
        GamePlay again = play(second, FREECELL, second.getString(R.string.command_resume_game));
        assertEquals(table, again.getSnapshotV2());
        assertEquals(moves, again.getMoves().getMoveCount());
        assertTrue(again.getTime() >= time);

        // Start new deals afresh and counts the started game as lost.
        assertTrue(again.doCommand(Command.START_NEW));
        idleUntil(() -> !again.isDealing());
        assertFalse(table.equals(again.getSnapshotV2()));
        // The game left midway counts as one loss when a new deal replaces it.
        assertEquals(1, second.getStorage().getStatistics(FREECELL).getLosses());
    }
}
