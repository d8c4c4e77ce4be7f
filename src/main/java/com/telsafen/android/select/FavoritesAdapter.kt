package com.telsafen.android.select

import com.telsafen.android.settings.Flag
import com.telsafen.android.ui.BaseActivity

/**
 * The favorite games, built-in and custom, in name order. With random the Random solitaire row
 * comes first where the app allows it and the user has not hidden it.
 */
class FavoritesAdapter(activity: BaseActivity, private val random: Boolean, clickListener: GameListItem.ClickListener) :
    GameListAdapter(activity, clickListener) {

    init {
        updateList()
    }

    override fun updateList() {
        items.clear()
        if (random && activity.allowRandomSolitaire && !activity.settings[Flag.HIDE_RANDOM_SOLITAIRE])
            items.add(GameListRandomItem())
        val games = (activity.builtinGames.allGames + synchronized(activity.customGames.games) { activity.customGames.games.toList() })
            .filter { activity.favorites.isInFavorites(it) }.sorted()
        for (game in games)
            items.add(GameListItem(activity, game, gameIcon, favoriteGameIcon))
    }
}
