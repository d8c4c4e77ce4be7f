/*
 * Base for a screen shown by GameActivity: each constructor builds the page view, either inflated
 * by init from a layout id or taken as a ready view, and a non-null title makes init wrap the
 * content in a titled layout with back and menu buttons. Later calls such as applyTheme,
 * updateSafeRect and setTitle look those title views up again by id on pageView, so their title
 * work only has an effect on titled pages. The menu button's clicks reach onClick, which asks
 * getMenu for commands and shows them, while doCommand forwards the shared commands to the
 * activity. Subclasses override the open hooks for keys, visibility, theme and permissions.
 */
package com.telsafen.android.ui

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Command

abstract class GameActivityPage : View.OnClickListener, Command.Listener {
    @JvmField val activity: GameActivity
    val pageView: View
    protected var pageTitle : String? = null
    private var menuButton: ImageView? = null
    private val iconId: Int
    private var icon: Drawable? = null
    private var iconColor = 0

    constructor(activity: GameActivity, pageViewId: Int) {
        this.activity = activity
        // pageTitle must be set before init runs, because init reads it to decide whether to wrap
        // the content in the title layout.
        pageTitle = null
        iconId = 0
        pageView = init(pageViewId)
    }

    constructor(activity: GameActivity, pageViewId: Int, pageTitleId: Int) {
        this.activity = activity
        pageTitle = activity.getString(pageTitleId)
        iconId = 0
        pageView = init(pageViewId)
    }

    constructor(activity: GameActivity, pageViewId: Int, pageTitle: String?) {
        this.activity = activity
        this.pageTitle = pageTitle
        iconId = 0
        pageView = init(pageViewId)
    }

    /**
     * This is the only constructor that sets a non-zero iconId, so getIcon returns null for pages
     * built any other way.
     */
    constructor(activity: GameActivity, pageViewId: Int, pageTitleId: Int, iconId: Int) {
        this.activity = activity
        pageTitle = activity.getString(pageTitleId)
        this.iconId = iconId
        pageView = init(pageViewId)
    }

    /**
     * The given view is used as is, with no title wrapping, and menuButton stays null unless
     * menuButtonId is set later.
     */
    constructor(activity: GameActivity, pageView: View) {
        this.activity = activity
        pageTitle = null
        iconId = 0
        this.pageView = pageView
    }

    /**
     * Only titled pages are adjusted, and the view argument is the one padded, not necessarily
     * pageView.
     */
    open fun updateSafeRect(view: View, safeRect: Rect) {
        val pageTitle = pageTitle
        if (pageTitle != null) {
            // The larger of the left and right insets is used on both sides so the padding stays
            // symmetric, e.g. width 1000, safeRect left 40 and right 980 gives max(40, 20) = 40.
            val safeSide = Math.max(safeRect.left, view.width - safeRect.right)

            var child = view.findViewById<View>(R.id.PageTitle_Title)
            if (child != null) {
                child.setPadding(
                    safeSide,
                    child.paddingTop,
                    safeSide,
                    child.paddingBottom
                )
            }

            child = view.findViewById(R.id.PageTitle_Layout)
            if (child != null) {
                child.setPadding(
                    safeSide,
                    child.paddingTop,
                    safeSide,
                    child.paddingBottom
                )
            }

            // Bottom padding can only grow, e.g. with safeBottom true, height 2000,
            // safeRect.bottom 1950 and padding 10 the result is max(10, 50) = 50; with safeBottom
            // false the existing padding stays.
            val safeBottom = Math.max(
                view.paddingBottom,
                if (this.safeBottom) view.height - safeRect.bottom else 0
            )

            // Top padding is replaced by safeRect.top on every call rather than added to it.
            view.setPadding(
                view.paddingLeft,
                safeRect.top,
                view.paddingRight,
                safeBottom
            )
        }
    }

    // Inflates the page; a titled page is wrapped into the title layout with back and menu buttons
    private fun init(pageViewId: Int): View {
        val page = activity.inflateView(pageViewId)
        var view: View

        if (pageTitle != null) {

            // The title layout becomes the returned pageView, and the content page is placed
            // inside PageTitle_Layout; any view missing from the layout is simply skipped.
            view = activity.inflateView(R.layout.titled_page)
            val layout = view.findViewById<LinearLayout>(R.id.PageTitle_Layout)
            layout?.addView(page)

            val theme = activity.uiTheme
            val titleColor = theme.textColor
            val titleView = view.findViewById<TextView>(R.id.PageTitle_Text)

            titleView?.apply {
                this.text = pageTitle
                setTextColor(titleColor)
            }

            val menuView = view.findViewById<ImageView>(R.id.PageTitle_Menu)
            if (menuView != null) {
                menuView.setImageDrawable(activity.loadIcon(R.drawable.tab_icon_more, titleColor))
                menuView.setOnClickListener(this)
                // getMenu is called while the base constructor is running, so an override must not
                // depend on subclass state that is set later.
                menuView.visibility = if (getMenu() == null) View.GONE else View.VISIBLE
            }
            menuButton = menuView

            val backButton = view.findViewById<ImageView>(R.id.PageTitle_Back)
            if (backButton != null) {
                backButton.setImageDrawable(
                    activity.loadIcon(
                        if (activity.isRTL) R.drawable.tab_icon_back_rtl else R.drawable.tab_icon_back,
                        titleColor
                    )
                )
                // A back click first offers the page onBackKey, and only when that returns false
                // does the activity go back a page.
                backButton.setOnClickListener { _: View? ->
                    if (!onBackKey()) activity.pageBack()
                }
            }

            view.setBackgroundColor(theme.backgroundColor)

            // Only the dark case is changed here, so light themes keep the layout's defaults;
            // applyTheme sets both cases.
            if (theme.isDarkTheme) {
                var child = view.findViewById<View>(R.id.PageTitle_Separator)
                child?.visibility = View.VISIBLE

                child = view.findViewById(R.id.PageTitle_Shadow)
                child?.visibility = View.INVISIBLE
            }
        } else view = page

        return view
    }

