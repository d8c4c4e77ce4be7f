/*
 * Provides the single "random solitaire" row in the game list. Its holder sets the random icon and
 * the button title, and hides the info line, once when it is created, because this content is
 * fixed. update only reapplies the theme text colour, and a click asks the GameActivity to start a
 * random game.
 */
package com.telsafen.android.select

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameListIcon

class GameListRandomItem : GameListAdapter.Item(GameListAdapter.RANDOM_ITEM) {
    companion object {
        fun createHolder(activity: BaseActivity, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = activity.inflateView(R.layout.game_list_item, parent)
            return Holder(activity, view)
        }
    }

    private class Holder(private val activity: BaseActivity, view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val nameView: TextView

        fun update() {
            // Only the colour can change between binds, since the text and icon are set in init.
            nameView.setTextColor(activity.uiTheme.textColor)
        }

        override fun onClick(v: View) {
            (activity as? GameActivity)?.startRandomGame()
        }

        init {
            view.setOnClickListener(this)
            val imageView = view.findViewById<ImageView>(R.id.GameItem_Icon)
            imageView.setImageDrawable(activity[GameListIcon.RANDOM])
            nameView = view.findViewById(R.id.GameItem_Title)
            nameView.setText(R.string.random_solitaire_button)
            nameView.setTextColor(activity.uiTheme.textColor)
            view.findViewById<View>(R.id.GameItem_Info).visibility = View.GONE
        }
    }

    /**
     * The fixed id -1 keeps this row distinct from the header's -2.
     */
    override val id: Int get() {
        return -1
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is Holder) {
            holder.update()
        }
    }
}
