/*
 * Exercises FavoriteSelectActivity under Robolectric, with a stub bound in place of ReportService
 * that records what the activity and the PlayActivity it starts report. The stub writes to the
 * shared reported field. The Play test reads that field after the deal and again after
 * PlayActivity's result comes back. Rows are found by adapter item id and tapped to raise a popup
 * menu, whose item texts MainActivityTest.texts gathers. A last test checks the order of two
 * GamesGroupElement objects built from byte streams and a stubbed Resources.
 */
package com.telsafen.android.solitaires.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.report.IServiceInterface;
import com.telsafen.android.report.ReportService;
import com.telsafen.android.solitaires.Game;
import com.telsafen.android.solitaires.Pile;
import com.telsafen.android.solitaires.PlayActivity;
import com.telsafen.android.ui.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSelectActivityTest {
    /**
     * Last report the stub received: it starts empty, startGame and startDemo store a prefixed
     * title, and startSelection sets it to null, so null proves the selection was reported.
     */
    private String reported = "";

    /** The old launcher's Play opens PlayActivity, which deals the game and reports it to the report service. */
    @Test
    public void playDealsTheChosenGame() throws InterruptedException {
        FavoriteSelectActivity select = startWithReportService();
        // The game's popup menu: Play, Demo, Rules.
        openRowMenu(select, 0x100).getChildAt(0).performClick();

        // Play starts PlayActivity for a result; the same intent builds the activity here and
        // carries the result back at the end.
        Intent intent = shadowOf(select).getNextStartedActivityForResult().intent;
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        Game game = play.mView.getGame();
        int onTable = 0;
        // The deal is not complete when setup returns, so this waits at most 300 rounds, each
        // sleeping 10 ms of real time and advancing the main looper 50 ms, until the piles hold 28
        // cards and the pack 24, 52 in all.
        for (int i = 0; i < 300 && (onTable < 28 || game.getPack().getSize() != 24); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Reset each round so the piles are recounted rather than added to the previous total.
            onTable = 0;
            for (Pile pile : game.getPiles())
                onTable += pile.getSize();
        }
        assertEquals("Klondike", game.getGameInfo().getName());
        assertEquals(28, onTable);
        assertEquals(24, game.getPack().getSize());
        // PlayActivity's startGame call reached the stub with the game's title.
        assertEquals("Game: Klondike", reported);

        // A cancelled result from PlayActivity makes the activity report the selection again,
        // which the stub records as null.
        shadowOf(select).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertNull(reported);
    }

    /** Only a game with demo data (Klondike) offers Demo in its row menu; FreeCell has none. */
    @Test
    public void onlyAGameWithADemoOffersDemo() {
        FavoriteSelectActivity select = startWithReportService();
        // The ids are adapter item ids of game rows; menu texts come back in layout order.
        assertEquals("[Play, Rules]", menuTexts(openRowMenu(select, 0x201)));
        assertEquals("[Play, Demo, Rules]", menuTexts(openRowMenu(select, 0x100)));
    }

    private FavoriteSelectActivity startWithReportService() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to ReportService now connects to this stub; it is registered before the activity
        // is built so a bind made during setup finds it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReportService.class), new IServiceInterface.Stub() {
            @Override public void Start(int pid) {}
            @Override public void Stop() {}
            @Override public void startGame(String title) { reported = "Game: " + title; }
            @Override public void startDemo(String title) { reported = "Demo: " + title; }
            @Override public void startSelection() { reported = null; }
        });
        return Robolectric.buildActivity(FavoriteSelectActivity.class).setup().get();
    }

    /** Taps the row of the game with this id and returns the popup menu's item list. */
    private static ViewGroup openRowMenu(FavoriteSelectActivity select, int id) {
        ListView list = select.findViewById(R.id.ListPage_List);
        int row = 0;
        // Scans positions from 0 until a row's item id equals the game id, so the id must be in
        // the list.
        while (list.getItemIdAtPosition(row) != id)
            row++;
        // The click carries no row view, only position and id; the activity answers with an alert
        // dialog whose content view holds the menu items.
        list.performItemClick(null, row, id);
        return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static String menuTexts(ViewGroup items) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        MainActivityTest.texts(items, texts);
        return texts.toString();
    }

    @Test
    public void aNameThatIsThePrefixOfA10xNameSortsFirst() throws java.io.IOException {
        // getString gives "Tower 10x10" for id 2131099680 and "Tower" for any other id, so the
        // names differ only by the " 10x10" suffix.
        Resources names = new Resources(RuntimeEnvironment.getApplication().getAssets(), null, null) {
            @Override public String getString(int id) { return id == 2131099680 ? "Tower 10x10" : "Tower"; }
        };
        GamesGroupElement ten = new GamesGroupElement(names, new ByteArrayInputStream(new byte[13]), 1);
        GamesGroupElement tower = new GamesGroupElement(names, new ByteArrayInputStream(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}), 2);
        // Both directions are checked, so the order holds whichever element compareTo is called
        // on; ten must come after tower.
        assertTrue(ten.compareTo(tower) > 0);
        assertTrue(tower.compareTo(ten) < 0);
    }
}
