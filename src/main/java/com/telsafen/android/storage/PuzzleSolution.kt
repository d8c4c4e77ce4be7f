/*
 * Saves a game ID, puzzle number and demo line as key:value text lines inside one zip entry, and
 * reads them back. store builds the text and writes it as a single entry. load(File) opens the
 * file and passes the stream to load(InputStream), which looks for the entry by name and parses
 * its lines. On I/O failure the exception is printed, and any field not read keeps -1, -1 or an
 * empty demo.
 */
package com.telsafen.android.storage

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

// Format of the file
// game:gameID\n
// number:puzzle number\n
// demo: demo line
class PuzzleSolution(val gameID: Int, val number: Int, val demo: String) {

    fun store(file: File) {
        try {
            // Opening with append false makes each store replace the whole file, so the archive
            // never holds an earlier archive's bytes ahead of it.
            FileOutputStream(file, false).use { fileStream ->
                ZipOutputStream(fileStream).use { stream ->
                    val text = "$GAME_KEY:${gameID}\n$NUMBER_KEY:$number\n$DEMO_KEY:$demo\n"
                    // Kotlin's toByteArray defaults to UTF-8, which matches the charset load reads
                    // with.
                    val data = text.toByteArray()
                    val entry = ZipEntry(FILENAME)
                    entry.size = data.size.toLong()
                    stream.putNextEntry(entry)
                    stream.write(data)
                    stream.closeEntry()
                }
            }
        } catch (e: IOException) {
            // Failures are only printed, so store returns normally and the caller cannot tell
            // whether the file was written.
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * store and load must agree on this entry name; load ignores entries with any other name.
         */
        private const val FILENAME = "._"
        private const val GAME_KEY = "game"
        private const val NUMBER_KEY = "number"
        private const val DEMO_KEY = "demo"

        fun load(file: File): PuzzleSolution {
            return try {
                FileInputStream(file).use { stream -> load(stream) }
            } catch (e: IOException) {
                e.printStackTrace()
                PuzzleSolution (-1, -1, "")
            }
        }

        /**
         * Fields start at their defaults, and each matching line overwrites them, so with a
         * duplicate key the last line read wins.
         */
        fun load(stream: InputStream): PuzzleSolution {
            var gameID = -1
            var number = -1
            var demo = ""
            try {
                ZipInputStream(stream).use { zip ->
                    var entry: ZipEntry?
                    while (zip.nextEntry.also { entry = it } != null) {
                        // Directories and differently named entries are skipped but still closed
                        // before moving on.
                        if (!entry!!.isDirectory && entry.name == FILENAME) {
                            BufferedInputStream(zip).use { input ->
                                InputStreamReader(input, Charsets.UTF_8).forEachLine { line ->
                                    val index = line.indexOf(':')
                                    // A line with no colon or a leading colon has index -1 or 0
                                    // and is ignored.
                                    if (index > 0) {
                                        try {
                                            val value = line.substring(index + 1).trim()
                                            val key = line.substring(0, index).trim()
                                            if (GAME_KEY == key) {
                                                gameID = value.toInt()
                                            } else if (NUMBER_KEY == key) {
                                                number = value.toInt()
                                            } else if (DEMO_KEY == key) {
                                                demo = value
                                            }
                                        } catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                        zip.closeEntry()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            return PuzzleSolution(gameID, number, demo)
        }
    }
}
