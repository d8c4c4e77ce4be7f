/*
 * Builds the game selection options page. It always adds the item-click popup and two flags. Only
 * when is250Plus is set does it add another flag, a tab order header and one reorder row for each
 * page of SelectPage250.TAB_PAGES.
 */
package com.telsafen.android.ui.options

import com.telsafen.android.select.SelectPage250
import com.telsafen.android.settings.EnumKey
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity

class SelectPageOptions(activity: GameActivity) : OptionsListPage(activity, R.string.game_selection_group, R.drawable.tab_icon_tree) {
    override fun createOptionsList() {
        addPopupItem(EnumKey.GAME_ITEM_CLICK)
        addItem(Flag.PUZZLE_BY_DEFAULT)
        addItem(Flag.ALWAYS_START_ITEM)

        if (activity.is250Plus) {
            addItem(Flag.HIDE_RANDOM_SOLITAIRE)
            addItem(OptionsItemHeader(adapter, R.string.tabs_order))
            // Each row receives its position index into the stored tab order.
            for (index in SelectPage250.TAB_PAGES.indices)
                addItem(OptionsItemTabOrder(adapter, SelectPage250.TAB_PAGES, index))
        }
    }
}
