/*
 * Keeps the rows in the order they are added, builds their views and sends taps to enabled rows.
 * Rows report value changes to the page through onOptionKeyChanged, and updateListView redraws
 * every row.
 */
package com.telsafen.android.ui.options

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import com.telsafen.android.ui.GameActivity
import java.util.Vector

/**
 * The rows of an options page. A row view is reused only for a row of the same layout; changes of
 * a row's value reach the page through onOptionKeyChanged.
 */
class OptionsListAdapter(private val page: OptionsListPage) : BaseAdapter(), AdapterView.OnItemClickListener {
    private val items = Vector<OptionsItem>()

    val activity: GameActivity
        get() = page.activity

    fun add(item: OptionsItem) {
        items.add(item)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): OptionsItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = items[position].isEnabled

    /**
     * Some rows, such as headers, are disabled, so the ListView must ask isEnabled for each row.
     */
    override fun areAllItemsEnabled(): Boolean = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // The view's tag holds the layout id it was inflated from; a recycled view of another
        // layout is dropped and a new one inflated.
        val view = if (convertView != null && convertView.tag == item.getLayoutId()) convertView
            else activity.inflateView(item.getLayoutId(), parent).also { it.tag = item.getLayoutId() }
        item.updateView(view)
        return view
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = items[position]
        // A disabled row ignores the tap even when the list delivers it.
        if (item.isEnabled)
            item.onItemClick()
    }

    fun updateListView() = notifyDataSetChanged()

    fun onOptionKeyChanged(key: String, value: Any?) = page.onOptionKeyChanged(key, value)
}
