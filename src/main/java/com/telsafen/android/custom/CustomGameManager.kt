package com.telsafen.android.custom

import android.content.Intent
import android.util.Base64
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
 * id it got first; CUSTOM_IDS stores them as "id,file name" lines. Where the app publishes games,
 * the published games of everyone are kept in the catalogue cache, a file per catalogue id.
 */
class CustomGameManager(private val activity: BaseActivity) : GameManager(), Command.Listener {
    val games = Vector<CustomGameInfo>()
    private var catalogUpdated = false

    private val allowPublishGame: Boolean
        get() = (activity as? GameActivity)?.allowPublishGame() == true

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
            // An own published game shows once, as the user's.
            val published = games.map { it.publishId }
            if (allowPublishGame)
                for (file in catalogCache.listFiles() ?: arrayOf()) {
                    val id = file.name.toIntOrNull() ?: continue
                    if (id !in published)
                        CustomGameInfo.loadFromCatalog(activity, file.name, id)?.let { games.add(it) }
                }
            games.sort()
        }
        if (allowPublishGame && !catalogUpdated) {
            catalogUpdated = true
            activity.async { updateCatalog() }
        }
    }

    /**
     * Replaces the cache with the server's catalogue, each game as "id base64-of-file" on a line,
     * then lists the games again. Without an answer the cache stays.
     */
    private fun updateCatalog() {
        val lines = activity.postDataSync("catalog", arrayOf()).lines()
        if (lines[0] != "OK")
            return
        catalogCache.listFiles()?.forEach { it.delete() }
        for (line in lines.drop(1)) {
            val id = line.substringBefore(' ').toIntOrNull() ?: continue
            File(catalogCache, id.toString()).writeBytes(Base64.decode(line.substringAfter(' '), Base64.NO_WRAP))
        }
        activity.post {
            init()
            activity.updateGamesLists()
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

    override fun getGroups(): Array<Group> = synchronized(games) {
        listOf(MyGames(true), MyGames(false)).filter { it.getGames().isNotEmpty() }.toTypedArray()
    }

    private inner class MyGames(private val myGame: Boolean) : Group() {
        override fun getId(): Int = if (myGame) CustomGameInfo.BASE_ID else CustomGameInfo.BASE_ID or CustomGameInfo.CATALOG_GAME
        override fun getName(): String = activity.getString(if (myGame) R.string.my_games else R.string.catalog_games)
        override fun getGames(): Array<GameInfo> = synchronized(games) { games.filter { it.myGame == myGame }.toTypedArray() }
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

    /**
     * The first publishing gets the game's catalogue id and the code that proves it is the user's;
     * republishing sends both with the file. The answer is stored in the file and the menu page.
     */
    fun publishGame(game: CustomGameInfo, page: SelectMenuPage) {
        val content = Base64.encodeToString(game.game.getXml(false).toByteArray(), Base64.NO_WRAP)
        val republish = game.publishId >= 0 && game.publishCode > 0
        val revision = game.revision
        activity.async {
            val answer = if (republish)
                activity.postDataSync("republish", arrayOf(game.publishId.toString(), game.publishCode.toString(), content))
            else
                activity.postDataSync("publish", arrayOf(content))
            onAnswer(answer, game, page, R.string.game_published) { lines ->
                if (!republish) {
                    game.publishId = lines[1].toInt()
                    game.publishCode = lines[2].toLong()
                }
                game.publishRevision = revision
            }
        }
    }

    fun unpublishGame(game: CustomGameInfo, page: SelectMenuPage) {
        val id = game.publishId.toString()
        val code = game.publishCode.toString()
        activity.async {
            onAnswer(activity.postDataSync("unpublish", arrayOf(id, code)), game, page, R.string.game_unpublished) {
                game.publishId = -1
                game.publishCode = 0
                game.publishRevision = 0
            }
        }
    }

    /**
     * An answer is "OK" and its values, or "ERROR" and the message, a line each.
     */
    private fun onAnswer(answer: String, game: CustomGameInfo, page: SelectMenuPage, doneId: Int, done: (List<String>) -> Unit) {
        val lines = answer.lines()
        activity.post {
            if (lines[0] != "OK") {
                activity.showToast(activity.getString(R.string.publish_failed, lines.getOrElse(1) { "" }))
                return@post
            }
            done(lines)
            game.save()
            page.updateItems()
            activity.showToast(doneId)
        }
    }
}
