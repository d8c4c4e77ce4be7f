/*
 * List entry that offers creating a custom game. It shows a fixed icon and label with the info
 * part hidden, and a tap starts creation when the host is a game activity.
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

internal class GameListCreateItem: GameListAdapter.Item(GameListAdapter.CREATE_ITEM) {
	/**
	 * Constant id, so every create entry reports the same value.
	 */
	override val id: Int
		get() = -4

	override fun update(holder: RecyclerView.ViewHolder) {
		(holder as? Holder)?.update()
	}

	/**
	 * The holder is fully set up once, when it is created. Binding only refreshes the text colour,
	 * so a theme change shows on reused views.
	 */
	private class Holder(private val activity : BaseActivity, parentView : View) : RecyclerView.ViewHolder(parentView), View.OnClickListener {
		private val nameView : TextView = parentView.findViewById(R.id.GameItem_Title)

		init {
			parentView.setOnClickListener(this)

			parentView.findViewById<ImageView>(R.id.GameItem_Icon).setImageDrawable(activity.loadIcon(R.drawable.icon_add, -1))
			nameView.setText(R.string.create_custom_game)

			nameView.setTextColor(activity.uiTheme.textColor)

			parentView.findViewById<View>(R.id.GameItem_Info).visibility = View.GONE
		}

		fun update() {
			nameView.setTextColor(activity.uiTheme.textColor)
		}

		/**
		 * Taps are ignored when the activity is of any other type.
		 */
		override fun onClick(v: View) {
			(activity as? GameActivity)?.createCustomSolitaire()
		}
	}

	companion object {

		fun createHolder(activity : BaseActivity, parent: ViewGroup): RecyclerView.ViewHolder {
			val view = activity.inflateView(R.layout.game_list_item, parent)
			return Holder(activity, view)
		}
	}
}
