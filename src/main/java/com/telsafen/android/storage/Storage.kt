package com.telsafen.android.storage

/**
 * Per-game data kept across runs: statistics, saved games, solved puzzles. A puzzle number of -1
 * stands for the classic (non-puzzle) game.
 */
interface Storage {

    /**
     * Inclusive at both ends: (5, 9) holds 5 numbers.
     */
    class Range(val first: Int, val second: Int) {
        val count: Int
            get() = second - first + 1
    }

    /**
     * Times are in seconds; averageTime is the sum of averageCount times.
     */
    data class Statistics(
            val wins: Int = 0,
            val losses: Int = 0,
            val bestTime: Int = 0,
            val series: Int = 0,
            val bestSeries: Int = 0,
            val averageTime: Int = 0,
            val averageCount: Int = 0) {
        val total: Int
            get() = wins + losses
    }

    /**
     * A saved game: its text (layout snapshot and moves), the number of moves and the time in ms.
     */
    data class StateV2(val data: String, val moves: Int, val time: Long)

    fun getStatistics(gameId: Int): Statistics
    fun storeStatistics(gameId: Int, statistics: Statistics)
    fun clearStatistics(gameId: Int) = storeStatistics(gameId, Statistics())

    fun hasStoreStateV2(gameId: Int, puzzleNumber: Int): Boolean
    fun loadStateV2(gameId: Int, puzzleNumber: Int): StateV2?
    fun storeStateV2(gameId: Int, puzzleNumber: Int, state: StateV2)
    fun deleteStateV2(gameId: Int, puzzleNumber: Int)

    /**
     * Disjoint, in ascending order.
     */
    fun getSolvedPuzzles(gameId: Int): Array<Range>
    fun addSolvedPuzzle(gameId: Int, number: Int)

    /**
     * -1 when no puzzle is being played.
     */
    fun getCurrentPuzzle(gameId: Int): Int
    fun setCurrentPuzzle(gameId: Int, number: Int)
}
