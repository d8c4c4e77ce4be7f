/*
 * Builds a two-tab selection page holding only the favorites list and the custom game tree, with
 * no search field. Tabs pairs the two header Ids with the two pages in order. onVisible,
 * applyTheme and updateGamesLists follow the same steps as the four-tab page, but over just these
 * two adapters.
 */
package com.telsafen.android.select

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity

import kotlin.math.max

internal class SelectPageSingle(activity: GameActivity) : BaseSelectPage(activity,
    R.layout.select_2tabs_page) {
    /**
     * Tracks the current page, whose keyboard flag onVisible reads.
     */
    private val tabs = Tabs(activity, pageView, TABS, TAB_PAGES)

    private val favoritesList: RecyclerView
    private val favoriteAdapter = FavoritesAdapter(activity, true, this)
    private val customTree: RecyclerView
    private val customTreeAdapter = GamesTreeAdapter(activity ,this, activity.customGames)

    init {
        pageView.setBackgroundColor(activity.uiTheme.backgroundColor)
        favoritesList = pageView.findViewById<RecyclerView>(R.id.SelectPage_Favorites).apply {
            adapter = favoriteAdapter
        }

        customTree = pageView.findViewById<RecyclerView>(R.id.SelectPage_CustomTree).apply {
            adapter = customTreeAdapter
        }

        val rect = activity.safeRect
        if (rect != null) {
            // Side insets go to the title and pages views; the page itself takes only the top
            // inset.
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
        // E.g. left 40 on a 1080-wide view whose rect.right is 1080 gives max(40, 0), so pad 40 on
        // both sides.
        val pad = max(rect.left, pageView.width - rect.right)
        pageView.findViewById<View>(R.id.SelectPage_Title)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        pageView.findViewById<View>(R.id.SelectPage_Pages)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        pageView.setPadding(
            pageView.paddingLeft,
            rect.top,
            pageView.paddingRight,
            pageView.paddingBottom
        )
    }

    /**
     * This page has no search field, so there is no keyboard to show or hide.
     */
    override fun hideKeyboard() {}
    override fun showKeyboard() {}

    override fun onVisible() {
        super.onVisible()

        tabs.updateTabsIfNeed()
        // Fires only when the current tab's page has its keyboard flag set; neither entry in
        // TAB_PAGES passes the trailing argument.
        if (tabs.currentPage.keyboard)
            activity.showKeyboard()

        pageView.setBackgroundColor(activity.uiTheme.backgroundColor)
        favoriteAdapter.notifyDataSetChanged()
        customTreeAdapter.notifyDataSetChanged()
    }

    override fun applyTheme() {
        super.applyTheme()

        val theme = activity.uiTheme
        pageView.setBackgroundColor(theme.backgroundColor)

        // Must run before the local tabs View below shadows the field of the same name.
        tabs.updateTabs()

        pageView.findViewById<ImageView>(R.id.SelectPage_MoreButton)?.run {
            setImageDrawable(activity.loadIcon(R.drawable.tab_icon_more, theme.textColor))
        }

        val separator = pageView.findViewById<View>(R.id.SelectPage_Separator)
        val shadow = pageView.findViewById<View>(R.id.SelectPage_Shadow)
        val tabs = pageView.findViewById<View>(R.id.SelectPage_Tabs)
        // Dark themes show the separator and hide the shadow; light themes remove the separator
        // from layout and show the shadow.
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
        // Favorite changes rebuild only the favorites list, other changes only the custom tree;
        // both lists are redrawn either way.
        if (favoritesChanged) {
            favoriteAdapter.updateList()
        } else {
            customTreeAdapter.updateList()
        }

        favoriteAdapter.notifyDataSetChanged()
        customTreeAdapter.notifyDataSetChanged()
    }

    companion object {
        val TABS = arrayOf(
            Tabs.Ids(R.id.SelectPage_Tab0, R.id.SelectPage_Tab0_Icon, R.id.SelectPage_Tab0_Text),
            Tabs.Ids(R.id.SelectPage_Tab1, R.id.SelectPage_Tab1_Icon, R.id.SelectPage_Tab1_Text),
            )

        /**
         * The favorites page takes its title from the game_list_tab string.
         */
        val TAB_PAGES = arrayOf(
            Tabs.Page(R.id.SelectPage_Favorites, R.string.game_list_tab, R.drawable.tab_icon_favorites),
            Tabs.Page(R.id.SelectPage_CustomTree, R.string.custom_list_tab, R.drawable.tab_icon_custom),
        )

    }
}
