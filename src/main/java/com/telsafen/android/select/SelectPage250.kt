/*
 * Builds a four-tab game selection page with favorites, the built-in game tree, the custom game
 * tree and a searchable list of all games. Each tab is a RecyclerView bound to its own adapter in
 * init. Search edits are trimmed and, when they differ from the stored filter, passed to the
 * all-games adapter; a clear button shows only while the trimmed text is not empty. onVisible and
 * applyTheme re-read the activity's theme and redraw the lists. updateGamesLists rebuilds only the
 * adapters the caller flags before redrawing all of them.
 */
package com.telsafen.android.select

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Command
import com.telsafen.android.ui.GameActivity

import kotlin.math.max

/**
 * Registers itself as the search field's TextWatcher, so afterTextChanged runs on every edit,
 * including the one made by the clear button.
 */
internal class SelectPage250(activity: GameActivity) : BaseSelectPage(activity, R.layout.select_4tabs_page),
    TextWatcher {

    /**
     * Receives the four header Ids and four pages in matching order and exposes the current page
     * through currentPage.
     */
    private val tabs = Tabs(activity, pageView, TABS, TAB_PAGES)

    private val favoritesList: RecyclerView
    private val favoriteAdapter = FavoritesAdapter(activity, true, this)
    private val gameTree: RecyclerView
    private val gameTreeAdapter = GamesTreeAdapter(activity, this, activity.games)
    private val customTree: RecyclerView
    private val customTreeAdapter = GamesTreeAdapter(activity, this, activity.customGames)
    private val allGamesList: RecyclerView
    private val allGamesListAdapter = FilteredGameListAdapter(activity, this)

    /**
     * Last trimmed search text sent to the all-games adapter; it starts empty, so typing only
     * spaces at first does not refilter.
     */
    private var filter = ""
    private val searchEditor: EditText

    init {
        val theme = activity.uiTheme
        pageView.setBackgroundColor(theme.backgroundColor)
        favoritesList = pageView.findViewById<RecyclerView>(R.id.SelectPage_Favorites).apply {
            adapter = favoriteAdapter
        }

        gameTree = pageView.findViewById<RecyclerView>(R.id.SelectPage_Tree).apply {
            adapter = gameTreeAdapter
        }

        customTree = pageView.findViewById<RecyclerView>(R.id.SelectPage_CustomTree).apply {
            adapter = customTreeAdapter
        }

        allGamesList = pageView.findViewById<RecyclerView>(R.id.SelectPage_AllGamesList).apply {
            adapter = allGamesListAdapter
        }

        searchEditor = pageView.findViewById<EditText>(R.id.SelectPage_GameSearch).apply {
            addTextChangedListener(this@SelectPage250)
            setTextColor(theme.textColor)
        }

        Command.AVAILABLE.getIcon(activity, theme.textColor)?.let {
            pageView.findViewById<ImageView>(R.id.SelectPage_GameSearchIcon).setImageDrawable(it)
        }


        pageView.findViewById<ImageView>(R.id.SelectPage_GameSearchClear).apply {
            setImageDrawable(activity.loadIcon(R.drawable.icon_edit_clear, -1))

            setOnClickListener {
                searchEditor.setText("")
            }

            // Hidden at start; afterTextChanged shows it only while the trimmed search text is not
            // empty.
            visibility = View.INVISIBLE
        }

        // With no safe rect, the padding from the layout is left unchanged.
        val rect = activity.safeRect
        if (rect != null) {
            updateSafeRect(pageView, rect)
            pageView.setPadding(
                pageView.paddingLeft,
                rect.top,
                pageView.paddingRight,
                pageView.paddingBottom
            )
        }

        menuButtonId = R.id.SelectPage_MoreButton
    }

    override fun updateSafeRect(pageView: View, rect: Rect) {
        // The larger of the left and right insets goes on both sides so content stays centred,
        // e.g. width 1080, left 0, right 990 gives pad 90 for both sides.
        val pad = max(rect.left, pageView.width - rect.right)
        pageView.findViewById<View>(R.id.SelectPage_Title)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        pageView.findViewById<View>(R.id.SelectPage_Pages)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        // Only the top inset moves the whole page; side insets go to the title and pages views
        // above.
        pageView.setPadding(
            pageView.paddingLeft,
            rect.top,
            pageView.paddingRight,
            pageView.paddingBottom
        )
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Trim leading and trailing characters with codes up to space
        val text = searchEditor.text.toString().let {
            // Example: for "  ab " start moves to 2, the first non-space sets noSpace, then end
            // steps back from 4 to 3, giving "ab"; an empty or all-space string ends with start
            // past end and yields an empty string.
            var start = 0
            var end = it.length - 1
            var noSpace = false

            while (start <= end) {
                val c = it[if (noSpace) end else start]
                // Control characters count as space too, since any code at or below 32 is trimmed.
                val isSpace = (c.code <= 32)
                if (noSpace) {
                    if (!isSpace) break else end -= 1
                } else {
                    if (isSpace) start += 1 else noSpace = true
                }
            }

            it.subSequence(start, end + 1).toString()
        }

        // Typing a trailing space leaves the trimmed text unchanged, so the adapter is not
        // refiltered.
        if (filter != text) {
            filter = text
            allGamesListAdapter.applyNameFilter(text, true)
        }

        pageView.findViewById<ImageView>(R.id.SelectPage_GameSearchClear)?.run {
            if (text.isNotEmpty()) {
                if (visibility != View.VISIBLE)
                    visibility = View.VISIBLE
            } else {
                if (visibility != View.INVISIBLE)
                    visibility = View.INVISIBLE
            }
        }

    }

    override fun onVisible() {
        super.onVisible()

        tabs.updateTabsIfNeed()

        // Brings the keyboard up only when the current tab's page has its keyboard flag set.
        if (tabs.currentPage.keyboard)
            activity.showKeyboard()

        val theme = activity.uiTheme
        pageView.setBackgroundColor(activity.uiTheme.backgroundColor)
        // All four adapters rebind their rows so they pick up the current theme and data.
        favoriteAdapter.notifyDataSetChanged()
        customTreeAdapter.notifyDataSetChanged()
        allGamesListAdapter.notifyDataSetChanged()
        gameTreeAdapter.notifyDataSetChanged()

        searchEditor.setTextColor(theme.textColor)
        Command.AVAILABLE.getIcon(activity, theme.textColor)?.let {
            pageView.findViewById<ImageView>(R.id.SelectPage_GameSearchIcon)?.run {
                setImageDrawable(it)
            }
        }
    }

    override fun applyTheme() {
        super.applyTheme()

        val theme = activity.uiTheme
        pageView.setBackgroundColor(theme.backgroundColor)

        // Runs on the tabs field; the local tabs declared below shadows it, so this call must stay
        // above that line.
        tabs.updateTabs()

        pageView.findViewById<ImageView>(R.id.SelectPage_MoreButton)?.run {
            setImageDrawable(activity.loadIcon(R.drawable.tab_icon_more, theme.textColor))
        }

        val separator = pageView.findViewById<View>(R.id.SelectPage_Separator)
        val shadow = pageView.findViewById<View>(R.id.SelectPage_Shadow)
        val tabs = pageView.findViewById<View>(R.id.SelectPage_Tabs)
        // Dark themes show the separator and hide the shadow; light themes remove the separator
        // from layout with GONE and show the shadow.
        if (theme.isDarkTheme) {
            separator?.visibility = View.VISIBLE
            shadow?.visibility = View.INVISIBLE
            tabs.setBackgroundResource(R.drawable.tabs_dark)
        } else {
            separator?.visibility = View.GONE
            shadow?.visibility = View.VISIBLE
            tabs.setBackgroundResource(R.drawable.tabs_light)
        }
    }

    override fun updateGamesLists(favoritesChanged: Boolean) {
        // Favorite changes rebuild only the favorites list, other changes the custom tree and
        // all-games list; the built-in game tree is never rebuilt here, only redrawn.
        if (favoritesChanged) {
            favoriteAdapter.updateList()
        } else {
            customTreeAdapter.updateList()
            allGamesListAdapter.updateList()
        }

        // Runs the all-games adapter's filter again after its list may have been rebuilt.
        allGamesListAdapter.applyFilter(true)
        favoriteAdapter.notifyDataSetChanged()
        gameTreeAdapter.notifyDataSetChanged()
        customTreeAdapter.notifyDataSetChanged()
    }


    override fun hideKeyboard() {
        with(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
            hideSoftInputFromWindow(searchEditor.windowToken, 0)
        }
    }

    override fun showKeyboard() {
        activity.showKeyboard(searchEditor)
    }

    companion object {

        /**
         * Four tab headers, each given as container, icon and text view ids, in the same order as
         * TAB_PAGES.
         */
        val TABS = arrayOf(
            Tabs.Ids(R.id.SelectPage_Tab0, R.id.SelectPage_Tab0_Icon, R.id.SelectPage_Tab0_Text),
            Tabs.Ids(R.id.SelectPage_Tab1, R.id.SelectPage_Tab1_Icon, R.id.SelectPage_Tab1_Text),
            Tabs.Ids(R.id.SelectPage_Tab2, R.id.SelectPage_Tab2_Icon, R.id.SelectPage_Tab2_Text),
            Tabs.Ids(R.id.SelectPage_Tab3, R.id.SelectPage_Tab3_Icon, R.id.SelectPage_Tab3_Text)
        )

        /**
         * Each page names the view shown for its tab, its title string and its icon; only the last
         * page passes a trailing true.
         */
        val TAB_PAGES = arrayOf(
            Tabs.Page(R.id.SelectPage_Favorites, R.string.favorites_tab, R.drawable.tab_icon_favorites),
            Tabs.Page(R.id.SelectPage_Tree, R.string.game_tree_tab, R.drawable.tab_icon_tree),
            Tabs.Page(R.id.SelectPage_CustomTree, R.string.custom_list_tab, R.drawable.tab_icon_custom),
            Tabs.Page(R.id.SelectPage_ListPage, R.string.game_list_tab, R.drawable.tab_icon_all_games, true)
        )

        val DEFAULT_FAVORITES_IDS = intArrayOf(256, 3330, 513, 1294, 3337, 1810, 2320, 3082, 1032)
    }
}
