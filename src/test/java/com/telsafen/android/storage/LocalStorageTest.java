/*
 * Checks LocalStorage, a Storage kept in an SQLite database of the Robolectric application, for
 * statistics, saved game states, solved puzzle ranges and the current puzzle. Robolectric gives
 * each test a fresh application, so each test starts with nothing stored. One test first writes an
 * old-format database file and checks that its statistics are read back.
 */
package com.telsafen.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own storage object.
     */
    private final Storage storage = new LocalStorage(RuntimeEnvironment.getApplication());

    @Test
    public void statisticsAreKeptPerGameAndCleared() {
        // The assertions show getTotal adds the first two values: 3 + 2 = 5 here, 4 + 0 = 4 for
        // game 2.
        Storage.Statistics first = new Storage.Statistics(3, 2, 75, 0, 2, 300, 3);
        storage.storeStatistics(1, first);
        storage.storeStatistics(2, new Storage.Statistics(1, 0, 0, 1, 1, 0, 0));
        // Storing again for the same game replaces the record: game 2 totals 4, not 5.
        storage.storeStatistics(2, new Storage.Statistics(4, 0, 0, 4, 4, 0, 0));

        assertEquals(first, storage.getStatistics(1));
        assertEquals(5, storage.getStatistics(1).getTotal());
        assertEquals(4, storage.getStatistics(2).getTotal());
        // A game never stored gives default Statistics, not null.
        assertEquals(new Storage.Statistics(), storage.getStatistics(3));

        // Clearing is per game: game 2 keeps its 4 wins.
        storage.clearStatistics(1);
        assertEquals(0, storage.getStatistics(1).getTotal());
        assertEquals(4, storage.getStatistics(2).getWins());
    }

    @Test
    public void theStatisticsOfAVersion3FileAreKept() {
        // Written and closed before this test's first storage call; the row for game 256 is
        // expected back as 3, 1, 95, 2, 2 with 0 in the last two places.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("games.db", 0, null);
        db.execSQL("CREATE TABLE games_v3 (id INTEGER PRIMARY KEY, game_id INTEGER, wins INTEGER, losses INTEGER, best_time INTEGER,"
                + " series INTEGER, best_series INTEGER, is_stored INTEGER, stored_version INTEGER, stored TEXT)");
        db.execSQL("INSERT INTO games_v3 VALUES (1, 256, 3, 1, 95, 2, 2, 0, 1, NULL)");
        // Version 3 tells the storage, when it opens the file, that it holds the old schema.
        db.setVersion(3);
        db.close();
        assertEquals(new Storage.Statistics(3, 1, 95, 2, 2, 0, 0), storage.getStatistics(256));
    }

    @Test
    public void savedGamesAreKeptPerGameAndPuzzleNumber() {
        // States are keyed by game id and puzzle number, with -1 for the classic deal.
        Storage.StateV2 classic = new Storage.StateV2("A:1,B:-2;~1:A:B", 1, 5000L);
        storage.storeStateV2(7, -1, classic);
        storage.storeStateV2(7, 12, new Storage.StateV2("old", 0, 0L));
        storage.storeStateV2(7, 12, new Storage.StateV2("new", 3, 9000L));

        assertTrue(storage.hasStoreStateV2(7, -1));
        assertFalse(storage.hasStoreStateV2(8, -1));
        // Same game, other puzzle number: both parts of the key must match.
        assertFalse(storage.hasStoreStateV2(7, 11));
        assertEquals(classic, storage.loadStateV2(7, -1));
        assertEquals(new Storage.StateV2("new", 3, 9000L), storage.loadStateV2(7, 12));

        storage.deleteStateV2(7, -1);
        assertFalse(storage.hasStoreStateV2(7, -1));
        // Loading a deleted state gives null, and deleting one key leaves game 7 puzzle 12 in
        // place.
        assertNull(storage.loadStateV2(7, -1));
        assertTrue(storage.hasStoreStateV2(7, 12));
    }

    @Test
    public void solvedPuzzlesMergeIntoRanges() {
        // Numbers arrive out of order and 4 twice; ranges come back sorted, and getCount is second
        // - first + 1, so 3-5 counts 3.
        for (int number : new int[] {9, 5, 3, 0, 4, 8, 4, 7})
            storage.addSolvedPuzzle(1, number);
        storage.addSolvedPuzzle(2, 6);

        // 3, 4, 5 join; 7 bridges 8 and 9; the second 4 changes nothing
        Storage.Range[] solved = storage.getSolvedPuzzles(1);
        assertEquals("0-0 3-5 7-9", text(solved));
        assertEquals(3, solved[1].getCount());
        // 6 fills the gap between 3-5 and 7-9, merging them into 3-9, which counts 9 - 3 + 1 = 7.
        storage.addSolvedPuzzle(1, 6);
        assertEquals("0-0 3-9", text(storage.getSolvedPuzzles(1)));
        assertEquals(7, storage.getSolvedPuzzles(1)[1].getCount());
        assertEquals("6-6", text(storage.getSolvedPuzzles(2)));
        // Each game's puzzles are separate; a game with none gives an empty array, not null.
        assertEquals(0, storage.getSolvedPuzzles(3).length);

        // -1 means no current puzzle; a later set replaces an earlier one, and setting -1 returns
        // to the unset answer.
        assertEquals(-1, storage.getCurrentPuzzle(1));
        storage.setCurrentPuzzle(1, 10);
        storage.setCurrentPuzzle(1, 11);
        assertEquals(11, storage.getCurrentPuzzle(1));
        storage.setCurrentPuzzle(1, -1);
        assertEquals(-1, storage.getCurrentPuzzle(1));
    }

    /**
     * Joins ranges as "first-second" with single spaces between, the length check keeping a space
     * off the front.
     */
    private static String text(Storage.Range[] ranges) {
        StringBuilder builder = new StringBuilder();
        for (Storage.Range range : ranges)
            builder.append(builder.length() > 0 ? " " : "").append(range.getFirst()).append('-').append(range.getSecond());
        return builder.toString();
    }
}
