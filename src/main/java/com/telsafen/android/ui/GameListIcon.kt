/*
 * Names the icon kinds a game list entry can show, each carrying the drawable resource id it
 * displays.
 */
package com.telsafen.android.ui

import com.telsafen.android.solitairelib.R

enum class GameListIcon(val imageId: Int) {
    GAME(R.drawable.icon_game),
    FAVORITE(R.drawable.icon_game_favorite),
    RANDOM(R.drawable.icon_game_random),
    EXPANDED_FOLDER(R.drawable.icon_old_select),
    COLLAPSED_FOLDER(R.drawable.icon_folder_closed);
}
