package com.telsafen.android.storage

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.telsafen.android.settings.Flag
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.ApiCompat
import com.telsafen.android.ui.GameActivity
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * The backup of the statistics and saved games of the storage in backup.250bak. Below Android 10
 * it lies in a folder of the shared storage the user may choose, which needs the storage
 * permission; from Android 10 on in the app's own folder there. Without the permission a step asks
 * for it and the page repeats the step when it is granted, by the request codes below.
 */
class Backup(private val activity: GameActivity) {

    private val needsPermission: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ApiCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

    fun getFolder(): File? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return activity.getExternalFilesDir(null)
        val path = activity.settings[TextKey.BACKUP_FOLDER]
        if (path != null)
            return File(path)
        return File(Environment.getExternalStorageDirectory() ?: return null, activity.getBackupFolderName())
    }

    fun setFolder(folder: File) {
        activity.settings[TextKey.BACKUP_FOLDER] = folder.absolutePath
    }

    fun getBackupFile(): File = File(getFolder() ?: activity.filesDir, FILE_NAME)

    fun isExists(): Boolean = getBackupFile().exists()

    fun requestPermission(requestCode: Int) =
        ApiCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)

    /**
     * Writes the backup now; false when it could not be written or the permission is asked first.
     */
    fun createNow(): Boolean {
        if (needsPermission) {
            requestPermission(BACKUP_NOW_PERMISSION_REQUEST)
            return false
        }
        return create()
    }

    private fun create(): Boolean {
        val file = getBackupFile()
        try {
            file.parentFile?.mkdirs()
            file.outputStream().use { write(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        activity.settings.setLastBackupTime(System.currentTimeMillis())
        return true
    }

    /**
     * After a win: with automatic backup on, a backup older than a day (or none) is written anew
     * on its own thread. Nothing is asked for here.
     */
    fun backupBySchedule() {
        if (!activity.settings[Flag.BACKUP_STATISTICS] || needsPermission)
            return
        if (System.currentTimeMillis() >= activity.settings.getLastBackupTime() + DAY)
            Thread({
                // A backup that fails here is tried again after the next win.
                try {
                    create()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }, "Backup").start()
    }

    /**
     * Puts the statistics and saved games of the file back; the user is told how it went.
     */
    fun restore(file: File): Boolean {
        if (needsPermission) {
            requestPermission(RESTORE_PERMISSION_REQUEST)
            return false
        }
        val restored = try {
            file.inputStream().use { read(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
        activity.showToast(if (restored) R.string.backup_restored else R.string.backup_not_restored)
        if (restored)
            activity.updateGamesLists()
        return restored
    }

    /**
     * The file brought from another phone into the Downloads folder.
     */
    fun restoreFromDownloads(): Boolean {
        if (needsPermission) {
            requestPermission(DOWNLOADS_PERMISSION_REQUEST)
            return false
        }
        @Suppress("DEPRECATION")
        return restore(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILE_NAME))
    }

    /**
     * The header, the number of games, then per game its id, the seven statistics values, its
     * saved games (puzzle number, text, moves, time) and its current puzzle.
     */
    fun write(stream: OutputStream) {
        val storage = activity.storage
        val ids = activity.games.allGames.map { it.id } + activity.customGames.games.map { it.id }
        val output = DataOutputStream(stream.buffered())
        output.write(HEADER)
        output.writeInt(ids.size)
        for (id in ids) {
            output.writeInt(id)
            with(storage.getStatistics(id)) {
                for (value in intArrayOf(wins, losses, bestTime, series, bestSeries, averageTime, averageCount))
                    output.writeInt(value)
            }
            val puzzle = storage.getCurrentPuzzle(id)
            val states = listOf(-1, puzzle).distinct().mapNotNull { number -> storage.loadStateV2(id, number)?.let { number to it } }
            output.writeInt(states.size)
            for ((number, state) in states) {
                output.writeInt(number)
                val data = state.data.toByteArray(Charsets.UTF_8)
                output.writeInt(data.size)
                output.write(data)
                output.writeInt(state.moves)
                output.writeLong(state.time)
            }
            output.writeInt(puzzle)
        }
        output.flush()
    }

    /**
     * Returns false for a stream that is not a backup of this version. The whole stream is read
     * before the storage is changed, so a broken file changes nothing.
     */
    fun read(stream: InputStream): Boolean {
        val input = DataInputStream(stream.buffered())
        val header = ByteArray(HEADER.size)
        input.readFully(header)
        if (!header.contentEquals(HEADER))
            return false
        val storage = activity.storage
        val changes = ArrayList<() -> Unit>()
        repeat(input.readInt()) {
            val id = input.readInt()
            val values = IntArray(7) { input.readInt() }
            changes.add { storage.storeStatistics(id, Storage.Statistics(values[0], values[1], values[2], values[3], values[4], values[5], values[6])) }
            repeat(input.readInt()) {
                val number = input.readInt()
                val data = ByteArray(input.readInt())
                input.readFully(data)
                val state = Storage.StateV2(String(data, Charsets.UTF_8), input.readInt(), input.readLong())
                changes.add { storage.storeStateV2(id, number, state) }
            }
            val puzzle = input.readInt()
            if (puzzle >= 0)
                changes.add { storage.setCurrentPuzzle(id, puzzle) }
        }
        for (change in changes)
            change()
        return true
    }

    companion object {
        const val FILE_NAME = "backup.250bak"
        // The codes BackupPage repeats its steps by.
        const val BACKUP_NOW_PERMISSION_REQUEST = 4099
        const val RESTORE_PERMISSION_REQUEST = 4100
        const val DOWNLOADS_PERMISSION_REQUEST = 4101
        private const val DAY = 86400000L
        private val HEADER = byteArrayOf('s'.code.toByte(), 't'.code.toByte(), 'a'.code.toByte(), 't'.code.toByte(), 's'.code.toByte(), 3)
    }
}
