/*
 * Base RecyclerView adapter for a list of mixed item kinds held in one vector that subclasses
 * fill. Each item reports its view type and id and binds itself into a holder. Holder creation is
 * dispatched by view type to the matching item class. Subclasses rebuild the vector in updateList.
 */
package com.telsafen.android.select

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameListIcon
import java.util.Vector

@Suppress("CanBeParameter")
abstract class GameListAdapter(val activity : BaseActivity, private val clickListener : GameListItem.ClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * The type fixed at construction should be one of the companion constants, because it selects
	 * which holder is created.
	 */
	abstract class Item internal constructor(val type: Int) {
		abstract val id : Int

		abstract fun update(holder: RecyclerView.ViewHolder)
	}

	protected val items: Vector<Item> = Vector()

	val gameIcon = activity.get(GameListIcon.GAME)
	val favoriteGameIcon = activity.get(GameListIcon.FAVORITE)

	override fun getItemId(position: Int): Long {
		// A position past the end gets id -4 instead of throwing.
		return if(position < items.size) {
			items[position].id.toLong()
		} else -4L
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun getItemViewType(position: Int): Int {
		// An out-of-range position is treated as a header.
		return if (position < items.size)
			items[position].type
		else
			HEADER
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			ITEM -> with(GameListItem) { createHolder(activity, clickListener, parent) }
			GROUP_ITEM -> with(GameListGroupItem) { createHolder(activity, parent) }
			RANDOM_ITEM -> with(GameListRandomItem) { createHolder(activity, parent) }
			CREATE_ITEM -> with(GameListCreateItem) { createHolder(activity, parent) }
			else -> with(GameListHeader) { createHolder(activity, parent) }
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (position < items.size)
			items[position].update(holder)
	}

	abstract fun updateList()
	companion object {
		const val HEADER = 0
		const val ITEM = 1
		const val GROUP_ITEM = 2
		const val RANDOM_ITEM = 3
		const val CREATE_ITEM = 4
	}
}
