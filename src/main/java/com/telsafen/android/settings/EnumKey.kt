/*
 * Each constant names a stored int and the string ids of its title and choices. The int indexes
 * itemNameIds, and default 0 picks the first choice, such as the menu for GAME_ITEM_CLICK.
 */
package com.telsafen.android.settings

import com.telsafen.android.solitairelib.R

/**
 * Choice preferences stored as the index of the chosen item name.
 */
enum class EnumKey(val key: String, val default: Int, val nameId: Int, val itemNameIds: IntArray) {
    GAME_ITEM_CLICK("GAME_ITEM_CLICK", 0, R.string.game_item_click,
        intArrayOf(R.string.game_item_click_menu, R.string.game_item_click_start)),
    PORTRAIT_TOOLBAR("PORTRAIT_TOOLBAR", 0, R.string.portrait_toolbar,
        intArrayOf(R.string.toolbar_bottom, R.string.toolbar_top)),
    /**
     * Three choices here, so valid values run from 0 to 2.
     */
    LANDSCAPE_TOOLBAR("LANDSCAPE_TOOLBAR", 0, R.string.landscape_toolbar,
        intArrayOf(R.string.toolbar_left, R.string.toolbar_right, R.string.toolbar_bottom))
}
