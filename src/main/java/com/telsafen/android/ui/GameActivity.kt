package com.telsafen.android.ui

import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import com.telsafen.android.ad.AdManager
import com.telsafen.android.ad.DefaultAdBanner
import com.telsafen.android.ad.DefaultFullscreenAd
import com.telsafen.android.ads.AdProvider
import com.telsafen.android.ads.Ads
import com.telsafen.android.ads.ConsentInfo
import com.telsafen.android.ads.MiniBanner
import com.telsafen.android.cards.BuiltinCardDataResources
import com.telsafen.android.cards.BuiltinCards
import com.telsafen.android.cards.CardDataImages
import com.telsafen.android.cards.CardDataResources
import com.telsafen.android.custom.CustomGameEditor
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.inapp.Billing
import com.telsafen.android.select.BaseSelectPage
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.select.BuiltinGameList
import com.telsafen.android.select.GameInfo
import com.telsafen.android.select.SelectMenuPage
import com.telsafen.android.settings.EnumKey
import com.telsafen.android.settings.Flag
import com.telsafen.android.settings.IntKey
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.DemoV2
import com.telsafen.android.solitaires.Puzzles
import com.telsafen.android.storage.Backup
import com.telsafen.android.storage.PuzzleSolution
import com.telsafen.android.theme.Theme
import com.telsafen.android.ui.options.OptionsMainPage
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Vector
import kotlin.random.Random

/**
 * The one activity of the program. It shows GameActivityPages in a stack over PagesRoot; the
 * bottom page is the select page from createSelectPage(), and back at that page ends the activity.
 */
abstract class GameActivity : BaseActivity() {
    lateinit var games: BuiltinGameList
    lateinit var puzzles: Puzzles
    val backup: Backup by lazy { Backup(this) }

    /**
     * The images of the card set chosen now; the built-in one when that cannot be read.
     */
    val cardResources: CardDataResources
        get() = CardDataImages.createResources(this as MainActivity, Theme.CARD_FACES.path)
            ?: BuiltinCardDataResources.create(this, BuiltinCards.values()[0])
    private val pages = Vector<GameActivityPage>()
    private lateinit var selectPage: BaseSelectPage

    @Volatile
    private var billing: Billing? = null
    var isPremium = false
        private set

    override val builtinGames: BuiltinGameList
        get() = games

