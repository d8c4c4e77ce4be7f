/*
 * Robolectric tests of the home-screen shortcut widget. place creates a widget through
 * ShadowAppWidgetManager, runs FavShortcutConfigActivity with the configure intent and taps a game
 * row. The tests then check the widget's label, the game id stored in shared preferences, the
 * AUTO_START intent sent by a tap, and that MainActivity opens that game or, with no stored game,
 * the select list.
 */
package com.telsafen.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.SelectPage;
import com.telsafen.android.solitaires.GamePage;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/** The home-screen shortcut: placed with its configuration screen, then tapped. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager records created widgets and their views for this test instance.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Only rows already laid out as children are searched; returns null when no title matches.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.GameItem_Title)).getText()))
                return row;
        }
        return null;
    }

    /** Places a shortcut and picks the game on its configuration screen; gives the widget id. */
    private int place(String game) {
        int widgetId = widgets.createWidget(FavShortcutWidget.class, R.layout.shortcut);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure intent carries the new widget id, which the activity needs to store the
        // choice against.
        Activity config = Robolectric.buildActivity(FavShortcutConfigActivity.class, configure).setup().get();
        RecyclerView list = config.findViewById(R.id.SelectFavPage_List);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.GameItem_Title)).getText().toString());
        // Both games must appear among the rows on screen; the message lists the names found, for
        // a failure.
        assertTrue(names.toString(), names.contains("Baker's Dozen") && names.contains("Beleaguered Castle"));

        row(list, game).performClick();
        // Picking a row finishes the configuration with RESULT_OK, which lets the widget be
        // placed.
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        return widgetId;
    }

    private static GameActivity start(Intent intent) {
        GameActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theConfigurationScreenStoresThePickedGameAndTheWidgetShowsItsName() {
        int widgetId = place("Beleaguered Castle");
        assertEquals("Beleaguered Castle",
                ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.ShortcutLabel)).getText().toString());
        // The pick is stored under "widget_game_id" followed by the widget id; the default of -1
        // would mean nothing was stored.
        assertEquals(3342, context.getSharedPreferences("widget_pref", 0).getInt("widget_game_id" + widgetId, -1));
    }

    @Test
    public void aTapOnTheWidgetStartsTheAppOnItsGame() {
        int widgetId = place("Beleaguered Castle");
        // The tap fires the widget's pending intent, which the application shadow records as a
        // started activity.
        widgets.getViewFor(widgetId).findViewById(R.id.ShortcutLayout).performClick();
        Intent tap = shadowOf(context).getNextStartedActivity();
        assertNotNull(tap);
        assertEquals(GameActivity.AUTO_START, tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(widgetId, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        GameActivity activity = start(tap);
        assertTrue(activity.getCurrentPage() instanceof GamePage);
        // the title shows the game's name and time
        assertTrue(activity.getCurrentPage().getTitle().startsWith("Beleaguered Castle "));
    }

    @Test
    public void aWidgetWithoutAStoredGameStartsOnTheList() {
        // Widget id 77 was never configured, so there is no stored game for it and the app falls
        // back to the game list.
        Intent tap = new Intent(context, MainActivity.class).setAction(GameActivity.AUTO_START)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 77);
        assertTrue(start(tap).getCurrentPage() instanceof SelectPage);
    }
}
