/*
 * A check row bound to one Flag setting, with its key and title taken from the flag. A tap inverts
 * the stored value and gives the page the new Boolean. It then redraws the list, so updateView
 * reads the settings again and shows the matching checkbox.
 */
package com.telsafen.android.ui.options

import android.view.View
import android.widget.ImageView
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R

/**
 * A check row of a flag; a tap stores the other value and reports it.
 */
class OptionsItemFlag(adapter: OptionsListAdapter, private val flag: Flag) : OptionsItem(adapter, flag.key, flag.nameId) {
    override fun getLayoutId(): Int = R.layout.options_flag_item

    override fun updateView(view: View) {
        super.updateView(view)
        view.findViewById<ImageView>(R.id.OptionsItem_Flag)?.setImageDrawable(
            activity.uiTheme.getCheckboxImage(activity, activity.settings[flag]))
    }

    override fun onItemClick() {
        val value = !activity.settings[flag]
        activity.settings[flag] = value
        adapter.onOptionKeyChanged(key, value)
        adapter.updateListView()
    }
}
