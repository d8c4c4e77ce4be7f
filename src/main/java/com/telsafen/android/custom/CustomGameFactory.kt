package com.telsafen.android.custom

import com.telsafen.android.ui.GameActivity

/**
 * Makes a new, unsaved custom game for the editor.
 */
interface CustomGameFactory {
    fun create(activity: GameActivity): CustomGame
}
