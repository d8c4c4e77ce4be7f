/*
 * Each instance is one options row for one tab position. The row shows the icon and title of the
 * tab that the stored order places at position number. Clicking the row offers positions 1 to 4.
 * Choosing a different position moves that tab there, shifts the other tabs, and saves the order
 * as ids joined by ';'.
 */
package com.telsafen.android.ui.options

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telsafen.android.select.Tabs
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.Dialog
import java.util.Vector

class OptionsItemTabOrder(adapter: OptionsListAdapter, private val tabs: Array<Tabs.Page>, private val number: Int)
    : OptionsItem(adapter, "", ""), Dialog.OnItemClickListener {
    private val layoutId = R.layout.game_list_item

    private var nameViewId = 0
    private var iconId = 0
    private var icon: Drawable? = null

    private fun getTabID(): Int {
        // Reads the order fresh on each call, so every row reflects a move made from any other
        // row.
        val order = Tabs.getOrder(activity, tabs.size, TextKey.TABS_ORDER)
        return order[number]
    }

    override fun getLayoutId(): Int = layoutId

    override fun getNameViewId(): Int = nameViewId

    override fun updateView(view: View) {
        val textColor = activity.uiTheme.textColor

        val page = tabs[getTabID()]
        var icon = icon
        if ((icon == null) || (iconId != page.iconId)) {
            icon = activity.loadIcon(page.iconId, textColor)
            this.icon = icon
        }

        icon?.let { view.findViewById<ImageView>(R.id.GameItem_Icon)?.setImageDrawable(it) }
        view.findViewById<TextView>(R.id.GameItem_Title)?.let {
            it.setTextColor(textColor)
            it.setText(page.titleId)
        }
    }

    override fun onItemClick() {
        val tabID = getTabID()
        // Labels 1 to 4 map to indexes 0 to 3, and this row's position is preselected.
        Dialog.showSingleChoiceItems(activity, tabs[tabID].titleId, arrayOf<CharSequence>("1", "2", "3", "4"), number, this)
    }

    override fun onDialogItemClicked(index: Int) {
        val tabID = getTabID()
        // Picking the current position changes nothing.
        if (index != number) {
            val order = Vector<Int>()
            for (id in Tabs.getOrder(activity, tabs.size, TextKey.TABS_ORDER)) {
                if (id != tabID)
                    order.add(id)
            }
            // Example: for order 0;1;2;3, moving tab 3 to index 1 first removes it to give 0,1,2
            // and then inserts it to give 0;3;1;2.
            order.insertElementAt(tabID, index)

            val text = StringBuilder()
            for (id in order) {
                if (text.isNotEmpty())
                    text.append(';')

                text.append(id)
            }
            activity.settings.set(TextKey.TABS_ORDER, text.toString())
            adapter.updateListView()
        }
    }
}
