/*
 * Checks the rules dialog for two built-in games and one custom game, and the About page. Rules
 * text is read as a Spanned so its bold headings and bullet spans can be checked: the game's
 * purpose, then a bold "Layout" heading with bullet items, then "Moves". The custom game comes
 * from an XML file written before the activity starts. Its rules must carry its own purpose once,
 * its comment and its piles. The About test reads each TextView on the page for vendor details and
 * clicks each store banner to check the link it opens.
 */
package com.telsafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsafen.android.select.GameInfo;
import com.telsafen.android.solitaires.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesAndAboutTest {

    /**
     * Keeps the TextView objects, not their strings, so callers can read spans and view ids.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView)
            out.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * The dialog's first TextView is the title, which must equal the game's name; the second holds
     * the rules, returned as CharSequence so spans survive.
     */
    private static CharSequence rulesShown(MainActivity activity, GameInfo info) {
        activity.showRules(info);
        List<TextView> views = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        assertEquals(info.getName(), views.get(0).getText().toString());
        return views.get(1).getText();
    }

    @Test
    public void rulesOfBuiltinAndCustomGamesShowTheirOwnSections() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The comment and piles setting are later found in the rules as "Kings first" and "3 free
        // cells".
        try (FileOutputStream out = context.openFileOutput("patience.xml", Context.MODE_PRIVATE)) {
            out.write(("<Solitaire Type=\"0\" Name=\"My patience\"><Comment>Kings first</Comment>"
                    + "<Rules Piles0=\"3\" Kind0=\"2\"/></Solitaire>").getBytes());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // type 0 and type 1: the purpose, then bold section titles with a bullet line per item
        List<String> built = new ArrayList<>();
        // Two built-in games, each checked the same way; spans are searched over the whole text.
        for (int id : new int[] {256, 2320}) {
            GameInfo info = activity.games.getGameById(id);
            Spanned text = (Spanned) rulesShown(activity, info);
            String purpose = info.getPurpose(activity);
            // The purpose, a blank line, then "Layout" as the first heading.
            assertTrue(text.toString().startsWith(purpose + "\n\nLayout\n"));
            StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
            // The first two bold spans found must cover exactly "Layout" and "Moves".
            assertEquals(Typeface.BOLD, bold[0].getStyle());
            assertEquals("Layout", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
            assertEquals("Moves", text.subSequence(text.getSpanStart(bold[1]), text.getSpanEnd(bold[1])).toString());
            BulletSpan[] items = text.getSpans(0, text.length(), BulletSpan.class);
            assertTrue(items.length >= 2);
            // The first bullet starts after the Layout heading ends, so items sit under a heading.
            assertTrue(text.getSpanStart(items[0]) > text.getSpanEnd(bold[0]));
            built.add(text.toString());
        }
        // The two games' texts differ, so each shows its own rules.
        assertNotEquals(built.get(0), built.get(1));

        // a custom game: its own purpose, comment and piles, the purpose once
        GameInfo custom = activity.customGames.getGames().get(0);
        String text = rulesShown(activity, custom).toString();
        String purpose = custom.getPurpose(activity);
        assertEquals(0, text.indexOf(purpose));
        // Found at index 0 and nowhere after, so the purpose is not repeated.
        assertEquals(-1, text.indexOf(purpose, 1));
        assertTrue(text.contains("Kings first"));
        assertTrue(text.contains("3 free cells"));
    }

    @Test
    public void theAboutPageShowsTheVendorAndEachBannerOpensItsOwnLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ABOUT command on the select page brings up AboutPage once the looper runs.
        activity.getCurrentPage().doCommand(Command.ABOUT, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentPage() instanceof AboutPage);

        List<TextView> views = new ArrayList<>();
        texts(activity.getCurrentPage().getPageView(), views);
        StringBuilder all = new StringBuilder();
        for (TextView view : views)
            all.append(view.getText()).append('\n');
        // Each vendor detail must appear in some TextView; the string doubles as the failure
        // message so a miss names it.
        for (String vendor : new String[] {activity.getDeveloper(), activity.getHomePage(), activity.getSupportEMail(),
                "https://developer.example/privacy.html", activity.getAppName()})
            assertTrue(vendor, all.toString().contains(vendor));

        // each store banner's title names the app its link opens
        int opened = 0;
        for (TextView view : views) {
            String title = view.getText().toString();
            // Banners are rows whose title view has the GameItem_Title id; titles starting with
            // "Rate" are skipped.
            if (view.getId() != com.telsafen.android.fav_solitaires.R.id.GameItem_Title || title.startsWith("Rate"))
                continue;
            ((View) view.getParent().getParent()).performClick();
            String url = shadowOf(activity).getNextStartedActivity().getDataString();
            // A title starting with "250" expects a link ending ".solitaires"; any other title
            // expects its own text in lower case after the dot.
            String app = title.startsWith("250") ? "solitaires" : title.toLowerCase();
            assertTrue(title + " opens " + url, url.endsWith("." + app));
            opened++;
        }
        // Exactly 6 banners must be found and opened.
        assertEquals(6, opened);
    }
}
