/*
 * Builds the toolbar options page from three flag items, then a header followed by two popups that
 * choose the toolbar location for portrait and for landscape.
 */
package com.telsafen.android.ui.options

import com.telsafen.android.settings.EnumKey
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity

class ToolbarPage(activity: GameActivity) : OptionsListPage(activity, R.string.theme_group_toolbar, R.drawable.icon_toolbar) {

    override fun createOptionsList() {
        addItem(Flag.HIDE_TITLE_IN_LANDSCAPE)
        addItem(Flag.HIDE_TIMER)
        addItem(Flag.COMBINE_GAME_AND_MOVES)

        // The header groups the two location popups added after it.
        addItem(OptionsItemHeader(adapter, R.string.toolbar_location))
        addPopupItem(EnumKey.PORTRAIT_TOOLBAR)
        addPopupItem(EnumKey.LANDSCAPE_TOOLBAR)
    }

}
