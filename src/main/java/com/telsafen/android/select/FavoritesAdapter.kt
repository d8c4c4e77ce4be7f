package com.telsafen.android.select

import com.telsafen.android.settings.Flag
import com.telsafen.android.ui.BaseActivity
import java.util.Vector

/**
 * The favorite games as one sorted list. With fixed favorites these are the app's default games
 * and every custom game, as SingleGamesAdapter lists them; otherwise the user's favorites.
 * withRandom adds the Random solitaire row first, where the app offers it.
 */
class FavoritesAdapter(activity: BaseActivity, private val withRandom: Boolean, clickListener: GameListItem.ClickListener) :
    GameListAdapter(activity, clickListener) {

    init {
        updateList()
    }

    override fun updateList() {
        val games = Vector<GameInfo>()
        // Ids unknown to the game lists are skipped.
        if (activity.isFixedFavorites) {
            for (id in activity.defaultFavoritesIds)
                activity.builtinGames.getGameById(id)?.let { games.add(it) }
            synchronized(activity.customGames.games) { games.addAll(activity.customGames.games) }
        } else {
            activity.builtinGames.allGames.filterTo(games) { activity.favorites.isInFavorites(it) }
            synchronized(activity.customGames.games) { activity.customGames.games.filterTo(games) { activity.favorites.isInFavorites(it) } }
        }
        games.sort()
        items.clear()
        if (withRandom && activity.allowRandomSolitaire && !activity.settings[Flag.HIDE_RANDOM_SOLITAIRE])
            items.add(GameListRandomItem())
        for (game in games)
            items.add(GameListItem(activity, game, gameIcon, favoriteGameIcon))
    }
}
