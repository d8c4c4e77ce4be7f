/*
 * Collapsible group heading in the games tree. It shows the group name with an expanded or
 * collapsed icon and reports taps to the tree adapter by its group index.
 */
package com.telsafen.android.select

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity

internal class GameListGroupItem(private val index: Int, private val name : String, private val listener : GamesTreeAdapter, private val expandedIcon : Drawable?, private val collapsedIcon : Drawable?
) : GameListAdapter.Item(GameListAdapter.GROUP_ITEM), View.OnClickListener {

	/**
	 * All group entries share this id, so ids do not tell groups apart.
	 */
	override val id: Int
		get() = -3

	var isExpanded = false
	var listIndex = 0

	/**
	 * Holders are reused across entries, so the click listener is reset on each bind to send taps
	 * to the item now shown.
	 */
	override fun update(holder: RecyclerView.ViewHolder) {
		(holder as? Holder)?.let {
			// A change to isExpanded appears only when the entry is bound again.
			it.update(name, if (isExpanded) expandedIcon else collapsedIcon)
			it.view.setOnClickListener(this)
		}
	}

	override fun onClick(v: View) {
		listener.onGroupClick(index)
	}

	private class Holder(private val activity : BaseActivity, val view : View) : RecyclerView.ViewHolder(view) {

		private val imageView : ImageView = view.findViewById(R.id.GameItem_Icon)
		private val nameView : TextView = view.findViewById(R.id.GameItem_Title)

		init {
			// The info part is hidden once per holder, since group rows never show it.
			view.findViewById<View>(R.id.GameItem_Info).visibility = View.GONE
		}

		fun update(name: String, icon: Drawable?) {
			nameView.setTextColor(activity.uiTheme.textColor)

			nameView.text = name
			imageView.setImageDrawable(icon)
		}
	}

	companion object {
		fun createHolder(activity : BaseActivity, parent: ViewGroup): RecyclerView.ViewHolder {
			val view = activity.inflateView(R.layout.game_list_item, parent)
			return Holder(activity, view)
		}
	}
}
