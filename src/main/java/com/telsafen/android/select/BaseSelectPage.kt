package com.telsafen.android.select

import com.telsafen.android.settings.EnumKey
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage

/**
 * Base of the game selection pages, the root page of GameActivity. A tap on a game opens its menu
 * while GAME_ITEM_CLICK is 0 and starts it otherwise; a long tap always opens the menu.
 */
abstract class BaseSelectPage(activity: GameActivity, layoutId: Int) : GameActivityPage(activity, layoutId),
    GameListItem.ClickListener {

    /**
     * True when only the favorites changed; otherwise the custom and all-games lists are rebuilt too.
     */
    abstract fun updateGamesLists(favoritesChanged: Boolean)

    open fun showKeyboard() {}
    open fun hideKeyboard() {}

    override fun gameItemClick(gameId: Int) {
        if (activity[EnumKey.GAME_ITEM_CLICK] == 0)
            activity.showGameElementMenu(gameId)
        else
            activity.getGameById(gameId)?.let { activity.startGame(it, true, false) }
    }

    override fun gameItemLongClick(gameId: Int) {
        // Negative ids belong to rows without a game.
        if (gameId >= 0)
            activity.showGameElementMenu(gameId)
    }
}
