package com.telsafen.android.ui.options

import android.view.View
import com.telsafen.android.settings.EnumKey
import com.telsafen.android.ui.Dialog

/**
 * A row that shows the chosen item of a key under its name; a tap offers the items in a dialog.
 */
class OptionsItemPopup(adapter: OptionsListAdapter, private val enumKey: EnumKey) :
    OptionsItem(adapter, enumKey.key, enumKey.nameId), Dialog.OnItemClickListener {

    private val current: Int
        get() = activity.settings[enumKey].coerceIn(enumKey.itemNameIds.indices)

    override fun updateView(view: View) {
        setSecondName(activity.getString(enumKey.itemNameIds[current]))
        super.updateView(view)
    }

    override fun onItemClick() {
        val items = Array<CharSequence>(enumKey.itemNameIds.size) { activity.getString(enumKey.itemNameIds[it]) }
        Dialog.showSingleChoiceItems(activity, enumKey.nameId, items, current, this)
    }

    override fun onDialogItemClicked(index: Int) {
        if (index == current)
            return
        activity.settings[enumKey] = index
        adapter.onOptionKeyChanged(key, index)
        adapter.updateListView()
    }
}
