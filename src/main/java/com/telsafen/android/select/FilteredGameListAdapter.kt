/*
 * Builds the game selection list from built-in and custom games, optionally narrowed by a name
 * filter. Each rebuild copies both sources into one sorted list. It then refills the inherited
 * item list, putting a letter header before each new first letter, followed by the games under it.
 * Setting a filter stores the text and rebuilds; updateList rebuilds with the current filter and
 * notifies the view.
 */
package com.telsafen.android.select

import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.ui.BaseActivity
import java.util.Locale
import java.util.Vector

@Suppress("CanBeParameter")
class FilteredGameListAdapter(activity : BaseActivity, clickListener : GameListItem.ClickListener) : GameListAdapter(activity, clickListener) {
    /**
     * Merged, sorted copy of all games, cleared and refilled on every rebuild.
     */
    private val sourceGameList: Vector<GameInfo> = Vector()
    private var nameFilter: String = ""
    /**
     * Games that passed the last rebuild, in list order and without headers.
     */
    private var filteredGames: Vector<GameInfo> = Vector()

    /**
     * This runs after the fields above are initialised, so it can use them; it fills the items
     * once without a change notification.
     */
    init {
        applyFilter(false)
    }

    override fun updateList() {
        applyFilter(true)
    }

    fun applyNameFilter(filterText : String, notify : Boolean) {
        nameFilter = filterText
        applyFilter(notify)
    }

     fun applyFilter(notify : Boolean) {
        val locale = Locale.getDefault()
        sourceGameList.clear()
        sourceGameList.addAll(activity.builtinGames.allGames)
        synchronized(activity.customGames.games) {
            sourceGameList.addAll(activity.customGames.games)
        }
        sourceGameList.sort()
        items.clear()
        filteredGames.clear()

        if (nameFilter.isEmpty()) {
            // Starts as the zero char so the first named game opens a header. Because the list is
            // sorted, a new header is added only when the upper-cased first letter changes.
            var header = 0.toChar()
            for (game in sourceGameList) {
                // A game with an empty name gets no header but is still listed.
                if (game.name.isNotEmpty()) {
                    val h = game.name.uppercase(locale)[0]
                    if (header != h) {
                        header = h
                        items.add(GameListHeader(h.toString()))
                    }
                }
                items.add(GameListItem(activity, game, gameIcon, favoriteGameIcon))
                filteredGames.add(game)
            }
        } else {
            var header = 0.toChar()
            // The pattern and the names are both upper-cased with the default locale, so matching
            // ignores case: filter "ace" matches "Aces Up".
            val pattern = nameFilter.uppercase(locale)
            for (game in sourceGameList) {
                val gameName = game.name.uppercase(locale)
                // games outside this id range are matched by name only
                val isVisible : Boolean =
                    if (gameName.contains(pattern))
                        true
                    else if (game.id < CustomGameInfo.BASE_ID || (game.id and CustomGameInfo.CATALOG_GAME) == 0)
                        false
                    else game.author.uppercase(locale).contains(pattern)
                if (isVisible) {
                    if (game.name.isNotEmpty()) {
                        val h = game.name.uppercase(locale)[0]
                        if (header != h) {
                            header = h
                            items.add(GameListHeader(h.toString()))
                        }
                    }
                    items.add(GameListItem(activity, game, gameIcon, favoriteGameIcon, pattern))
                    filteredGames.add(game)
                }
            }
        }
        if (notify)
            notifyDataSetChanged()
    }

}
