/*
 * A row with an optional icon that does nothing itself when tapped: it passes its key with a null
 * value to the page through the adapter. setSecondText and setEnable expose the base row's second
 * line and enabled state to its callers.
 */
package com.telsafen.android.ui.options

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.telsafen.android.solitairelib.R

/**
 * A row whose tap the page handles: it reports onOptionKeyChanged(key, null).
 */
class OptionsItemCustom @JvmOverloads constructor(adapter: OptionsListAdapter, key: String, titleId: Int,
                                                  private val icon: Drawable? = null) : OptionsItem(adapter, key, titleId) {
    fun setSecondText(text: String?) = setSecondName(text)

    fun setEnable(enable: Boolean) {
        isEnabled = enable
    }

    override fun updateView(view: View) {
        super.updateView(view)
        view.findViewById<ImageView>(R.id.OptionsItem_Icon)?.let {
            it.setImageDrawable(icon)
            // The icon view is set to GONE when there is no icon.
            it.visibility = if (icon == null) View.GONE else View.VISIBLE
        }
    }

    override fun onItemClick() = adapter.onOptionKeyChanged(key, null)
}
