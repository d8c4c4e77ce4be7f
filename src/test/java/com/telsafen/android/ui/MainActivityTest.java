/*
 * Launches MainActivity under Robolectric and checks what it shows. One test writes a custom game
 * file and starts from the launcher intent. It compares the select list with the default favorites
 * plus that game, then checks the menu dialog's items. Another opens a game's menu page with a
 * saved state and checks its list after a puzzle number is chosen. The public texts helper is
 * shared with other tests.
 */
package com.telsafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.select.SelectMenuPage;
import com.telsafen.android.select.SelectPage;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Walks the view tree depth first and appends the text of each TextView in order, so callers
     * can compare whole menus as lists.
     */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void theLauncherStartsOnTheListOfTheFavoriteAndCustomGamesWithItsMenu() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Written to the app's private files before the activity starts, adding a custom game
        // named "My patience".
        try (FileOutputStream out = context.openFileOutput("patience.xml", Context.MODE_PRIVATE)) {
            out.write("<Solitaire Type=\"0\" Name=\"My patience\"><Rules Piles=\"1\"/></Solitaire>".getBytes());
        }
        // The manifest's launcher entry must resolve to MainActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentPage() instanceof SelectPage);

        // without previews the list shows every favorite the game list knows, by name
        List<String> names = new ArrayList<>();
        // Favorite ids the game list does not know give null and are skipped; the custom game is
        // added after.
        for (int id : activity.getDefaultFavoritesIds()) {
            GameInfo game = activity.games.getGameById(id);
            if (game != null)
                names.add(game.getName());
        }
        assertTrue(names.size() > 0);
        names.add("My patience");
        ListView list = activity.findViewById(R.id.SelectPage_List);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Without previews the list is used and the grid hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.SelectPage_Grid).getVisibility());
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            listed.add(((GameInfo) list.getAdapter().getItem(i)).getName());
        // Order is not checked; equal sets and equal sizes mean each expected name appears with
        // the same count of entries.
        assertEquals(new HashSet<>(names), new HashSet<>(listed));
        assertEquals(names.size(), listed.size());
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // Only row views the ListView has made are walked, so each shown text must be a listed
        // name and at least one must exist.
        assertTrue(listed.containsAll(shown) && shown.size() > 0);

        activity.findViewById(R.id.SelectPage_MenuButton).performClick();
        // The menu button opens a dialog whose items must be exactly these four strings in this
        // order.
        assertNotNull(ShadowDialog.getLatestDialog());
        List<String> menu = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), menu);
        assertEquals(List.of(context.getString(R.string.command_options),
                context.getString(R.string.command_show_game_preview), context.getString(R.string.command_about),
                context.getString(R.string.command_remove_ads)), menu);
    }

    @Test
    public void theGameMenuTellsItsListsWhenThePuzzleModeDropsARow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With this flag set and a saved classic state (-1) for game 513, the game's menu page is
        // opened.
        activity.settings.set(Flag.ALWAYS_START_ITEM, true);
        activity.getStorage().storeStateV2(513, -1, new Storage.StateV2("", 0, 0));
        activity.showGameElementMenu(513);
        shadowOf(Looper.getMainLooper()).idle();
        SelectMenuPage menu = (SelectMenuPage) activity.getCurrentPage();
        ListView list = activity.findViewById(R.id.SelectMenu_Portrait);
        // Rows are counted before puzzle 0 is chosen and must drop by one after, so the page has
        // to tell the list it changed.
        int rows = list.getCount();
        menu.onPuzzleNumberSelected(0);
        assertEquals(rows - 1, list.getCount());
    }
}
