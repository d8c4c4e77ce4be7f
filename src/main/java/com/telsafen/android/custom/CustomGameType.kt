package com.telsafen.android.custom

import com.telsafen.android.ui.BaseActivity

/**
 * Kinds of custom games, by the Type attribute of their file; each is played by one play type.
 */
enum class CustomGameType(val id: Int, val gameType: Int) {
    MOVE_TYPE(0, 0),
    PYRAMID_TYPE(1, 1),
    FOUNDATION_TYPE(2, 2);

    fun create(activity: BaseActivity, info: CustomGameInfo): CustomGame = CustomGame(activity, info, this)

    companion object {
        fun getById(id: Int): CustomGameType? = entries.firstOrNull { it.id == id }
    }
}
