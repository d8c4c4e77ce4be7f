package com.telsafen.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.telsafen.android.select.SelectMenuPage;
import com.telsafen.android.settings.IntKey;
import com.telsafen.android.ui.GameActivityPage;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private MainActivity activity;

    /** Runs the main looper while the demo thread works, until done or the time is up. */
    private boolean idleUntil(long ms, BooleanSupplier done) throws InterruptedException {
        for (long left = ms; left > 0 && !done.getAsBoolean(); left -= 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }

    /** The game menu's Demo item of the game at the fastest speed; the demo page it shows. */
    private Demo startDemo(int gameId, String file, String xml) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        if (file != null)
            try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
                out.write(xml.getBytes());
            }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSettings().set(IntKey.DEMO_SPEED, Demo.MIN_SPEED);
        activity.showGameElementMenu(gameId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getCurrentPage().doCommand(Command.DEMO, null);
        return (Demo) ((GamePage) activity.getCurrentPage()).getGame();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String cards(Pile pile) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pile.getSize(); i++)
            text.append(pile.get(i).getLetter());
        return text.toString();
    }

    @Test
    public void theKlondikeDemoPlaysPausesChangesSpeedAndStopsOnBack() throws Exception {
        Demo demo = startDemo(256, null, null);
        GameActivityPage page = activity.getCurrentPage();
        Toolbar toolbar = demo.getPage().getToolbar();
        assertEquals("Klondike", demo.getTitle());
        // the recorded deal, then its first move: the jack of clubs onto the queen of diamonds, the
        // seven of spades under it turned up
        assertTrue(idleUntil(10000, () -> demo.piles[8].getSize() == 5 && demo.piles[9].getLastCard().isOpened()));
        assertEquals("uvrLx", cards(demo.piles[8]));
        assertTrue(keepsScreenOn());

        page.doCommand(Command.DEMO_PAUSE, null);
        assertTrue(demo.isPause());
        assertFalse(keepsScreenOn());
        assertTrue(Arrays.asList(toolbar.getButtons()).contains(Command.DEMO_RESUME));
        String table = demo.getSnapshotV2();
        idleUntil(2500, () -> false);
        assertEquals(table, demo.getSnapshotV2());

        page.doCommand(Command.DEMO_SLOWLY, null);
        assertEquals(2, activity.getSettings().get(IntKey.DEMO_SPEED));
        page.doCommand(Command.DEMO_FAST, null);
        assertEquals(1, demo.getSpeed());
        assertFalse(toolbar.isEnabled(Command.DEMO_FAST));
        assertTrue(toolbar.isEnabled(Command.DEMO_SLOWLY));

        page.doCommand(Command.DEMO_RESUME, null);
        assertTrue(keepsScreenOn());
        assertTrue(Arrays.asList(toolbar.getButtons()).contains(Command.DEMO_PAUSE));
        // the next move: the six of diamonds onto the seven of spades
        assertTrue(idleUntil(10000, () -> !table.equals(demo.getSnapshotV2())));
        assertEquals('F', demo.piles[9].getLastCard().getLetter());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.getCurrentPage() instanceof SelectMenuPage);
        assertNull(demo.getDemoThread());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void aCustomGameDemoV2PlaysItsStepsToTheEnd() throws Exception {
        // a snapshot, then a move to a foundation, a card turned up, a card from the pack, moves
        String steps = "A0:,B0:abcdefghijkl,B1:nopqrstuvwxy,B2:ABCDEFGHIJKL,B3:NOPQRSTUVWX,C0:-mY,C1:z,C2:M,C3:,P:Z;"
                + "~1:C0:B3;#C0;~1:P:A0;~1:A0:B3;~1:C0:B0;~1:C1:B1;~1:C2:B2";
        Demo demo = startDemo(0x40000001, "endgame.xml", "<Solitaire Type=\"0\" Name=\"Endgame\">"
                + "<Rules PackX=\"0\" PackOpen=\"1\" Groups=\"3\" Kind0=\"3\" Kind1=\"1\" Piles1=\"4\" Kind2=\"0\" Piles2=\"4\""
                + " Add2=\"2\" Remove2=\"2\" Suit2=\"2\" Empty2=\"13\"/><DemoV2>" + steps + "</DemoV2></Solitaire>");
        assertEquals("Endgame", demo.getTitle());
        // the demo thread ends and "Demo completed" turns the Pause button off
        assertTrue(idleUntil(20000, () -> demo.getDemoThread() == null && !demo.getPage().getToolbar().isEnabled(Command.DEMO_PAUSE)));
        for (int i = 1; i <= 4; i++)
            assertEquals(13, demo.piles[i].getSize());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void aRecordedDemoReadsCountsRedealsOfNoCardsAndStopsAtAMoveItCannotMake() throws Exception {
        // Four piles dealt three cards each, face up: 5s 9s 8h | 2s 3s 9c | 4s 6s 10d | 7s Js Qh. The
        // group holding no piles names no group index. Then: a move of one card stored as 0, a
        // redeal of no cards, a move of two cards stored as 2 (custom games store the count), the
        // queen of hearts onto the nine of spades, which is refused.
        String demoHex = "149e020d9106a872fc04828c35149351559761a6dc7618a39259a7a29aecb71cb3d35db7e7aefd08300184c000";
        Demo demo = startDemo(0x40000001, "record.xml", "<Solitaire Type=\"0\" Name=\"Recorded\">"
                + "<Rules Redeals=\"1\" Groups=\"2\" Piles0=\"0\" Kind1=\"0\" Piles1=\"4\" DealUp1=\"3\" Add1=\"2\" Remove1=\"2\"/>"
                + "<Demo>" + demoHex + "</Demo></Solitaire>");
        assertTrue(idleUntil(15000, () -> demo.getDemoThread() == null));
        assertEquals("ei", cards(demo.piles[0]));
        assertEquals("bc", cards(demo.piles[1]));
        assertEquals("dfJvU", cards(demo.piles[2]));
        assertEquals("gkY", cards(demo.piles[3]));
    }
}
