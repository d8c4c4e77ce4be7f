package com.telsafen.android.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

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
    private static final int NAMES = 2131099680;

    private static void word(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write(value >> 8);
    }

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
        word(out, 1);
        out.write(3);
        game(out, 2, 0x59, 70000, 4, 5, 6);
        game(out, 0, 0, 0, 0, 0, 0);
        game(out, 0, 0x02, 7, 1, 0, 2);
        GamesGroup group = new GamesGroup(resources, new ByteArrayInputStream(out.toByteArray()), 3);

        assertEquals(0x300, group.getId());
        assertEquals(resources.getString(NAMES + 1), group.getName());
        assertEquals(2, group.Game.length);
        BuiltinGameInfo first = group.Game[0].getId() == 0x300 ? group.Game[0] : group.Game[1];
        BuiltinGameInfo third = group.Game[0].getId() == 0x302 ? group.Game[0] : group.Game[1];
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
        activity.games.setCustomization(game, 2);
        assertEquals(game.getId() + ",2;", activity.settings.getCustomizationData());

        BuiltinGameList list = new BuiltinGameList(activity);
        assertEquals(2, list.getGameById(game.getId()).getCustomization());
        // a group keeps only the high byte of an id, so an index past the group finds nothing
        assertNull(list.getGameById((game.getId() & 0xFF00) | 0xFF));
    }
}
