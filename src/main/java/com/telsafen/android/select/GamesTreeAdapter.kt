package com.telsafen.android.select

import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameListIcon

/**
 * The groups of a GameManager as folders. A tap on a folder opens or closes it; an open folder is
 * followed by its games. Open folders stay open when the list is rebuilt.
 */
class GamesTreeAdapter(activity: BaseActivity, clickListener: GameListItem.ClickListener, private val manager: GameManager) :
    GameListAdapter(activity, clickListener) {
    private val expanded = HashSet<Int>()
    private var groups: Array<GameManager.Group> = arrayOf()

    init {
        updateList()
    }

    override fun updateList() {
        groups = manager.getGroups()
        items.clear()
        for ((index, group) in groups.withIndex()) {
            val item = GameListGroupItem(index, group.getName(), this,
                activity[GameListIcon.EXPANDED_FOLDER], activity[GameListIcon.COLLAPSED_FOLDER])
            item.isExpanded = expanded.contains(group.getId())
            item.listIndex = items.size
            items.add(item)
            if (item.isExpanded)
                for (game in group.getGames())
                    items.add(GameListItem(activity, game, gameIcon, favoriteGameIcon))
        }
    }

    fun onGroupClick(index: Int) {
        val id = groups[index].getId()
        if (!expanded.remove(id))
            expanded.add(id)
        updateList()
        notifyDataSetChanged()
    }
}
