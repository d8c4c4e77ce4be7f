/*
 * Checks Settings against the default SharedPreferences it wraps. It covers the defaults, typed
 * keys that read and write the same entries as the older string keys, and per-game values kept
 * apart. Values written straight to the preferences are read through Settings, and values set
 * through Settings are read from the preferences or from a new Settings, so changes made on either
 * side are seen on the other.
 */
package com.telsafen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    private SharedPreferences preferences;
    private Settings settings;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the preferences start empty and the
        // defaults asserted below hold.
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings = new Settings(context);
    }

    @Test
    public void defaultsAndSharedKeysOfTheOlderSettings() {
        assertTrue(settings.get(Flag.BACKUP_STATISTICS));
        assertFalse(settings.get(Flag.HIDE_TIMER));
        // 54 is the packed default suit order; SuitOrderTest shows its text.
        assertEquals(54, settings.getSuitOrder().getValue());
        assertEquals(0, settings.getLastBackupTime());

        // values written under the older string keys are seen through the typed keys, and back
        preferences.edit().putBoolean("HIDE_TIMER", true).putInt("NORMAL_VALUE_FONT", 24)
                .putLong("LAST_BACKUP_DATE", 77L).putString("CUSTOMIZATION", "773,2;").apply();
        assertTrue(settings.get(Flag.HIDE_TIMER));
        // The older key NORMAL_VALUE_FONT backs the card rank size.
        assertEquals(24, settings.getCardRankSize());
        assertEquals(77L, settings.getLastBackupTime());
        assertEquals("773,2;", settings.getCustomizationData());

        settings.set(Flag.BACKUP_STATISTICS, false);
        settings.set(IntKey.DEMO_SPEED, 7);
        settings.set(TextKey.LANGUAGE, "pt_BR");
        // A typed set writes the older key at once, so the raw preference no longer returns its
        // default of true.
        assertFalse(preferences.getBoolean("BACKUP_STATISTICS", true));
        // A new Settings instance reads the value back from storage, not from the instance that
        // wrote it.
        assertEquals(7, new Settings(context).get(IntKey.DEMO_SPEED));
        assertEquals("pt_BR", new Settings(context).get(TextKey.LANGUAGE));
        // Setting a text key to null makes it read back as null.
        settings.set(TextKey.LANGUAGE, null);
        assertNull(settings.get(TextKey.LANGUAGE));

        // a value stored with another type reads as the default
        preferences.edit().putString("GAME_ITEM_CLICK", "1").apply();
        assertEquals(0, settings.get(EnumKey.GAME_ITEM_CLICK));
    }

    @Test
    public void perGameValuesKeepTheOtherGames() {
        // without its own mode a game follows the older global autoplay value
        assertEquals(Settings.Autoplay.ON, settings.getAutoplay(256));
        // With no per-game mode set, the older global value 2 is read, and it maps to COLLECT_ALL
        // for game 256.
        preferences.edit().putInt("AUTOPLAY1_2", 2).apply();
        assertEquals(Settings.Autoplay.COLLECT_ALL, settings.getAutoplay(256));

        // Once set, per-game modes take over from the global value, and each game keeps its own.
        settings.setAutoplay(256, Settings.Autoplay.OFF);
        settings.setAutoplay(513, Settings.Autoplay.ON);
        assertEquals(Settings.Autoplay.OFF, settings.getAutoplay(256));
        assertEquals(Settings.Autoplay.ON, settings.getAutoplay(513));

        assertNull(settings.getLastGameMode(256));
        // All modes sit in one text entry of "id,mode;" pairs. The second set for 256 replaces its
        // pair rather than adding one, so the text holds one pair per game and 256 stays ahead of
        // 3330.
        settings.setLastGameMode(256, 0);
        settings.setLastGameMode(3330, 1);
        settings.setLastGameMode(256, 1);
        assertEquals(Integer.valueOf(1), settings.getLastGameMode(256));
        assertEquals(Integer.valueOf(1), settings.getLastGameMode(3330));
        assertEquals("256,1;3330,1;", settings.get(TextKey.LAST_GAME_MODE));
    }
}
