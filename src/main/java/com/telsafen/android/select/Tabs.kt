/*
 * Manages a row of tab buttons over a set of pages and shows one page at a time. tabIds gives the
 * view ids of each button position, tabPages the pages, and order says which page sits at each
 * position; it can be rearranged from a saved ";"-separated index list read by getOrder. Clicking
 * position i shows order[i], hides the previous page, recolours the buttons and shows or hides the
 * keyboard. As a layout listener it stacks tab contents vertically with smaller text in layouts
 * taller than wide when there are more than two pages.
 */
package com.telsafen.android.select

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity
import java.util.Scanner

class Tabs(private val activity: BaseActivity,
		   private val rootView: View,
		   private val tabIds: Array<Ids>,
		   private val tabPages: Array<Page>) :  View.OnLayoutChangeListener {

	data class Ids(val tabID :Int, val iconID :Int, val textID :Int)

	data class Page(val pageId :Int, val titleId :Int, val iconId :Int, val keyboard :Boolean = false)

	/**
	 * Taken from the first tab and divided by activity.scale; it is the base size reapplied on
	 * each layout change.
	 */
	private val textSize :Float
	/**
	 * A copy, so reordering never touches tabPages, which stays the fixed source that saved
	 * indices refer to.
	 */
	val order :Array<Page> = tabPages.clone()
	var currentPage :Page
		private set

	init {
		textSize = rootView.findViewById<TextView>(tabIds[0].textID).textSize / activity.scale

		for (i in tabIds.indices)
			rootView.findViewById<View>(tabIds[i].tabID).setOnClickListener(TabClickListener(i))

		updateTabs()
		// currentPage is first set to order[1] so the identity check in setCurrentPage does not
		// skip showing order[0]; this needs at least two pages.
		currentPage = order[1]
		setCurrentPage(order[0], 0)

		rootView.addOnLayoutChangeListener(this)

		updateTabsIfNeed()
	}

	/**
	 * Rewrites order only when some position differs from the saved list and returns whether it
	 * did; for example saved "2;0;1" over the default fills positions with pages 2, 0 and 1 and
	 * returns true.
	 */
	private fun reloadOrder() :Boolean {
		val order = getOrder(activity, tabPages.size, TextKey.TABS_ORDER)

		for (i in order.indices) {
			val index = order[i]
			if (this.order[i] != tabPages[index]) {
				for (j in order.indices)
					this.order[j] = tabPages[order[j]]

				return true
			}
		}

		return false
	}

	fun updateTabsIfNeed() {
		if (reloadOrder())
			updateTabs()
	}

	private fun getDefaultColor() :Int {
		return if (activity.uiTheme.isDarkTheme) Color.WHITE else Color.BLACK
	}

	fun updateTabs() {
		val defaultColor = getDefaultColor()

		for (i in order.indices) {
			val page = order[i]
			// Pages past the number of buttons have no tab and are skipped.
			if (i >= tabIds.size)
				break

			// The highlight goes by page identity, so after a reorder it follows the current page
			// to its new position.
			val curr = (page == currentPage)
			val color = if (curr) Color.WHITE else defaultColor

			rootView.findViewById<View>(tabIds[i].tabID)?.let {
				if (curr)
					it.setBackgroundResource(R.drawable.tabs_button)
				else
					it.setBackgroundColor(Color.TRANSPARENT)
			}


			rootView.findViewById<ImageView>(tabIds[i].iconID)?. setImageDrawable(activity.loadIcon(page.iconId, color))
			rootView.findViewById<TextView>(tabIds[i].textID)?.let {
				it.setText(page.titleId)
				it.setTextColor(color)
			}
		}
	}

	private fun setCurrentPage(page :Page, index :Int) {
		if (page === currentPage)
			return

		val defaultColor = getDefaultColor()
		val tableLayout = rootView.findViewById<TableLayout>(R.id.SelectPage_Tabs)

		for (i in tabIds.indices) {
			val ids = tabIds[i]
			val color = if (i == index) Color.WHITE else defaultColor
			// All columns but the selected one may shrink, so the selected tab keeps its full
			// width.
			tableLayout?.setColumnShrinkable(i, i != index)
			rootView.findViewById<View>(ids.tabID)?.let {
				if (i == index)
					it.setBackgroundResource(R.drawable.tabs_button)
				else
					it.setBackgroundColor(Color.TRANSPARENT)
			}


			rootView.findViewById<ImageView>(ids.iconID)?. setImageDrawable(activity.loadIcon(order[i].iconId, color))
			rootView.findViewById<TextView>(ids.textID)?.let{
				it.setText(order[i].titleId)
				it.setTextColor(color)
			}
		}

		// The old page becomes INVISIBLE rather than GONE, so it keeps its layout space.
		rootView.findViewById<View>(currentPage.pageId).visibility = View.INVISIBLE
		rootView.findViewById<View>(page.pageId).visibility = View.VISIBLE
		if (page.keyboard)
			activity.showKeyboard()
		else
			activity.hideKeyboard()

		currentPage = page
	}

	override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
		// Vertical mode also scales text to 0.7 of the base, so a base of 14 becomes 9.8.
		val vertical = (right - left < bottom - top) && (tabPages.size > 2)
		
		var size = textSize
		if (vertical)
			size *= 0.7f

		for (ids in tabIds) {
			rootView.findViewById<TextView>(ids.textID).textSize = size
			rootView.findViewById<LinearLayout>(ids.tabID)?.let {
				if (it.orientation != (if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL))
					it.orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
			}
		}
	}

	companion object {
		// Reads a ";"-separated list of page indices; any invalid entry falls back to the default order
		fun getOrder(activity: BaseActivity, count :Int, key :TextKey) :Array<Int> {
			// The fallback is the identity order; a count of 3 gives [0, 1, 2].
			val order = Array(count) {it}
			val text = activity.settings.get(key) ?: return order
			val result = order.clone()

			val scanner = Scanner(text)
			scanner.useDelimiter(";")

			// For a count of 3, "2;0;1" yields [2, 0, 1], while "2;2;1" (repeat), "2;0" (too
			// short) or "2;0;5" (out of range) return the default; entries past count are ignored.
			for (i in result.indices) {
				try {
					if (scanner.hasNext()) {
						result[i] = scanner.next().toInt()
						if ((result[i] < 0) || (result[i] >= count))
							return order

						for (j in 0 until i)
							if (result[j] == result[i])
								return order

					} else return order
				} catch (e: NumberFormatException) {
					e.printStackTrace()
					return order
				}
			}

			return result
		}
	}

	/**
	 * Binds a position rather than a page, so after a reorder a click opens whatever page now sits
	 * at that position.
	 */
	private inner class TabClickListener(private val index :Int) :View.OnClickListener {
		override fun onClick(v: View) {
			val page = order[index]
			if (currentPage !== page)
				setCurrentPage(page, index)
		}
	}
}
