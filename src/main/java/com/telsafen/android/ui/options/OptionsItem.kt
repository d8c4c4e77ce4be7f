package com.telsafen.android.ui.options

import android.view.View
import android.widget.TextView
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity

/**
 * A row of an options list: a name and an optional second line under it. The adapter inflates
 * getLayoutId() and lets updateView fill it; a tap calls onItemClick.
 */
open class OptionsItem(val adapter: OptionsListAdapter, val key: String, val title: String) {
    private var secondName: String? = null

    constructor(adapter: OptionsListAdapter, key: String, titleId: Int) : this(adapter, key, adapter.activity.getString(titleId))

    val activity: GameActivity
        get() = adapter.activity

    /**
     * A disabled row is greyed and takes no taps.
     */
    open var isEnabled = true

    val textColor: Int
        get() = if (isEnabled) activity.uiTheme.textColor else activity.uiTheme.disabledTextColor

    open fun getLayoutId(): Int = R.layout.options_item

    open fun getNameViewId(): Int = R.id.OptionsItem_Name

    open fun getSecondNameViewId(): Int = R.id.OptionsItem_SecondName

    fun setSecondName(text: String?) {
        secondName = text
    }

    open fun updateView(view: View) {
        view.findViewById<TextView>(getNameViewId())?.let {
            it.text = title
            it.setTextColor(textColor)
        }
        view.findViewById<TextView>(getSecondNameViewId())?.let {
            it.text = secondName
            it.setTextColor(textColor)
            it.visibility = if (secondName == null) View.GONE else View.VISIBLE
        }
    }

    open fun onItemClick() {}
}
