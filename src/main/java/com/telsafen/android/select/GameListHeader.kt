/*
 * Shows one section header row in the game list. createHolder inflates the list_letter layout into
 * a private Holder, and update hands that holder the stored text, which it binds after re-reading
 * the theme colours.
 */
package com.telsafen.android.select

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity

class GameListHeader(private val text: String) : GameListAdapter.Item(GameListAdapter.HEADER) {
    companion object {
        fun createHolder(activity: BaseActivity, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = activity.inflateView(R.layout.list_letter, parent)
            return Holder(activity, view)
        }
    }

    private class Holder(private val activity: BaseActivity, private val view: View) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.ListLetter_Text)

        fun update(text: String) {
            // Colours are reapplied on each bind, so a recycled holder picks up the activity's
            // current uiTheme.
            updateColors()
            textView.text = text
        }

        private fun updateColors() {
            val uiTheme = activity.uiTheme
            view.setBackgroundColor(uiTheme.listHeaderBackgroundColor)
            textView.setTextColor(uiTheme.listHeaderTextColor)
        }
    }

    /**
     * Every header returns the same fixed id, -2, which differs from the -1 used by
     * GameListRandomItem.
     */
    override val id: Int get() {
        return -2
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is Holder) {
            holder.update(text)
        }
    }
}
