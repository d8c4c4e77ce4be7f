/*
 * Implements Storage in the SQLite file games.db, one table per kind of data: statistics in
 * games_v4, saved games in states_v2 keyed by game and puzzle number, solved puzzles as number
 * ranges in solved_puzzles, and each game's current puzzle in current_puzzles. Every method goes
 * through the database getter, which opens the helper lazily. The helper lets solitaires.Storage
 * upgrade old files and creates any missing table on each open. Only addSolvedPuzzle uses a
 * transaction, because it reads, deletes and inserts rows that must change together.
 */
package com.telsafen.android.storage

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps everything in games.db, the file of solitaires.Storage: its statistics table games_v4 is
 * shared as it is, one row per game, so both see the same statistics.
 */
class LocalStorage(context: Context) : Storage {

    private val helper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        // Tables are made in onOpen, as solitaires.Storage may have made the file. The tables of
        // versions below 4 are copied by solitaires.Storage's upgrade, whichever helper opens first.
        override fun onCreate(db: SQLiteDatabase) {}

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            com.telsafen.android.solitaires.Storage.upgrade(db, oldVersion)

        // Runs on every open, after any onCreate or onUpgrade; IF NOT EXISTS leaves existing
        // tables and their rows as they are.
        override fun onOpen(db: SQLiteDatabase) {
            for (command in CREATE_COMMANDS)
                db.execSQL(command)
        }
    }

    /**
     * SQLiteOpenHelper keeps the database it opened, so later reads return the same instance; the
     * first one may create or upgrade the file.
     */
    private val database: SQLiteDatabase
        get() = helper.writableDatabase

    override fun getStatistics(gameId: Int): Storage.Statistics {
        // The columns come in STATISTICS_COLUMNS order, so indices 0 to 6 match the Statistics
        // constructor's order.
        database.query(GAMES_TABLE, STATISTICS_COLUMNS, GAME_RULE, arrayOf(gameId.toString()), null, null, null).use {
            if (!it.moveToFirst())
                // A game with no row yet reads as all zeros, the same as cleared statistics.
                return Storage.Statistics()
            return Storage.Statistics(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3), it.getInt(4), it.getInt(5), it.getInt(6))
        }
    }

    override fun storeStatistics(gameId: Int, statistics: Storage.Statistics) {
        val values = ContentValues()
        with(statistics) {
            // Column i gets value i, so this list must keep the order of STATISTICS_COLUMNS.
            listOf(wins, losses, bestTime, series, bestSeries, averageTime, averageCount)
                    .forEachIndexed { i, value -> values.put(STATISTICS_COLUMNS[i], value) }
        }
        // Only the statistics columns change, so a game saved by solitaires.Storage stays.
        if (database.update(GAMES_TABLE, values, GAME_RULE, arrayOf(gameId.toString())) == 0) {
            // Zero updated rows means the game has no row yet; the insert adds one with is_stored
            // 0 and empty stored text next to the statistics.
            values.put(GAME_ID, gameId)
            values.put(IS_STORED, 0)
            values.put(STORED, "")
            database.insert(GAMES_TABLE, null, values)
        }
    }

    /**
     * The unique (game_id, puzzle_number) pair makes the count 0 or 1.
     */
    override fun hasStoreStateV2(gameId: Int, puzzleNumber: Int): Boolean =
            DatabaseUtils.queryNumEntries(database, STATES_TABLE, STATE_RULE, arrayOf(gameId.toString(), puzzleNumber.toString())) > 0

    override fun loadStateV2(gameId: Int, puzzleNumber: Int): Storage.StateV2? =
            database.query(STATES_TABLE, arrayOf(STORED, MOVES, TIME), STATE_RULE,
                    arrayOf(gameId.toString(), puzzleNumber.toString()), null, null, null).use {
                // Null when nothing is saved for this game and puzzle; columns are read in the
                // order stored, moves, time.
                if (it.moveToFirst()) Storage.StateV2(it.getString(0), it.getInt(1), it.getLong(2)) else null
            }

    override fun storeStateV2(gameId: Int, puzzleNumber: Int, state: Storage.StateV2) {
        val values = ContentValues()
        values.put(GAME_ID, gameId)
        values.put(PUZZLE_NUMBER, puzzleNumber)
        values.put(STORED, state.data)
        values.put(MOVES, state.moves)
        values.put(TIME, state.time)
        // (game_id, puzzle_number) is unique, so this replaces the game saved before.
        database.insertWithOnConflict(STATES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun deleteStateV2(gameId: Int, puzzleNumber: Int) {
        database.delete(STATES_TABLE, STATE_RULE, arrayOf(gameId.toString(), puzzleNumber.toString()))
    }

    override fun getSolvedPuzzles(gameId: Int): Array<Storage.Range> {
        val ranges = ArrayList<Storage.Range>()
        // Sorted by first; with the disjoint ranges addSolvedPuzzle keeps, this also gives
        // ascending second values.
        database.query(SOLVED_TABLE, arrayOf(FIRST, SECOND), GAME_RULE, arrayOf(gameId.toString()), null, null, FIRST).use {
            while (it.moveToNext())
                ranges.add(Storage.Range(it.getInt(0), it.getInt(1)))
        }
        return ranges.toTypedArray()
    }

    /**
     * The ranges holding or next to the number are joined with it: with (2, 3) and (5, 9)
     * stored, 4 leaves the one range (2, 9).
     */
    override fun addSolvedPuzzle(gameId: Int, number: Int) {
        // Selects every range that overlaps or touches the number: first at most number + 1 and
        // second at least number - 1.
        val rule = "$GAME_RULE AND $FIRST<=? AND $SECOND>=?"
        // For number 7 with (5, 9) stored, the args are 8 and 6; 5 <= 8 and 9 >= 6 match, so (5,
        // 9) is read, deleted and written back unchanged, and a solved number added again leaves
        // the same range.
        val args = arrayOf(gameId.toString(), (number + 1).toString(), (number - 1).toString())
        var first = number
        var second = number
        // Reads the getter once, so beginTransaction, the work and endTransaction all go to one
        // instance.
        val database = database
        // The read, delete and insert must happen together; a failure part way would otherwise
        // drop the old ranges without the joined one.
        database.beginTransaction()
        try {
            database.query(SOLVED_TABLE, arrayOf(FIRST, SECOND), rule, args, null, null, null).use {
                while (it.moveToNext()) {
                    first = min(first, it.getInt(0))
                    second = max(second, it.getInt(1))
                }
            }
            // Same rule and args as the query, so exactly the ranges just joined are removed.
            database.delete(SOLVED_TABLE, rule, args)
            val values = ContentValues()
            values.put(GAME_ID, gameId)
            values.put(FIRST, first)
            values.put(SECOND, second)
            database.insert(SOLVED_TABLE, null, values)
            // Without this mark, endTransaction rolls back and the stored ranges stay as they
            // were.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun getCurrentPuzzle(gameId: Int): Int =
            database.query(CURRENT_TABLE, arrayOf(PUZZLE_NUMBER), GAME_RULE, arrayOf(gameId.toString()), null, null, null).use {
                // -1 when the game has no row, the value Storage uses for no puzzle being played.
                if (it.moveToFirst()) it.getInt(0) else -1
            }

    override fun setCurrentPuzzle(gameId: Int, number: Int) {
        val values = ContentValues()
        values.put(GAME_ID, gameId)
        values.put(PUZZLE_NUMBER, number)
        // game_id is the primary key here, so the replace keeps one row per game.
        database.insertWithOnConflict(CURRENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        private const val DATABASE_NAME = "games.db"
        /**
         * A file of a lower version goes through onUpgrade, and so through
         * solitaires.Storage.upgrade.
         */
        private const val DATABASE_VERSION = 4

        private const val GAMES_TABLE = "games_v4"
        private const val STATES_TABLE = "states_v2"
        private const val SOLVED_TABLE = "solved_puzzles"
        private const val CURRENT_TABLE = "current_puzzles"

        private const val GAME_ID = "game_id"
        private const val IS_STORED = "is_stored"
        private const val STORED = "stored"
        private const val PUZZLE_NUMBER = "puzzle_number"
        private const val MOVES = "moves"
        private const val TIME = "time"
        private const val FIRST = "first"
        private const val SECOND = "second"

        private const val GAME_RULE = "$GAME_ID=?"
        private const val STATE_RULE = "$GAME_ID=? AND $PUZZLE_NUMBER=?"

        /**
         * The order here fixes the column indices getStatistics reads and the values
         * storeStatistics writes.
         */
        private val STATISTICS_COLUMNS = arrayOf("wins", "losses", "best_time", "series", "best_series", "average_time", "average_count")

        // games_v4 as solitaires.Storage makes it.
        private val CREATE_COMMANDS = arrayOf(
                "CREATE TABLE IF NOT EXISTS $GAMES_TABLE (id INTEGER PRIMARY KEY, $GAME_ID INTEGER, wins INTEGER, " +
                        "losses INTEGER, best_time INTEGER, series INTEGER, best_series INTEGER, average_time INTEGER, " +
                        "average_count INTEGER, $IS_STORED INTEGER, stored_version INTEGER, $STORED TEXT);",
                "CREATE TABLE IF NOT EXISTS $STATES_TABLE (id INTEGER PRIMARY KEY, $GAME_ID INTEGER, " +
                        "$PUZZLE_NUMBER INTEGER, $STORED TEXT, $MOVES INTEGER, $TIME INTEGER, UNIQUE ($GAME_ID, $PUZZLE_NUMBER));",
                "CREATE TABLE IF NOT EXISTS $SOLVED_TABLE (id INTEGER PRIMARY KEY, $GAME_ID INTEGER, $FIRST INTEGER, $SECOND INTEGER);",
                "CREATE TABLE IF NOT EXISTS $CURRENT_TABLE ($GAME_ID INTEGER PRIMARY KEY, $PUZZLE_NUMBER INTEGER);")
    }
}
