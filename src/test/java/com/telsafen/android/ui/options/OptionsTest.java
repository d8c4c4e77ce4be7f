/*
 * Robolectric tests of the options pages, plus the static helpers that the other option tests
 * import. start builds MainActivity and drains the main looper; tapRow clicks the row of the shown
 * list page whose title matches; choose and tap search the latest dialog's view tree, depth first,
 * for a TextView with the given text and click it. Each helper ends by idling, so posted work has
 * run before the caller asserts. The tests check how options change the game page, the select
 * list, theme colours, the locale, the card faces and the order of suits on the foundations.
 */
package com.telsafen.android.ui.options;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsafen.android.cards.CardData;
import com.telsafen.android.cards.CardDataImages;
import com.telsafen.android.cards.TextCardValueData;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.settings.EnumKey;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.solitaires.GamePage;
import com.telsafen.android.solitaires.GamePlay;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

    static MainActivity start() {
        // setup() runs the activity through create, start and resume; the idle that follows runs
        // posted messages so that the first page is in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the shown options page with this title. */
    static void tapRow(GameActivity activity, String title) {
        // Every adapter item is cast to OptionsItem, and titles must match exactly; the first
        // matching row wins.
        ListView list = activity.getCurrentPage().getPageView().findViewById(R.id.ListPage_List);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((OptionsItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // A null view is passed, and position and id are both the row index.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        fail("no row " + title);
    }

    /** Taps the text in the dialog shown last. */
    static void choose(String text) {
        // Only the dialog shown last is searched, so a dialog opened earlier and still showing is
        // not reached.
        if (!tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text))
            fail("no choice " + text);
        idle();
    }

    static boolean tap(View view, String text) {
        // performClick returns false when no click listener is set, so a matching TextView that
        // cannot be clicked lets the search go on to later siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static GamePage startKlondike(MainActivity activity) {
        // Game 256 is the one whose title the toolbar test expects to be "Klondike"; the page
        // shown after idling is cast to GamePage.
        activity.startGame(activity.games.getGameById(256), true, true);
        idle();
        return (GamePage) activity.getCurrentPage();
    }

    @Test
    public void toolbarOptionsMoveTheToolbarAndChangeTheGamePage() {
        MainActivity activity = start();
        // The OPTIONS command opens the options page from the page shown at start.
        activity.getCurrentPage().doCommand(Command.OPTIONS, null);
        tapRow(activity, "Toolbar");
        tapRow(activity, "Hide the timer");
        tapRow(activity, "Combine game and moves menus");
        tapRow(activity, "Portrait toolbar");
        choose("Top");
        // Two steps back leave the Toolbar sub-page and then the options page.
        activity.pageBack();
        activity.pageBack();

        GamePage page = startKlondike(activity);
        View toolbar = page.getToolbar();
        assertEquals("Klondike", ((TextView) page.getPageView().findViewById(R.id.PageTitle_Text)).getText().toString());
        // Index 0 in the parent places the toolbar above the table, which is the "Top" choice.
        assertEquals(0, ((ViewGroup) toolbar.getParent()).indexOfChild(toolbar));
        List<Command> buttons = Arrays.asList(page.getToolbar().getButtons());
        // With the game and moves menus combined, no separate MOVE_MENU button is left, while UNDO
        // stays.
        assertFalse(buttons.contains(Command.MOVE_MENU));
        assertTrue(buttons.contains(Command.UNDO));

        // in landscape at the right, standing, without the title
        activity.getSettings().set(EnumKey.LANDSCAPE_TOOLBAR, 1);
        activity.getSettings().set(Flag.HIDE_TITLE_IN_LANDSCAPE, true);
        // The qualifier change only affects layouts built after it, so a fresh activity and game
        // page are started.
        RuntimeEnvironment.setQualifiers("+land");
        page = startKlondike(start());
        toolbar = page.getToolbar();
        LinearLayout layout = (LinearLayout) toolbar.getParent();
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        assertEquals(1, layout.indexOfChild(toolbar));
        // A toolbar that is taller than it is wide stands at the side of a horizontal layout.
        assertTrue(toolbar.getHeight() > toolbar.getWidth());
        assertEquals(View.GONE, page.getPageView().findViewById(R.id.PageTitle_Title).getVisibility());
    }

    @Test
    public void theGameSelectionOptionStartsAGameFromTheList() {
        MainActivity activity = start();
        activity.showOptionsPage();
        tapRow(activity, "Game selection");
        tapRow(activity, "Tap on a game");
        choose("Starts the game");
        activity.pageBack();
        activity.pageBack();

        ListView list = activity.findViewById(R.id.SelectPage_List);
        // There is no break, so every row whose id is 256 gets clicked, with 256 passed as the
        // item id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((GameInfo) list.getAdapter().getItem(i)).getId() == 256)
                list.performItemClick(null, i, 256);
        idle();
        assertTrue(activity.getCurrentPage() instanceof GamePage);
    }

    @Test
    public void darkThemeRethemesThePagesAndLanguageRestartsInIt() {
        MainActivity activity = start();
        activity.showOptionsPage();
        View options = activity.getCurrentPage().getPageView();
        // The options page's view is held, so the colour read after the tap shows whether this
        // same view was recoloured in place.
        int light = ((ColorDrawable) options.getBackground()).getColor();
        tapRow(activity, "Dark theme");
        assertTrue(activity.getUiTheme().isDarkTheme());
        int dark = ((ColorDrawable) options.getBackground()).getColor();
        assertTrue(dark != light);
        // The new background must equal the theme's own background colour, and not just some other
        // colour.
        assertEquals(dark, activity.getUiTheme().getBackgroundColor());

        // The language choice changes the default locale for the whole JVM, so the finally block
        // puts it back for later tests.
        Locale system = Locale.getDefault();
        try {
            tapRow(activity, "Language");
            choose("Deutsch");
            // Choosing a language restarts the app: a new MainActivity intent is started and the
            // current activity finishes.
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // The activity rebuilt from the restart intent must show German strings and keep the
            // dark theme.
            MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals("Optionen", restarted.getString(R.string.command_options));
            assertTrue(restarted.getUiTheme().isDarkTheme());
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void rankSizeAndSuitOrderShowOnTheCards() throws InterruptedException {
        MainActivity activity = start();
        activity.showOptionsPage();
        CardDataImages cards = new CardDataImages(new CardData(activity, false));
        cards.update();
        // The face is kept so that a redraw after the size change can be compared with it.
        Bitmap face = cards.getFace(1, 0, false);
        // unset, the row and the dialog show the size the cards are drawn with
        String drawn = String.valueOf(TextCardValueData.getDefaultFontSize(activity));
        ListView list = activity.getCurrentPage().getPageView().findViewById(R.id.ListPage_List);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((OptionsItem) list.getAdapter().getItem(i)).getTitle().equals("Rank font size"))
                assertEquals("= " + drawn, ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.OptionsItem_Number)).getText().toString());
        tapRow(activity, "Rank font size");
        assertEquals(drawn, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.RankSize_Text)).getText().toString());
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.RankSize_SeekBar);
        // The seek bar listener is called directly with progress 0 as a user change; dismissing
        // the dialog then stores the size, which the assert below expects to be 15.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(15, activity.getSettings().getCardRankSize());
        cards.update();
        // sameAs being false shows that update redrew the face with the new rank size.
        assertFalse(face.sameAs(cards.getFace(1, 0, false)));

        tapRow(activity, "Suit order on the foundations");
        ShadowDialog.getLatestDialog().findViewById(R.id.SuitOrder0).performClick();
        // SuitOrder0 and then SuitOrder3 are clicked; the foundation order asserted below is their
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.SuitOrder3).performClick();
        idle();
        GamePlay play = activity.games.getGameById(3342).createGamePlay(activity, -1);
        activity.showPage(play.page, true);
        play.start(true);
        // At most 400 rounds, each sleeping 5 ms in real time and advancing the looper 20 ms,
        // until the deal is over and pile A3 has a card.
        for (int i = 0; i < 400 && (play.isDealing() || play.getPileByLabel("A3").getSize() == 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        int[] suits = new int[4];
        for (int i = 0; i < 4; i++)
            suits[i] = play.getPileByLabel("A" + i).get(0).getSuit();
        // The first card on each of A0 to A3 must carry the suits in the order set by the two
        // clicks.
        assertArrayEquals(new int[] {3, 0, 1, 2}, suits);
    }
}
