package com.telsafen.android.widget

import com.telsafen.android.ui.MainActivity

/**
 * The fav app's home-screen shortcut: a tap starts MainActivity on the game chosen for it.
 */
class FavShortcutWidget : ShortcutWidgetBase(MainActivity::class.java)

/**
 * The fav app's screen that chooses the game of a new shortcut.
 */
class FavShortcutConfigActivity : ShortcutConfigActivityFav() {
    override fun getActivityClass(): Class<*> = MainActivity::class.java

    override fun onFavoritesChanged() {}
}
