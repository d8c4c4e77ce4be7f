package com.telsafen.android.custom

import android.content.Intent
import androidx.core.content.FileProvider
import com.telsafen.android.select.GameInfo
import com.telsafen.android.select.GameManager
import com.telsafen.android.select.SelectMenuPage
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Command
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameActivity
import java.io.File
import java.util.Vector

/**
 * The user's own custom games: every "Solitaire" file in the app's files folder. A file keeps the
 * id it got first; CUSTOM_IDS stores them as "id,file name" lines.
 */
class CustomGameManager(private val activity: BaseActivity) : GameManager(), Command.Listener {
    val games = Vector<CustomGameInfo>()

    val catalogCache: File
        get() = File(activity.cacheDir, "catalog").also { it.mkdirs() }

    /**
     * Files that are no "Solitaire" file are skipped (CustomGameInfo logs them).
     */
    fun init() {
        synchronized(games) {
            games.clear()
            for (file in activity.filesDir.listFiles() ?: arrayOf()) {
                if (!file.isFile)
                    continue
                val game = CustomGameInfo.loadMyGame(activity, file.name, 0) ?: continue
                game.register(this)
                games.add(game)
            }
            games.sort()
        }
    }

    fun registerMyGame(fileName: String): Int {
        val ids = loadIds()
        ids[fileName]?.let { return it }
        val id = CustomGameInfo.BASE_ID + 1 + (ids.values.maxOfOrNull { it - CustomGameInfo.BASE_ID } ?: 0)
        ids[fileName] = id
        storeIds(ids)
        return id
    }

    private fun loadIds(): HashMap<String, Int> {
        val ids = HashMap<String, Int>()
        for (line in (activity.settings[TextKey.CUSTOM_IDS] ?: "").split('\n')) {
            val comma = line.indexOf(',')
            val id = line.substring(0, comma.coerceAtLeast(0)).toIntOrNull() ?: continue
            ids[line.substring(comma + 1)] = id
        }
        return ids
    }

    private fun storeIds(ids: HashMap<String, Int>) {
        activity.settings[TextKey.CUSTOM_IDS] = ids.entries.joinToString("\n") { "${it.value},${it.key}" }
    }

    fun getCustomGameById(id: Int): CustomGameInfo? = synchronized(games) { games.firstOrNull { it.id == id } }

    override fun getGroups(): Array<Group> = if (games.isEmpty()) arrayOf() else arrayOf(MyGames())

    private inner class MyGames : Group() {
        override fun getId(): Int = CustomGameInfo.BASE_ID
        override fun getName(): String = activity.getString(R.string.my_games)
        override fun getGames(): Array<GameInfo> = synchronized(games) { Array(games.size) { games[it] } }
    }

    override fun doCommand(command: Command, arg: Any?) {
        if (command == Command.START && arg is CustomGameInfo)
            (activity as? GameActivity)?.startGame(arg, true, false)
    }

    /**
     * Leaves the game's menu page. A file that cannot be deleted keeps the game listed.
     */
    fun deleteGame(game: CustomGameInfo) {
        val fileName = game.fileName
        if (!game.deleteFile())
            return
        synchronized(games) { games.remove(game) }
        val ids = loadIds()
        ids.remove(fileName)
        storeIds(ids)
        activity.updateGamesLists()
        (activity as? GameActivity)?.pageBack()
    }

    fun shareGame(game: CustomGameInfo) {
        val file = File(activity.filesDir, game.fileName)
        val uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/xml")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, game.name)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, game.name))
    }

    // TODO(B14): publishing to the server.
    fun publishGame(game: CustomGameInfo, page: SelectMenuPage) {}

    // TODO(B14): unpublishing from the server.
    fun unpublishGame(game: CustomGameInfo, page: SelectMenuPage) {}
}
