/*
 * A section title row whose layout root is itself the TextView. It is drawn in the header colours
 * and set disabled from init, so the adapter ignores taps on it.
 */
package com.telsafen.android.ui.options

import android.view.View
import android.widget.TextView
import com.telsafen.android.solitairelib.R

/**
 * The title of the rows below it; it takes no taps.
 */
class OptionsItemHeader(adapter: OptionsListAdapter, titleId: Int) : OptionsItem(adapter, "", titleId) {
    init {
        isEnabled = false
    }

    override fun getLayoutId(): Int = R.layout.options_header

    override fun updateView(view: View) {
        // Does not call the base updateView, because this layout has no separate name or
        // second-line views.
        val theme = activity.uiTheme
        (view as TextView).text = title
        view.setTextColor(theme.listHeaderTextColor)
        view.setBackgroundColor(theme.listHeaderBackgroundColor)
    }
}
