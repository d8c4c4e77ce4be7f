/*
 * Loads a solitaire game description from an XML document with a "Solitaire" root, either one of
 * the user's own games or a catalog game, and keeps its metadata, publishing state and integer
 * rule values. The companion loaders open a stream from private storage, from the catalog cache or
 * from a byte array, then check the root tag, version, type and Rules node before the constructor
 * copies the attributes. The CustomGame built from the type is created only on first use and backs
 * the purpose text, rules text, demo flag, saving and the choice of play class. Catalog games
 * carry flag bits in id, and register replaces the id of the user's own games.
 */
package com.telsafen.android.custom

import android.text.Spanned
import android.util.Log
import com.telsafen.android.select.GameInfo
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitaires.Command
import com.telsafen.android.solitaires.Demo
import com.telsafen.android.solitaires.DemoV1
import com.telsafen.android.solitaires.DemoV2
import com.telsafen.android.solitaires.GamePlay
import com.telsafen.android.solitaires.GamePlayType0
import com.telsafen.android.solitaires.GamePlayType1
import com.telsafen.android.solitaires.GamePlayType2
import com.telsafen.android.solitaires.GamePreview
import com.telsafen.android.solitaires.GameView
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.XmlFile
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Vector
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class CustomGameInfo: GameInfo
{
    override var name: String
        internal set
    var fileName: String
    private val activity:BaseActivity
    internal var version:Int = 0
    override var id: Int = 0
        private set
    internal val type: CustomGameType
    private var isCarpetType = false
    override var comment: String
        internal set
    internal var demoV1: String
    internal var demoV2: String
    // Maps each attribute name of the Rules node to its integer value; text that does not parse is
    // stored as 0.
    internal val rules = HashMap<String,Int>()
    override var author: String
        internal set
    internal var revision = 0
    private var isCustomizable = false
    override var customization = 0
    override val puzzleCount = 0
    val myGame: Boolean
    // Built on first access, so createGamePlay, getPurpose, getRulesText, hasDemo and save all
    // share one instance.
    val game: CustomGame by lazy { type.create(activity, this) }
    // A value below 0 means the game is unpublished, which getAdditionalCommands uses to offer
    // PUBLISH_GAME.
    internal var publishId: Int = -1
    internal var publishCode = 0L
    internal var publishRevision = 0

    // Expects root and rules already checked by the private load, which rejects a wrong tag, a
    // version above 8, an unknown type or a missing Rules node.
    internal constructor(activity:BaseActivity, filename:String, type:CustomGameType, id:Int, myGame:Boolean, root:XmlFile.Node, rules:XmlFile.Node) {
        this.activity = activity
        this.fileName = filename
        this.type = type
        // myGame decides the id below: for a catalog game, id 5 becomes 0x40000000 or 0x20000000
        // or 5 = 0x60000005, while an own game keeps 5.
        this.myGame = myGame
        // games not created by the user get the base and catalog flags
        this.id = if (myGame) id else BASE_ID or CATALOG_GAME or id
        version = root.getIntAttr("Version", 8)
        revision = root.getIntAttr("Revision", 0)
        name = root.getAttribute("Name", "")
        author = root.getAttribute("Author", "")
        comment = root.getNode("Comment")?.content ?: ""

        demoV1 = root.getNode("Demo")?.content ?: ""
        demoV2 = root.getNode("DemoV2")?.content ?: ""

        // Publishing attributes are read only for own games; an unparsable PublishCode is printed
        // and left at 0, which later hides UNPUBLISH_GAME.
        if (myGame) {
            publishId = root.getIntAttr("PublishId", -1)
            val code = root.getAttribute("PublishCode")
            if (code != null)
                try { publishCode = code.toLong() } catch (e:NumberFormatException) { e.printStackTrace() }
            publishRevision = root.getIntAttr("PublishRevision", 0)
        }

        for ((key, text) in rules.attributes)
        {
            val value = try { text.toInt() } catch (e:NumberFormatException) { 0 }
            this@CustomGameInfo.rules[key] = value
        }
    }

    // Starts a new own game with id 0 and an empty fileName until it is saved and registered; the
    // author is taken from the last author stored in settings.
    internal constructor(activity:GameActivity, type:CustomGameType) {
        this.activity = activity
        this.type = type
        fileName = ""
        id = 0
        myGame = true
        name = ""
        author = activity.settings[TextKey.LAST_AUTHOR]?: ""
        comment = ""
        demoV1 = ""
        demoV2 = ""
        version = 8
    }

    override fun isCarpetType(): Boolean {
        return isCarpetType
    }

    // Decided by identity with PYRAMID_TYPE rather than by a stored flag.
    override fun isPyramidType(): Boolean {
        return type === CustomGameType.PYRAMID_TYPE
    }

    override fun isCustomizable(): Boolean {
        return isCustomizable
    }

    // Reads the whole file in one read sized by available(); a short read throws IOException
    // instead of returning partial data, and use closes the stream either way.
    @Throws(IOException::class)
    fun getContent(): ByteArray {
        activity.openFileInput(fileName).use { stream ->
            val data = ByteArray(stream.available())
            if (stream.read(data) != data.size) throw IOException("stream.read(data) != data.length")
            return data
        }
    }

    // gameType 0, 1 or 2 selects the play class, and any other value returns null; the page is
    // initialized before the play is handed back.
    override fun createGamePlay(activity: GameActivity, puzzleNumber:Int): GamePlay? {

        val play = when(game.gameType) {
            0 -> GamePlayType0(activity, this)
            1 -> GamePlayType1(activity, this)
            2 -> GamePlayType2(activity, this)
            else -> null
        }
        if (play != null)
            play.page.init()
        return play
    }

    // A DemoV2 script takes precedence over a DemoV1 script; null is returned only when both are
    // empty.
    override fun createDemo(activity: GameActivity): Demo? {
        if (demoV2.isNotEmpty()) {
            val demo = DemoV2(activity, this)
            demo.page.init()
            return demo
        }
        else if (demoV1.isNotEmpty()) {
            val demo = DemoV1(activity, this)
            demo.page.init()
            return demo
        }
        return null
    }

    override fun createPreview(activity: GameActivity, view: GameView, sketch: Boolean): GamePreview {
        return GamePreview(activity, view, this, sketch)
    }

    override fun getPurpose(activity: BaseActivity): String {
        return game.gamePurpose
    }

    override fun getRulesText(activity: BaseActivity): Spanned {
        return game.rulesText
    }

    override fun hasDemo(activity: BaseActivity): Boolean {
        return game.hasDemo
    }

    fun save() {
        game.save()
    }

    // Writes the file as a zip entry named after fileName. A short read returns before any entry
    // is opened, and an IOException is printed and swallowed, so the caller can go on with other
    // entries.
    fun createBackupFile(zip: ZipOutputStream){
        try {
            activity.openFileInput(fileName).use { stream ->
                val data = ByteArray(stream.available())
                if (stream.read(data) != data.size)
                    return
                zip.putNextEntry(ZipEntry(fileName))
                zip.write(data)
            }
        } catch (ex:IOException) { ex.printStackTrace() }
    }

    // On success fileName is cleared; on failure it is kept and false is returned.
    fun deleteFile():Boolean {
        if (activity.deleteFile(fileName)) {
            fileName = ""
            return true
        }
        return false
    }

    // Replaces id with the value the manager assigns to fileName.
    fun register(games: CustomGameManager) {
        id = games.registerMyGame(fileName)
    }

    // Catalog games get no extra commands. Own games get edit, share, the publishing commands when
    // the activity allows them, and delete last. For example, with publishId 3, revision 4,
    // publishRevision 3 and publishCode 0, the result is EDIT, SHARE, REPUBLISH, DELETE.
    override fun getAdditionalCommands(activity: GameActivity): Array<Command> {
        if (id and CATALOG_GAME != 0)
            return arrayOf()

        val commands = Vector<Command>()

        commands.add(Command.EDIT_GAME)
        commands.add(Command.SHARE_GAME)

        if (activity.allowPublishGame()) {
            if (publishId < 0)
                commands.add(Command.PUBLISH_GAME)
            else {
                if (revision != publishRevision)
                    commands.add(Command.REPUBLISH_GAME)
                if (publishCode > 0)
                    commands.add(Command.UNPUBLISH_GAME)
            }
        }

        commands.add(Command.DELETE_GAME)

        return commands.toTypedArray()
    }

    companion object {
        /**
         * Bits 29 and 30 of id; OR-ing them in keeps catalog ids apart from ids of own games.
         */
        const val CATALOG_GAME = 0x20000000
        const val BASE_ID = 0x40000000

        /**
         * Shared by all loaders. Each failed check is logged with the filename and yields null
         * rather than an exception.
         */
        private fun load(
            activity: BaseActivity,
            stream: InputStream,
            filename: String,
            id: Int,
            myGame: Boolean
        ): CustomGameInfo? {
            val root = XmlFile.load(stream)
            if (root == null) {
                Log.e("CustomGameInfo.load", "invalid file ($filename) content")
                return null
            }

            if (root.tag != "Solitaire") {
                Log.e("CustomGameInfo.load", "invalid file ($filename) content")
                return null
            }

            // A missing Version attribute counts as 8, so only a version above 8 is rejected.
            val version = root.getIntAttr("Version", 8)
            if (version > 8) {
                Log.e("CustomGameInfo.load", "unsupported game version $version ($filename)")
                return null
            }

            // A missing Type attribute is looked up as -1; a null result rejects the file.
            val type = CustomGameType.getById(root.getIntAttr("Type", -1))
            if (type == null) {
                Log.e("CustomGameInfo.load", "unsupported game type ($filename) content")
                return null
            }


            val rules = root.getNode("Rules")
            if (rules == null) {
                Log.e("CustomGameInfo.load", "invalid file ($filename) content: no Rules")
                return null
            }

            return CustomGameInfo(activity, filename, type, id, myGame, root, rules)
        }

        /**
         * A missing private file is logged and gives null, as any parse or validation failure
         * does.
         */
        fun loadMyGame(activity: BaseActivity, filename: String, id: Int): CustomGameInfo? {
            try {
                val stream = activity.openFileInput(filename)
                return load(activity, stream, filename, id, true)
            } catch (e:FileNotFoundException) {
                Log.e("CustomGame.load", e.message?: "FileNotFoundException ($filename)")
            }
            return null
        }

        /**
         * Catalog files are read from the catalog cache directory and loaded with myGame false, so
         * their id gets the catalog flags.
         */
        fun loadFromCatalog(activity: BaseActivity, filename: String, id: Int): CustomGameInfo? {
            val file = File(activity.customGames.catalogCache, filename)
            return load(activity, file, id, false)
        }

        fun load(activity: BaseActivity, file: File, id: Int, myGame: Boolean): CustomGameInfo? {
            try {
                val stream: InputStream = FileInputStream(file)
                return load(activity, stream, file.name, id, myGame)
            } catch (e:FileNotFoundException) {
                Log.e("CustomGame.load", e.message?: "FileNotFoundException (${file.name})")
                 return null
            }
        }

        /**
         * Loads from raw bytes as an own game with an empty filename and id 0.
         */
        fun load(activity: BaseActivity, data:ByteArray): CustomGameInfo? {
            return load(activity, ByteArrayInputStream(data), "", 0, true)
        }
    }
}
