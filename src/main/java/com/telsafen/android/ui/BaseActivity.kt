/*
 * Shared base for the app's activities: onCreate builds the settings, storage, theme, custom-game
 * and favorites objects that subclasses read, applies the chosen language and switches to the dark
 * style when the theme asks for it. The language setting is read again on every configuration
 * change so the chosen locale survives system changes. The helpers cache game-list icons and
 * recycle Rect and RectF objects through synchronized stacks. They also post work to the PagesRoot
 * view, compute the area free of system bars and cutouts, and send line-based POST requests to a
 * list of servers. Subclasses supply the built-in game list, the default favorites and the
 * keyboard and list callbacks.
 */
package com.telsafen.android.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.multidex.MultiDex
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.telsafen.android.custom.CustomGameManager
import com.telsafen.android.custom.CustomGameType
import com.telsafen.android.select.BuiltinGameList
import com.telsafen.android.select.Favorites
import com.telsafen.android.select.GameInfo
import com.telsafen.android.settings.Settings
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Utils
import com.telsafen.android.storage.LocalStorage
import com.telsafen.android.storage.Storage
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.EmptyStackException
import java.util.Locale
import java.util.Stack
import kotlin.math.max
import kotlin.math.min

abstract class BaseActivity : Activity() {
    /**
     * These are created in onCreate, so reading any of the lateinit properties before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: Settings
    lateinit var storage: Storage
        private set
    lateinit var uiTheme: UiTheme
        private set
    lateinit var customGames: CustomGameManager
    lateinit var favorites: Favorites
        private set

    open val customGameType: CustomGameType?
        get() = null

    /**
     * Captured when the activity object is constructed, before updateLocale changes the process
     * default, so createLocale can fall back to the locale that was in effect at construction.
     */
    @JvmField protected val defaultLocale: Locale = Locale.getDefault()
    /**
     * Filled lazily by get(icon); nothing here ever removes entries, so icons stay cached for the
     * life of the activity.
     */
    private val gameIcons = HashMap<GameListIcon, Drawable>()
    /**
     * Pools of reusable rectangles: getRect and getRectF pop from them, and free pushes back onto
     * them.
     */
    private val rectStack = Stack<Rect>()
    private val rectFStack = Stack<RectF>()

    abstract val builtinGames: BuiltinGameList
    abstract val defaultFavoritesIds: IntArray

    /**
     * Random solitaire is allowed only when favorites are not fixed, and favorites are fixed
     * unless is250Plus is true; subclasses may override either property.
     */
    open val allowRandomSolitaire: Boolean
        get() = !isFixedFavorites

    open val isFixedFavorites: Boolean
        get() = !is250Plus

    //------------------------------
    // Activity
    //------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before anything else so that the code which follows can load classes from
        // secondary dex files.
        MultiDex.install(this)
        super.onCreate(savedInstanceState)

        // Window features must be requested before any content view is set, so this comes ahead of
        // subclass layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Order matters here, because UiTheme is built from settings.
        settings = Settings(this)
        storage = LocalStorage(this)
        uiTheme = UiTheme(settings)
        customGames = CustomGameManager(this)
        favorites = Favorites(this)

        // The locale is applied before the theme and before subclasses inflate views, so their
        // string lookups use the chosen language.
        updateLocale()