    /**
     * The page on top of the stack, the one the user sees.
     */
    val currentPage: GameActivityPage?
        get() = if (pages.isEmpty()) null else pages.lastElement()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            games = BuiltinGameList(this)
        } catch (e: IOException) {
            Log.e("GameActivity", "the built-in games cannot be read", e)
            finish()
            return
        }
        puzzles = Puzzles(this)
        customGames.init()
        favorites.init()
        isPremium = settings[TextKey.PREMIUM_INFO] != null

        setContentView(R.layout.game_activity)
        val root = findViewById<View>(R.id.PagesRoot)
        root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val rect = safeRect
            if (rect != null)
                for (page in pages)
                    page.updateSafeRect(page.pageView, rect)
        }

        selectPage = createSelectPage()
        showPage(selectPage, false)

        initAds()
        startFromIntent(intent)
        // MainActivity sets up the services billing needs only after this onCreate returns.
        Handler(Looper.getMainLooper()).post { createBilling() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        startFromIntent(intent)
    }

    /**
     * A home-screen shortcut starts the game stored for its widget id.
     */
    private fun startFromIntent(intent: Intent?) {
        if (intent?.action != AUTO_START)
            return
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val gameId = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE).getInt(WIDGET_GAME_ID + widgetId, -1)
        getGameById(gameId)?.let { startGame(it, true, false) }
    }

    override fun onStop() {
        for (page in pages)
            page.onStop()
        super.onStop()
    }

    //------------------------------
    // Pages
    //------------------------------
    abstract fun createSelectPage(): BaseSelectPage

    /**
     * With push the current page stays below the new one and comes back on pageBack; otherwise the
     * new page replaces it.
     */
    fun showPage(page: GameActivityPage, push: Boolean) {
        val root = findViewById<FrameLayout>(R.id.PagesRoot)
        val previous = currentPage
        if (previous != null && !push) {
            pages.remove(previous)
            previous.visibility = View.GONE
            root.removeView(previous.pageView)
        }
        pages.add(page)
        root.addView(page.pageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        updatePageWindow(page)

        if (previous != null && push) {
            val hide = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
            hide.setAnimationListener(AfterAnimation(previous, AfterAnimation.Type.INVISIBLE))
            previous.pageView.startAnimation(hide)
            val show = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
            show.setAnimationListener(AfterAnimation(page, AfterAnimation.Type.ON_VISIBLE))
            page.pageView.startAnimation(show)
        } else
            page.onVisible()
    }

    /**
     * Closes the current page and shows the one below it; at the bottom page the activity ends.
     */
    fun pageBack() {
        if (pages.size <= 1) {
            finish()
            return
        }
        val page = pages.removeAt(pages.size - 1)
        page.pageView.clearAnimation()
        page.visibility = View.GONE
        findViewById<FrameLayout>(R.id.PagesRoot).removeView(page.pageView)

        val previous = pages.lastElement()
        previous.pageView.clearAnimation()
        previous.visibility = View.VISIBLE
        updatePageWindow(previous)
        previous.onVisible()
    }

    private fun updatePageWindow(page: GameActivityPage) {
        safeRect?.let { page.updateSafeRect(page.pageView, it) }
        val color = page.getSystemBarColor()
        setStatusBarColor(color)
        setNavigationBarColor(color)
        if (page.isFullscreen())
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Back goes to the page first; the activity goes back only if onBackKey() returns false. The
     * menu key opens the page's menu.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val page = currentPage ?: return super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (!page.onBackKey())
                    pageBack()
                return true
            }
            KeyEvent.KEYCODE_MENU -> {
                page.showMenu()
                return true
            }
        }
        return page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val page = currentPage ?: return
        for (i in permissions.indices)
            page.onPermissionResult(requestCode, permissions[i], grantResults.getOrNull(i) == android.content.pm.PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Reloads the theme from the settings and repaints every page.
     */
    open fun applyTheme() {
        uiTheme.update(null)
        for (page in pages)
            page.applyTheme()
        currentPage?.let { updatePageWindow(it) }
    }

    override fun updateGamesLists() = selectPage.updateGamesLists(false)

    override fun onFavoritesChanged() = selectPage.updateGamesLists(true)

    override fun showKeyboard() = selectPage.showKeyboard()

    override fun hideKeyboard() = selectPage.hideKeyboard()

    operator fun get(flag: Flag): Boolean = settings[flag]

    operator fun get(key: EnumKey): Int = settings[key]

    operator fun get(key: IntKey): Int = settings[key]

    //------------------------------
    // Start actions
    //------------------------------
    fun showGameElementMenu(gameId: Int) {
        val info = getGameById(gameId) ?: return
        showPage(SelectMenuPage(this, info), true)
    }

    fun startGame(info: GameInfo, push: Boolean, startNew: Boolean) {
        val play = info.createGamePlay(this, -1) ?: return
        showFullscreenAd()
        showPage(play.page, push)
        play.start(startNew)
    }

    fun startPuzzle(info: GameInfo, puzzleNumber: Int, push: Boolean) {
        val play = info.createGamePlay(this, puzzleNumber) ?: return
        showPage(play.page, push)
        play.start(false)
    }

    fun startDemo(info: GameInfo) {
        val demo = info.createDemo(this) ?: return
        showPage(demo.page, true)
        demo.start()
    }

    fun startRandomGame() {
        val list = games.allGames
        if (list.isNotEmpty())
            startGame(list[Random.nextInt(list.size)], true, false)
    }

    /**
     * The purpose line comes first unless the rules text already starts with it.
     */
    fun showRules(info: GameInfo) {
        val text = TextView(this)
        val rules = info.getRulesText(this)
        val purpose = info.getPurpose(this)
        text.text = if (purpose.isNullOrEmpty() || rules.startsWith(purpose)) rules else TextUtils.concat(purpose, "\n\n", rules)
        text.setTextColor(uiTheme.textColor)
        Dialog.showView(this, info.name, ScrollView(this).apply { addView(text) })
    }

    fun showAboutPage() = showPage(AboutPage(this), true)

    fun showOptionsPage() = showPage(OptionsMainPage(this), true)

    fun createCustomSolitaire() {
        val type = customGameType ?: return
        showPage(CustomGameEditor(this, type.create(this, CustomGameInfo(this, type))), true)
    }

    /**
     * Asks the system for a document; it comes back in onActivityResult with requestCode.
     */
    fun openFile(requestCode: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Request 1004 (OPEN_PUZZLE_DEMO) replays the chosen puzzle solution file as a demo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != 1004 || resultCode != RESULT_OK || uri == null)
            return
        val solution = try {
            contentResolver.openInputStream(uri)?.let { PuzzleSolution.load(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        val info = solution?.let { getGameById(it.gameID) } as? BuiltinGameInfo ?: return
        val demo = DemoV2(this, info, solution.demo, solution.number)
        demo.page.init()
        showPage(demo.page, true)
        demo.start()
    }

    /**
     * Relaunches the activity, e.g. after a language change.
     */
    open fun restart() = recreate()

    //------------------------------
    // Per-app settings
    //------------------------------
    open fun allowRandomSolitaire(): Boolean = allowRandomSolitaire

    open fun allowPublishGame(): Boolean = true

    open fun getBackupFolderName(): String = appName

    open fun getHomePage(): String = ""
    open fun getDeveloper(): String = ""
    open fun getSupportEMail(): String = ""

    @Throws(MalformedURLException::class)
    abstract fun getPrivatePolicy(): URL

    /**
     * FLAG_KEEP_SCREEN_ON until resetKeepScreenOn; with timeout it ends by itself after
     * KEEP_SCREEN_ON_TIME.
     */
    fun setKeepScreenOn(timeout: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val root = findViewById<View>(R.id.PagesRoot) ?: return
        root.removeCallbacks(keepScreenOnEnd)
        if (timeout)
            root.postDelayed(keepScreenOnEnd, KEEP_SCREEN_ON_TIME)
    }

    private val keepScreenOnEnd = Runnable { resetKeepScreenOn() }

    fun resetKeepScreenOn() {
        findViewById<View>(R.id.PagesRoot)?.removeCallbacks(keepScreenOnEnd)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    open fun isGooglePlayServicesAvailable(): Boolean = false

    open fun setAnalyticsUserProperty(name: String, value: String) {}

    /**
     * Opens the store page of this app.
     */
    open fun rateApp() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    //------------------------------
    // Billing, premium and ads, then what the older ad and billing classes use
    //------------------------------
    /**
     * Returns whether a billing object was made; it reports back through onBillingCreated.
     */
    protected open fun createBilling(): Boolean = false

    fun isBillingAvailable(): Boolean = billing != null && !isPremium

    fun onBillingCreated(billing: Billing) {
        this.billing = billing
    }

    fun onBillingSetupFail() {
        billing = null
    }

    fun onBillingDisconnected() {
        billing = null
    }

    /**
     * info is the purchase text (HTML) kept under PREMIUM_INFO. The ads go.
     */
    fun setPremium(info: String) {
        isPremium = true
        settings[TextKey.PREMIUM_INFO] = info
        ads?.stop()
        ads = null
    }

    /**
     * No premium purchase is owned (any more, e.g. after a refund): the ads come back.
     */
    fun noPurchases() {
        val wasPremium = isPremium
        isPremium = false
        settings[TextKey.PREMIUM_INFO] = null
        if (wasPremium)
            initAds()
    }

    fun buyPremium() {
        billing?.buyPremium()
    }

    /**
     * The banners at the bottom and the fullscreen ads, asked for after the user's consent; a
     * premium user gets none.
     */
    var ads: Ads? = null
        private set
    val miniBanners = Vector<MiniBanner>()

    private fun initAds() {
        if (isPremium || ads != null)
            return
        if (miniBanners.isEmpty())
            initMiniBanners(miniBanners)
        val consent = getConsentInfo()
        if (consent == null)
            startAds(createAdProviders())
        else
            consent.request(this) { startAds(if (consent.canRequestAds()) createAdProviders() else null) }
    }

    /**
     * Without providers only the house ads show: the ads file's banners and the mini banners, the
     * default fullscreen pages and the ads file's ones.
     */
    private fun startAds(providers: Array<AdProvider>?) {
        if (isPremium || ads != null || isFinishing)
            return
        val banners = Vector<DefaultAdBanner>()
        val fullscreenAds = Vector<DefaultFullscreenAd>()
        val urls = Vector<String>()
        initDefaultFullscreenAds(urls)
        for (url in urls)
            fullscreenAds.add(DefaultFullscreenAd(this, mapOf("url" to url)))
        getAdsConfigFile()?.let { file ->
            try {
                assets.open(file).use { Ads.readConfig(this, it, banners, fullscreenAds) }
            } catch (e: IOException) {
                Log.e("GameActivity", "no ads file $file", e)
            }
        }
        banners.addAll(miniBanners)
        if (banners.isEmpty())
            banners.add(DefaultAdBanner(this))
        ads = Ads(this, providers ?: arrayOf(), findViewById(R.id.GameAdFrame), findViewById(R.id.GameDefaultAdBanner),
            banners, fullscreenAds).also { it.start() }
    }

    /**
     * A break between games: returns whether a fullscreen ad showed.
     */
    fun showFullscreenAd(): Boolean = ads?.showFullscreen() ?: false

    override fun onDestroy() {
        ads?.stop()
        ads = null
        super.onDestroy()
    }

    open fun createAdProviders(): Array<AdProvider>? = null

    open fun getConsentInfo(): ConsentInfo? = null

    open fun initDefaultFullscreenAds(config: Vector<String>) {}

    open fun initMiniBanners(miniBanners: Vector<MiniBanner>) {}

    open fun getAdsConfigFile(): String? = null

    //------------------------------
    // The older ad and billing classes (ad.*, inapp.InAppBilling and its subclasses) use these
    //------------------------------
    @JvmField
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * The older classes' string-key settings: the default preferences that settings also reads.
     * MainActivity makes it before this onCreate, as its theme manager needs it first.
     */
    lateinit var mSettings: com.telsafen.android.solitaires.Settings

    private var adManager: AdManager? = null

    fun getAdManager(): AdManager = adManager ?: AdManager(this).also { adManager = it }

    /** Set when the last purchase check could not reach the store. */
    @Volatile
    var isRestorePurchasesError = false

    fun restorePurchases() {
        billing?.queryPurchases()
    }

    // The older checker may report from its own thread.
    fun setBillingAvailable(available: Boolean) {
        if (!available)
            mHandler.post { onBillingSetupFail() }
    }

    fun setPremium(premium: Boolean) {
        mHandler.post { if (premium) setPremium("") else noPurchases() }
    }

    fun onPurchaseSuccess() = setPremium(true)

    fun onPurchaseFailure(message: String) {
        Log.w("GameActivity", "purchase failed: $message")
    }

    companion object {
        const val AUTO_START = "com.telsafen.android.AUTO_START"
        const val KEEP_SCREEN_ON_TIME = 5 * 60 * 1000L
    }
}
