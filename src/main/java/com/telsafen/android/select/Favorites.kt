package com.telsafen.android.select

import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity

/**
 * The user's favorite games, stored as game ids each followed by ';' ("256;3330;"). An app with
 * fixed favorites has exactly its default ids. Nothing here looks at the game lists, so it works
 * before they are built.
 */
class Favorites(private val activity: BaseActivity) {
    private val ids = ArrayList<Int>()

    fun init() {
        ids.clear()
        val data = activity.settings[TextKey.FAVORITES]
        if (data == null) {
            ids.addAll(activity.defaultFavoritesIds.toList())
        } else if (data.isNotEmpty() && !data.contains(';')) {
            // The older value: four decimal digits per game, group then index, so "1302" is
            // (13 << 8) + 2.
            for (i in 0 until data.length / 4) {
                val value = data.substring(i * 4, i * 4 + 4).toIntOrNull() ?: continue
                ids.add(((value / 100) shl 8) + value % 100)
            }
        } else {
            for (item in data.split(';'))
                item.toIntOrNull()?.let { ids.add(it) }
        }
    }

    fun isInFavorites(game: GameInfo): Boolean =
        if (activity.isFixedFavorites) activity.defaultFavoritesIds.contains(game.id) else ids.contains(game.id)

    /**
     * False when the game is already a favorite. With showToast the user is told either way.
     */
    fun addAndStore(game: GameInfo, showToast: Boolean): Boolean {
        if (ids.contains(game.id)) {
            if (showToast)
                activity.showToast(R.string.already_in_favorites)
            return false
        }
        ids.add(game.id)
        store()
        if (showToast)
            activity.showToast(R.string.added_to_favorites)
        return true
    }

    fun removeAndStore(game: GameInfo) {
        if (ids.remove(game.id)) {
            store()
            activity.onFavoritesChanged()
        }
    }

    private fun store() {
        activity.settings[TextKey.FAVORITES] = ids.joinToString("") { "$it;" }
    }
}
