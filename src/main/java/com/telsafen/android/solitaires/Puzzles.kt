/*
 * Manages numbered puzzle layouts for each game: it chooses the next puzzle from the stored
 * current puzzle and solved ranges, formats those ranges as text, and reads single layouts.
 * Layouts are stored in blocks of 1000, one file per block, cached under the app's "puzzles"
 * folder. A missing block file is copied from the bundled assets or downloaded from the servers in
 * BaseActivity.SERVERS. getPuzzle returns line number mod 1000 of the zip entry "_", and it
 * prefetches the next block in the background when the number is near the end of its block.
 */
package com.telsafen.android.solitaires

import android.util.Log
import android.widget.TextView
import com.telsafen.android.select.GameInfo
import com.telsafen.android.solitairelib.R
import com.telsafen.android.storage.Storage
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.Dialog
import com.telsafen.android.ui.GameActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class Puzzles(
        private val activity: GameActivity) {

    data class Statistics(
            val solvedCount: Int,
            val bestTime: Int,
            val bestMoves: Int,
            val playedTimes: Int,
            val averageTime: Int,
            val averageMoves: Int,
            val totalTime: Int,
            val totalMoves: Int)

    private fun getCacheFolder(): File {
        val cache = File(activity.filesDir, "puzzles")
        if (!cache.exists() && !cache.mkdir())
            Log.e("Puzzles", "Error of creating directory " + cache.absolutePath)
        return cache
    }

    /**
     * Returns false when number lies inside any inclusive range first..second, and true otherwise,
     * including when there are no ranges.
     */
    private fun isNotSolved(solved: Array<Storage.Range>, number: Int): Boolean {
        for (range in solved) {
            if (number <= range.second) {
                if (range.first <= number)
                    return false
            }
        }
        return true
    }

    // Get number of the new solve layout
    fun getNextNumber(game: GameInfo, exceptNumber: Int = -1): Int {
        // An unsolved current puzzle wins unless it is the excluded number; otherwise the search
        // continues after the highest solved puzzle.
        val solved = activity.storage.getSolvedPuzzles(game.id)
        val current = activity.storage.getCurrentPuzzle(game.id)
        if (current >= 0 && current != exceptNumber) {
            if (isNotSolved(solved, current))
                return current
        }

        if (solved.isNotEmpty()) {
            // The last range is treated as the highest solved one, so the next candidate follows
            // it directly.
            val lastSolved = solved[solved.size - 1]
            var next = lastSolved.second + 1
            // For example, with the last range 3..7 and exceptNumber 8, the candidate becomes 9
            // instead of 8.
            if (next == exceptNumber)
                next++

            if (next < game.puzzleCount)
                return next

            // Look for the first unsolved gap between the solved ranges
            next = 0
            for (range in solved) {
                for (puzzle in next until range.first) {
                    if (puzzle != exceptNumber)
                        return puzzle
                }
                next = range.second + 1
            }
        }

        // Reached when nothing is solved or no gap is found; returns 0, or 1 when 0 is excluded.
        return if (exceptNumber == 0) 1 else 0
    }

    fun getSolvedAsText(game: GameInfo): String {
        val solved = activity.storage.getSolvedPuzzles(game.id)
        if (solved.isEmpty())
            return ""

        val builder = StringBuilder()
        // The first range gets the "#" prefix and later ones are separated by ", ". For example,
        // ranges 0..0, 2..3 and 5..9 become "#1, 3, 4, 6…10", shown one-based.
        var comma = "#"
        for (range in solved) {
            builder.append(comma)
            builder.append(range.first + 1)
            when (range.count) {
                1 -> Unit
                2 -> builder.append(", ").append(range.second + 1)
                else -> builder.append('\u2026').append(range.second + 1)
            }
            comma = ", "
        }

        return builder.toString()
    }

    fun isValidGameNumber(game: GameInfo, number: Int): Boolean =
            number >= 0 && number < game.puzzleCount

    /**
     * Each file holds 1000 puzzles, so game 12 and puzzle 2345 map to "00012-2".
     */
    private fun getFilename(gameID: Int, number: Int): String = String.format("%05d-%d", gameID, number / 1000)

    private fun downloadPuzzleFile(filename: String, file: File): Boolean {
        // The bundled asset has the same name as the cache file; if it is absent or cannot be
        // written, the servers are tried in order.
        val data: ByteArray? = Utils.loadAssetsFile(activity, file.name)
        if (data != null) {
            try {
                FileOutputStream(file, false).use { stream ->
                    stream.write(data)
                    stream.flush()
                }
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        for (server in BaseActivity.SERVERS) {
            if (Utils.downloadURL("$server/win/$filename", file))
                return true
        }

        return false
    }

    fun isPuzzleDownloaded(game: GameInfo, number: Int): Boolean =
            try {
                val filename = getFilename(game.id, number)
                val file = File(getCacheFolder(), filename)
                file.exists()
            } catch (e: SecurityException) {
                e.printStackTrace()
                false
            }

    fun downloadPuzzle(game: GameInfo, number: Int): Boolean {
        val filename = getFilename(game.id, number)
        val file = File(getCacheFolder(), filename)
        return downloadPuzzleFile(filename, file)
    }

    fun getPuzzle(game: GameInfo, number: Int): String? {
        if (!isValidGameNumber(game, number))
            return null

        try {
            val filename = getFilename(game.id, number)
            val file = File(getCacheFolder(), filename)

            // A file is fetched only on a cache miss; a failed fetch yields null.
            if (!file.exists() && !downloadPuzzleFile(filename, file))
                return null

            // Puzzles 991 to 999 of a block start a background fetch of the next block's first
            // number, so 1995 prefetches block 2, starting at 2000.
            if (number % 1000 > 990) {
                val nextNumber = (number / 1000 + 1) * 1000
                if (isValidGameNumber(game, nextNumber) && !isPuzzleDownloaded(game, nextNumber))
                    activity.async { downloadPuzzle(game, nextNumber) }
            }

            file.inputStream().use { inputStream ->
                ZipInputStream(inputStream).use { zipInputStream ->
                    while (true) {
                        // If the archive ends without an entry named "_", there is no layout to
                        // return.
                        val entry: ZipEntry = zipInputStream.nextEntry ?: return null
                        if (!entry.isDirectory && entry.name == "_") {
                            InputStreamReader(zipInputStream).use { inpReader ->
                                BufferedReader(inpReader).use { reader ->
                                    var line: String?
                                    val count = number % 1000
                                    // Skips the preceding lines of the block, so the next readLine
                                    // returns the layout at index number mod 1000.
                                    if (count > 0) {
                                        for (i in 0 until count)
                                            reader.readLine()
                                    }

                                    line = reader.readLine()
                                    if (line != null) return line
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        return null
    }

    fun showSolvedPuzzles(game: GameInfo) {
        val text = activity.puzzles.getSolvedAsText(game)
        // Empty text means nothing is solved, so no dialog is shown.
        if (text.isNotEmpty()) {
            val layout = activity.inflateView(R.layout.scrollable_text)
            val scrollableText = layout.findViewById<TextView>(R.id.ScrollableText_Text)!!
            scrollableText.text = text
            scrollableText.setTextColor(activity.uiTheme.textColor)
            Dialog.showView(activity, R.string.solved_puzzles, layout)
        }
    }
}
