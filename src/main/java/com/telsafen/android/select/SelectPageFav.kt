/*
 * Shows the favorite games as a single list, with no tabs or search, bound to a FavoritesAdapter
 * in init. onVisible and updateGamesLists both end by redrawing that list. updateGamesLists always
 * rebuilds it first, whatever flag it is passed.
 */
package com.telsafen.android.select

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity

import kotlin.math.max

internal class SelectPageFav(activity: GameActivity) : BaseSelectPage(activity, R.layout.select_fav_page) {
    private val adapter = FavoritesAdapter(activity, false, this)
    private val listView: RecyclerView

    init {
        menuButtonId = R.id.SelectFavPage_MenuButton

        listView = pageView.findViewById<RecyclerView>(R.id.SelectFavPage_List).apply {
            setBackgroundColor(activity.uiTheme.backgroundColor)
            adapter = this@SelectPageFav.adapter
        }

        // The menu icon is set only if loading returns a drawable and the button exists in the
        // layout.
        activity.loadIcon(R.drawable.tab_icon_more, -1)?.let {
            pageView.findViewById<ImageView>(R.id.SelectFavPage_MenuButton)?.run {
                setImageDrawable(it)
            }
        }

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
    }

    override fun updateSafeRect(pageView: View, rect: Rect) {
        // Same symmetric side padding as the tabbed pages: the larger of the left inset and the
        // space to the right of rect.right.
        val pad = max(rect.left, pageView.width - rect.right)
        pageView.findViewById<View>(R.id.SelectFavPage_Title)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        pageView.findViewById<View>(R.id.SelectFavPage_Pages)?.run {
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        pageView.setPadding(
            pageView.paddingLeft,
            rect.top,
            pageView.paddingRight,
            pageView.paddingBottom
        )
    }

    override fun onVisible() {
        super.onVisible()
        listView.setBackgroundColor(activity.uiTheme.backgroundColor)
        adapter.notifyDataSetChanged()
    }

    /**
     * favoritesChanged is ignored; the favorites list is the only one here, so it is rebuilt on
     * every call.
     */
    override fun updateGamesLists(favoritesChanged: Boolean) {
        adapter.updateList()
        adapter.notifyDataSetChanged()
    }

    companion object {
        val FAVORITES_IDS = intArrayOf(256, 3330, 513, 1294, 3337, 1809, 1810, 2320, 3082, 3085, 1032, 3342)

    }
}