        // setTheme only affects views inflated afterwards, so the dark style is chosen here before
        // subclasses set their content.
        uiTheme.update(null)
        if (uiTheme.isDarkTheme)
            setTheme(R.style.DarkAppTheme)
    }

    val scale: Float
        get() = resources.displayMetrics.density

    /**
     * For example, a density of 2.0 and a fontScale of 1.15 give 2.3 pixels per scaled unit.
     */
    val textScale: Float
        get() {
            val resources = getResources()
            return resources.displayMetrics.density * resources.configuration.fontScale
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Writing the chosen locale into newConfig before super keeps the app's language from
        // following a system language change; on failure the config is passed on unchanged.
        try {
            val locale = createLocale()
            Locale.setDefault(locale)
            newConfig.setLocale(locale)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onConfigurationChanged(newConfig)
        updateLocale()
    }

    /**
     * A value such as "de" gives Locale("de"), and "pt_BR" gives language "pt" and country "BR"
     * because the character at index 2 is skipped whatever it is. A missing setting, or one
     * shorter than two characters, which makes substring throw, yields defaultLocale.
     */
    private fun createLocale(): Locale {
        try {
            val value = settings.get(TextKey.LANGUAGE) ?: return defaultLocale
            if (value.length == 2)
                return Locale(value)
            val language = value.substring(0, 2)
            val country = value.substring(3)
            return Locale(language, country)
        } catch (e: Exception) {
            e.printStackTrace()
            return defaultLocale
        }
    }

    private fun updateLocale() {
        val locale = createLocale()
        Locale.setDefault(locale)

        // Updating the base context's resources makes later string and layout lookups resolve
        // against the chosen locale.
        val configuration = baseContext.resources.configuration
        configuration.setLocale(locale)
        baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
    }

    //------------------------------
    operator fun get(icon: GameListIcon): Drawable? {
        val drawable = gameIcons[icon]
        if (drawable != null)
            return drawable

        val newDrawable = loadIcon(icon.imageId, -1)
        if (newDrawable != null) {
            gameIcons[icon] = newDrawable
            return newDrawable
        }
        return null
    }

    abstract fun updateGamesLists()
    abstract fun onFavoritesChanged()
    abstract fun showKeyboard()
    abstract fun hideKeyboard()

    /**
     * Before API 33 the deprecated SHOW_FORCED flag is used; from API 33 the request is made with
     * no flags.
     */
    fun showKeyboard(view: View) {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            manager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
            return
        }
        manager.showSoftInput(view, 0)
    }

    /**
     * statusBarColor is only set below API 35, but the light-status-bar flag is updated on every
     * version. For example, a gray value of 200 from Utils.rgbToGrayscale sets the flag so the
     * icons are drawn dark, while 50 clears it so they are drawn light.
     */
    fun setStatusBarColor(color: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
            @Suppress("DEPRECATION")
            window.statusBarColor = color
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (Utils.rgbToGrayscale(color) < 128)
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        else
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    }

    /**
     * The bar is not given the color itself but black or near-white, chosen by the color's gray
     * value. From API 35 on, only the window flags change.
     */
    protected open fun setNavigationBarColor(color: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
            @Suppress("DEPRECATION")
            window.navigationBarColor = if (Utils.rgbToGrayscale(color) < 128)
                0xFF000000.toInt()
            else
                0xFFF0F0F0.toInt()
    }

    fun getGameById(gameId: Int): GameInfo? {
        // ids from 0x40000000 upwards belong to custom games
        return if (gameId >= 0x40000000) customGames.getCustomGameById(gameId) else builtinGames.getGameById(gameId)
    }

    /**
     * The thread starts at once and is returned so that callers can join or interrupt it.
     */
    fun async(r: Runnable): Thread {
        val thread = Thread(r)
        thread.start()
        return thread
    }

    @Suppress("unused")
    fun async(name: String, r: Runnable) {
        val thread = Thread(r, name)
        thread.start()
    }

    /**
     * The runnable runs on the UI thread through the PagesRoot view's queue. If that view is not
     * in the current layout, the runnable is silently dropped, which also drops toasts posted
     * through showToast.
     */
    fun post(r: Runnable) {
        val view = findViewById<View>(R.id.PagesRoot)
        view?.post(r)
    }

    fun postDelayed(r: Runnable, delay: Long) {
        val view = findViewById<View>(R.id.PagesRoot)
        view?.postDelayed(r, delay)
    }

    fun showToast(textId: Int, duration: Int = Toast.LENGTH_SHORT) {
        post { Toast.makeText(this, textId, duration).show() }
    }

    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        post { Toast.makeText(this, text, duration).show() }
    }

    /**
     * With a parent, the view gets that parent's layout params but is not attached; without one,
     * the root element's layout params are discarded.
     */
    fun inflateView(layoutId: Int, parentView: ViewGroup? = null): View {
        val inflater = LayoutInflater.from(this)
        return if (parentView != null)
            inflater.inflate(layoutId, parentView, false)
        else
            inflater.inflate(layoutId, null)
    }

    /**
     * Only computed from API 35, and it is also null while the decor view has no root insets, for
     * example before it is attached. The Rect holds left, top, right and bottom coordinates, not
     * sizes. For example, a 1080x2400 frame with an 80-pixel status bar and a 60-pixel bottom
     * navigation bar gives Rect(0, 80, 1080, 2340).
     */
    val safeRect: Rect? get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val rootInsets = window.decorView.rootWindowInsets
            if (rootInsets != null) {
                val bounds = rootInsets.frame
                var width = bounds.width
                var height = bounds.height
                val statusBarsBounds = rootInsets.getBoundingRects(WindowInsets.Type.statusBars())
                val statusBarTop = if (statusBarsBounds.isNotEmpty())
                    statusBarsBounds[0].height()
                else
                    0

                var leftInset = 0
                // Subtracting the right safe inset turns width into the right edge coordinate.
                val cutout = window.decorView.rootWindowInsets.displayCutout
                if (cutout != null) {
                    leftInset = cutout.safeInsetLeft
                    width -= cutout.safeInsetRight
                }

                val navigationBounds = rootInsets.getBoundingRects(WindowInsets.Type.navigationBars())
                if (navigationBounds.isNotEmpty()) {
                    val r = navigationBounds[0]
                    // A bar wider than tall is taken as a bottom bar. A tall bar touching x=0
                    // pushes the left edge past it, and any other tall bar clips the right edge to
                    // its left side.
                    if (r.width() > r.height()) {
                        height -= r.height()
                    } else if (r.left == 0)
                        leftInset = max(r.right, leftInset)
                    else
                        width = min(r.left, width)
                }

                return Rect(leftInset, statusBarTop, width, height)
            }
        }
        return null
    }

    /**
     * True only for these two exact package names.
     */
    val is250Plus: Boolean get() {
        val name = applicationContext.packageName
        return name == "com.telsafen.android.solitaires" || name == "com.telsafen.android.solitaires_hw"
    }

    val appVersion: String
        get() = try {
            // versionName can be null, which also yields "Unknown".
            packageManager.getPackageInfo(applicationContext.packageName, 0).versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "Unknown"
        }

    val appName: String
        get() {
            try {
                val packageManager = packageManager
                // An empty string is returned when the package or its applicationInfo cannot be
                // found.
                val applicationInfo = packageManager.getPackageInfo(applicationContext.packageName, 0).applicationInfo
                if (applicationInfo != null)
                    return packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

    val displayWidth: Int
        get() = resources.displayMetrics.widthPixels

    val displayHeight: Int
        get() = resources.displayMetrics.heightPixels

    val displayDiagonal: Float
        get() = Utils.getDisplayDiagonal(this)

    val isRTL: Boolean
        get() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * -1 means no tint, so an opaque white tint, whose Int value is -1, is never applied.
     */
    fun loadIcon(iconId: Int, color: Int): Drawable? {
        val img = VectorDrawableCompat.create(resources, iconId, null) ?: return null
        img.isFilterBitmap = true
        if (color != -1)
            img.colorFilter = Utils.createColorFilter(color)
        return img
    }

    /**
     * A pooled Rect keeps the coordinates it had when it was freed, so callers must set it, as the
     * four-argument overload does. A rect must not be used after free, and must be freed only
     * once, or two callers could share it. The pool has no size limit.
     */
    fun getRect(): Rect {
        try {
            synchronized(rectStack) {
                if (!rectStack.isEmpty())
                    return rectStack.pop()
            }
        } catch (ignored: EmptyStackException) {}
        return Rect()
    }

    fun getRect(left: Int, top: Int, right: Int, bottom: Int): Rect {
        val rect = getRect()
        rect.set(left, top, right, bottom)
        return rect
    }

    fun free(rect: Rect) {
        synchronized(rectStack) { rectStack.push(rect) }
    }

    /**
     * This works the same way as getRect, with its own stack of RectF objects.
     */
    fun getRectF(): RectF {
        try {
            synchronized(rectFStack) {
                if (!rectFStack.isEmpty())
                    return rectFStack.pop()
            }
        } catch (ignored: EmptyStackException) {
        }
        return RectF()
    }

    fun getRectF(left: Float, top: Float, right: Float, bottom: Float): RectF {
        val rect = getRectF()
        rect.set(left, top, right, bottom)
        return rect
    }

    fun free(rect: RectF) {
        synchronized(rectFStack) { rectFStack.push(rect) }
    }

    /**
     * This is blocking network I/O, so it cannot run on the main thread. The body is the command
     * followed by each parameter, each ending in a newline and encoded as UTF-8; for example,
     * "SCORE" with ["12", "34"] sends "SCORE\n12\n34\n". Servers are tried in order. A 200 reply
     * returns its body read as UTF-8, and any other status returns "ERROR\n" plus the message
     * without trying further servers.
     */
    fun postDataSync(command: String, data: Array<String>): String {
        var result = ""
        for (server in SERVERS) {
            if (!server.startsWith("https://", ignoreCase = true))
                continue
            var connection: HttpURLConnection? = null
            try {
                val url = URL("$server/solitaires")

                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "plain/text")
                connection.doOutput = true

                connection.outputStream.use { stream ->
                    stream.write(command.toByteArray())
                    stream.write('\n'.code)
                    for (param in data) {
                        stream.write(param.toByteArray())
                        stream.write('\n'.code)
                    }
                    stream.flush()
                }
                return if (connection.responseCode == 200)
                    connection.inputStream.use { input ->
                        BufferedInputStream(input).use { InputStreamReader(it, Charsets.UTF_8).readText() }
                    }
                else
                    "ERROR\n" + connection.responseMessage

            } catch (e: IOException) {
                // remember the error and try the next server
                e.printStackTrace()
                // If every server throws, the last error is returned; an exception without a
                // message returns "ERROR" at once. When no server is tried at all, the result
                // stays empty.
                result = "ERROR\n" + (e.message ?: return "ERROR")
            } finally {
                connection?.disconnect()
            }
        }
        return result
    }

    /**
     * SERVERS reads the system property on each access. Entries are split on commas without
     * trimming, so spaces after commas remain part of each entry.
     */
    companion object {
        /** The system property solitaires.servers (comma-separated) points them elsewhere, e.g. at the stand-in. */
        val SERVERS: Array<String>
            get() = System.getProperty("solitaires.servers")?.split(',')?.toTypedArray() ?: arrayOf("https://solitaire-server.example", "http://solitaire-server.example" )

        const val WIDGET_PREF = "widget_pref"
        const val WIDGET_GAME_ID = "widget_game_id"
        const val WIDGET_GAME_NAME = "widget_game_name"
    }
}