    fun findViewById(id: Int): View {
        return pageView.findViewById(id)
    }

    fun invalidate() {
        pageView.invalidate()
    }

    fun post(action: Runnable) {
        pageView.post(action)
    }

    fun postDelayed(action: Runnable?, delayMillis: Long) {
        pageView.postDelayed(action, delayMillis)
    }

    var visibility: Int
        get() = pageView.visibility
        set(visibility) {
        pageView.visibility = visibility
        // onInvisible fires on every set to INVISIBLE or GONE, even if the page was already
        // hidden; onVisible is never called from here.
        if (visibility == View.INVISIBLE || visibility == View.GONE) onInvisible()
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun isFullscreen(): Boolean {
        return false
    }

    open fun onBackKey(): Boolean {
        return false
    }

    open fun onPermissionResult(requestCode: Int, permission: String?, granted: Boolean) {}

    open fun getSystemBarColor(): Int {
        val theme = activity.uiTheme
        return if (theme.isDarkTheme) Color.BLACK else Color.WHITE
    }

    open fun onInvisible() {}
    open fun onVisible() {}
    /**
     * Repeats init's colouring for titled pages, so a theme change recolours the background,
     * title, icons, separator and shadow.
     */
    open fun applyTheme() {
        if (pageTitle != null) {
            val theme = activity.uiTheme
            val titleColor = theme.textColor

            pageView.setBackgroundColor(theme.backgroundColor)

            val title = pageView.findViewById<TextView>(R.id.PageTitle_Text)
            if (title != null) title.setTextColor(titleColor)

            val menu = menuButton
            // The menu icon is reloaded only when it is visible, so a page without a menu keeps
            // its button hidden.
            if (menu != null && menu.visibility == View.VISIBLE) menu.setImageDrawable(
                activity.loadIcon(
                    R.drawable.tab_icon_more,
                    titleColor
                )
            )

            val back = pageView.findViewById<ImageView>(R.id.PageTitle_Back)
            if (back != null) back.setImageDrawable(
                activity.loadIcon(
                    if (activity.isRTL) R.drawable.tab_icon_back_rtl else R.drawable.tab_icon_back,
                    titleColor
                )
            )

            val separator = pageView.findViewById<View>(R.id.PageTitle_Separator)
            val shadow = pageView.findViewById<View>(R.id.PageTitle_Shadow)
            if (theme.isDarkTheme) {
                separator?.visibility = View.VISIBLE
                shadow?.visibility = View.INVISIBLE
            }
            else {
                separator?.visibility = View.GONE
                shadow?.visibility = View.VISIBLE
            }
        }
    }

    open fun getTitle(): String? {
        return pageTitle
    }

    open fun getMenu(): Array<Command>? {
        return null
    }

    protected var menuButtonId = 0
        set(buttonId) {
        field = buttonId
        // Replaces menuButton with the view of that id and routes its clicks to onClick;
        // applyTheme then recolours it with the more icon when it is visible.
        menuButton = pageView.findViewById(buttonId)
        menuButton?.setOnClickListener(this)
    }

    protected fun setTitleButton(drawableId: Int, onClickListener: View.OnClickListener) {
        // The button is shown only if both the view and the vector drawable exist; otherwise
        // nothing changes.
        val button = pageView.findViewById<ImageView>(R.id.PageTitle_Button)
        if (button != null) {
            val drawable = VectorDrawableCompat.create(activity.resources, drawableId, null)
            if (drawable != null) {
                button.setImageDrawable(drawable)
                button.setOnClickListener(onClickListener)
                button.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null title leaves the text view as it was but clears pageTitle, so later applyTheme and
     * updateSafeRect skip all title work.
     */
    fun setTitle(title: String?) {
        if (title != null) {
            val titleView = pageView.findViewById<TextView>(R.id.PageTitle_Text)
            titleView?.text = title
        }
        pageTitle = title
    }

    /**
     * Every view that registered this page as its listener opens the menu, whatever its id.
     */
    override fun onClick(v: View) {
        showMenu()
    }

    open fun showMenu() {
        val menu = getMenu()
        if (menu != null) OptionsMenu.show(activity, menu)
    }

    override fun doCommand(command: Command, arg: Any?) {
        // Commands not listed here are ignored.
        when (command) {
            Command.START_RANDOM -> activity.startRandomGame()
            Command.ABOUT -> activity.showAboutPage()
            Command.OPTIONS -> activity.showOptionsPage()
            Command.REMOVE_ADS -> activity.buyPremium()
            Command.OPEN_PUZZLE_DEMO -> activity.openFile(1004)
            else -> {
            }
        }
    }

    open fun onStop() {}
    /**
     * False by default, so updateSafeRect keeps the existing bottom padding unless a subclass
     * returns true.
     */
    open val safeBottom: Boolean
        get() = false

    // Caches the loaded icon for the last requested color
    fun getIcon(color: Int): Drawable? {
        // With iconId 0 null is returned; otherwise the icon is reloaded only when the color
        // changes, e.g. colors A, A, B load twice.
        if (iconId != 0) {
            if (icon == null || color != iconColor) {
                icon = activity.loadIcon(iconId, color)
                iconColor = color
            }
            return icon
        }
        return null
    }
}
