/*
 * Checks built-in game catalogue parsing, customization storage, search highlighting in game list
 * items and the saved tab order, all under Robolectric with the app's real resources. The first
 * test builds a binary group record in memory with the word and game helpers and feeds it to
 * GamesGroup. The other tests start MainActivity and work through its games, settings and current
 * page. Each test builds its own activity or stream, so no state passes from one test to the next.
 */
package com.telsafen.android.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsafen.android.custom.CustomGameInfo;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.settings.TextKey;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BuiltinGameListTest {
    /**
     * Base string resource id that parsed name indexes are offset from: a name index of n is
     * expected to resolve to getString(NAMES + n), as the assertions below use for indexes 0, 1
     * and 2.
     */
    private static final int NAMES = 2131099680;

    /**
     * Writes a 16-bit value low byte first. OutputStream.write keeps only the low eight bits of
     * its argument, so value >> 8 stores the high byte and anything above 0xFFFF is lost, which is
     * why game() splits the position into two calls.
     */
    private static void word(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write(value >> 8);
    }

    /**
     * Writes one game record in the order the parser reads it: a name index word, one packed byte,
     * a 32-bit position as two words, then the rule, demo and help sizes as words. For position
     * 70000 (0x11170) the bytes are 0x70 0x11, then 0x01 0x00.
     */
    private static void game(ByteArrayOutputStream out, int name, int packed, int position, int rules, int demo, int help) {
        word(out, name);
        out.write(packed);
        word(out, position);
        word(out, position >> 16);
        word(out, rules);
        word(out, demo);
        word(out, help);
    }

    @Test
    public void aGroupRecordGivesIdsByPositionAndSkipsPlaceholders() throws IOException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Group header: name index 1, then a count byte saying 3 records follow.
        word(out, 1);
        out.write(3);
        // The packed byte 0x59 is expected to unpack to type 1, probability 2, complexity 5 and
        // the carpet flag; 70000 needs the upper position word to come out right.
        game(out, 2, 0x59, 70000, 4, 5, 6);
        // An all-zero placeholder, which the group drops; it still uses up position 1, so the next
        // record gets id 0x302 and not 0x301.
        game(out, 0, 0, 0, 0, 0, 0);
        // Name index 0 with other fields set is kept, so a zero name alone does not make a record
        // a placeholder.
        game(out, 0, 0x02, 7, 1, 0, 2);
        // The last argument is the group index; it gives the high byte of each id, so the group is
        // 0x300 and each game is 0x300 plus its record position.
        GamesGroup group = new GamesGroup(resources, new ByteArrayInputStream(out.toByteArray()), 3);

        assertEquals(0x300, group.getId());
        assertEquals(resources.getString(NAMES + 1), group.getName());
        assertEquals(2, group.Games.length);
        // The order of Games is not assumed, so each game is picked out by its id.
        BuiltinGameInfo first = group.Games[0].getId() == 0x300 ? group.Games[0] : group.Games[1];
        BuiltinGameInfo third = group.Games[0].getId() == 0x302 ? group.Games[0] : group.Games[1];
        assertEquals(resources.getString(NAMES + 2), first.getName());
        assertEquals(1, first.Type);
        assertEquals(2, first.Probability);
        assertEquals(5, first.Complexity);
        assertEquals(70000, first.Position);
        assertEquals(4, first.RuleSize);
        assertEquals(5, first.DemoSize);
        assertEquals(6, first.HelpSize);
        assertTrue(first.isCarpetType());
        assertEquals(resources.getString(NAMES), third.getName());
        assertEquals(2, third.Type);
    }

    @Test
    public void customizationIsKeptInTheSettingsAndLookupsStayInTheGroup() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BuiltinGameInfo game = activity.games.getAllGames().get(0);
        // The customization is written through the games object and shows up in the settings as an
        // "id,value;" entry.
        activity.games.setCustomization(game, 2);
        assertEquals(game.getId() + ",2;", activity.settings.getCustomizationData());

        // A fresh list built from the same activity reads the customization back from the
        // settings, not from the earlier game object.
        BuiltinGameList list = new BuiltinGameList(activity);
        assertEquals(2, list.getGameById(game.getId()).getCustomization());
        // a group keeps only the high byte of an id, so an index past the group finds nothing
        assertNull(list.getGameById((game.getId() & 0xFF00) | 0xFF));
    }

    /**
     * Counts UnderlineSpan marks over the whole text of the TextView with the given id; the cast
     * fails if that text is not a Spanned.
     */
    private static int underlined(View view, int id) {
        Spanned text = (Spanned) ((TextView) view.findViewById(id)).getText();
        return text.getSpans(0, text.length(), UnderlineSpan.class).length;
    }

    @Test
    public void aSearchMarksEachHitInTheNameAndTheAuthorButNotInTheLabel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A minimal custom game whose name, Solo, holds two o's and whose author, Bob, holds one.
        GameInfo game = CustomGameInfo.Companion.load(activity, "<Solitaire Type=\"0\" Name=\"Solo\" Author=\"Bob\"><Rules Piles0=\"1\"/></Solitaire>".getBytes());
        RecyclerView.ViewHolder holder = GameListItem.Companion.createHolder(activity, (GameListItem.ClickListener) activity.getCurrentPage(), new FrameLayout(activity));
        // The last argument is the search text; update fills the holder's views and marks the
        // matches.
        new GameListItem(activity, game, null, null, "o").update(holder);
        // Two spans for the two o's in Solo and one for Bob's single o, so each match gets its own
        // mark rather than one mark per field.
        assertEquals(2, underlined(holder.itemView, R.id.GameItem_Title));
        assertEquals(1, underlined(holder.itemView, R.id.GameItem_Info));
    }

    @Test
    public void aSavedTabOrderShowsOnTheTabsFromTheStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved before Tabs is built, so the order applies from construction: the stored order
        // 1;0;2;3 puts page 1 first.
        activity.settings.set(TextKey.TABS_ORDER, "1;0;2;3");
        // the tab strip and pages of the four-tab page
        LinearLayout root = new LinearLayout(activity);
        // Tabs finds its views by id under root, so each tab needs a tab id plus an icon child and
        // a text child with the ids from TABS.
        for (Tabs.Ids ids : SelectPage250.Companion.getTABS()) {
            LinearLayout tab = new LinearLayout(activity);
            tab.setId(ids.getTabID());
            tab.addView(new ImageView(activity));
            tab.getChildAt(0).setId(ids.getIconID());
            tab.addView(new TextView(activity));
            tab.getChildAt(1).setId(ids.getTextID());
            root.addView(tab);
        }
        // One empty view per page, carrying the page's id so Tabs can find it.
        for (Tabs.Page page : SelectPage250.Companion.getTAB_PAGES()) {
            root.addView(new View(activity));
            root.getChildAt(root.getChildCount() - 1).setId(page.getPageId());
        }
        new Tabs(activity, root, SelectPage250.Companion.getTABS(), SelectPage250.Companion.getTAB_PAGES());
        TextView first = root.findViewById(SelectPage250.Companion.getTABS()[0].getTextID());
        // The first tab slot shows the title of page 1, the first entry in the saved order.
        assertEquals(activity.getString(SelectPage250.Companion.getTAB_PAGES()[1].getTitleId()), first.getText().toString());
    }
}
