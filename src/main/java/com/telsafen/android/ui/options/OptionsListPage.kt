package com.telsafen.android.ui.options

import android.widget.ListView
import com.telsafen.android.settings.EnumKey
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage

/**
 * A titled page with a list of options. createOptionsList fills it once, while the page is made,
 * so a subclass must not rely on its own initialisers there.
 */
abstract class OptionsListPage(activity: GameActivity, titleId: Int, iconId: Int) :
    GameActivityPage(activity, R.layout.list_page, titleId, iconId) {
    @JvmField val adapter = OptionsListAdapter(this)

    init {
        @Suppress("LeakingThis")
        createOptionsList()
        val list = findViewById(R.id.ListPage_List) as ListView
        list.adapter = adapter
        list.onItemClickListener = adapter
    }

    protected abstract fun createOptionsList()

    fun addItem(item: OptionsItem) = adapter.add(item)

    /**
     * A check row that turns the flag on and off.
     */
    fun addItem(flag: Flag) = adapter.add(OptionsItemFlag(adapter, flag))

    /**
     * A row that picks one of the key's items in a dialog.
     */
    fun addPopupItem(key: EnumKey) = adapter.add(OptionsItemPopup(adapter, key))

    /**
     * Called after a row changed its value, with the row's key.
     */
    open fun onOptionKeyChanged(key: String, value: Any?) {}

    override fun onVisible() = adapter.updateListView()

    override fun applyTheme() {
        super.applyTheme()
        adapter.updateListView()
    }
}
