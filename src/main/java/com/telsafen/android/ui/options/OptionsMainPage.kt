package com.telsafen.android.ui.options

import android.view.View
import android.widget.ImageView
import com.telsafen.android.settings.Flag
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.GamePage
import com.telsafen.android.solitaires.GamePlay
import com.telsafen.android.ui.Dialog
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage
import com.telsafen.android.ui.MainActivity
import java.util.Locale

/**
 * The options: the pages of game selection, toolbar and backup, the look (dark theme, language,
 * cards, background, theme, rank size, suit order) and the play. Opened over a game it also offers that game's autoplay.
 */
class OptionsMainPage(activity: GameActivity) : OptionsListPage(activity, R.string.command_options, R.drawable.cmd_options) {

    override fun createOptionsList() {
        addItem(PageItem(adapter, R.string.game_selection_group, R.drawable.tab_icon_tree) { SelectPageOptions(it) })
        addItem(PageItem(adapter, R.string.theme_group_toolbar, R.drawable.icon_toolbar) { ToolbarPage(it) })
        addItem(PageItem(adapter, R.string.backup_options_group, R.drawable.icon_backup) { BackupPage(it) })

        addItem(OptionsItemHeader(adapter, R.string.options_look_group))
        addItem(Flag.DARK_THEME)
        addItem(LanguageItem(adapter))
        // The pages of the cards, the background and the theme are the older pages of MainActivity.
        if (activity is MainActivity) {
            addItem(PageItem(adapter, R.string.cards, 0) { CardsPage(it as MainActivity) })
            addItem(PageItem(adapter, R.string.background, 0) { BackgroundPage(it as MainActivity) })
            addItem(PageItem(adapter, R.string.theme, 0) { ThemePage(it as MainActivity) })
        }
        addItem(OptionsItemRankSize(adapter))
        addItem(OptionsItemSuitOrder(adapter))

        addItem(OptionsItemHeader(adapter, R.string.options_play_group))
        // The page is not shown yet, so the current page is the one it was opened from.
        val game = (activity.currentPage as? GamePage)?.game
        if (game is GamePlay && game.gameType == 0)
            addItem(AutoplayItem(adapter, game.gameInfo.id))
        addItem(Flag.MOVE_BY_TAPPING)
        addItem(Flag.MOVE_TO_NEAREST_PILE)
        addItem(Flag.SORT_AVAILABLE_MOVES)
        addItem(Flag.VICTORY_SOUND)
    }

    override fun onOptionKeyChanged(key: String, value: Any?) {
        if (key == Flag.DARK_THEME.key)
            activity.applyTheme()
    }

    /**
     * Opens an options page.
     */
    private class PageItem(adapter: OptionsListAdapter, titleId: Int, private val iconId: Int,
                           private val create: (GameActivity) -> GameActivityPage) : OptionsItem(adapter, "", titleId) {
        override fun updateView(view: View) {
            super.updateView(view)
            view.findViewById<ImageView>(R.id.OptionsItem_Icon)?.let {
                it.setImageDrawable(if (iconId == 0) null else activity.loadIcon(iconId, activity.uiTheme.iconColor))
                it.visibility = if (iconId == 0) View.GONE else View.VISIBLE
            }
        }

        override fun onItemClick() = activity.showPage(create(activity), true)
    }

    private class AutoplayItem(adapter: OptionsListAdapter, private val gameId: Int) :
        OptionsItem(adapter, "", R.string.autoplay_settings) {
        override fun onItemClick() = AutoplaySettings.show(activity, gameId)
    }

    /**
     * The language of the app's texts: the system's or one the app has texts in. A change starts
     * the activity anew.
     */
    private class LanguageItem(adapter: OptionsListAdapter) : OptionsItem(adapter, TextKey.LANGUAGE.key, R.string.language),
        Dialog.OnItemClickListener {
        private val names: Array<CharSequence>
            get() = Array(LANGUAGES.size) {
                if (LANGUAGES[it].isEmpty()) activity.getString(R.string.language_system)
                else Locale(LANGUAGES[it]).let { locale -> locale.getDisplayName(locale) }
            }

        private val current: Int
            get() = LANGUAGES.indexOf(activity.settings[TextKey.LANGUAGE] ?: "").coerceAtLeast(0)

        override fun updateView(view: View) {
            setSecondName(names[current].toString())
            super.updateView(view)
        }

        override fun onItemClick() = Dialog.showSingleChoiceItems(activity, R.string.language, names, current, this)

        override fun onDialogItemClicked(index: Int) {
            if (index == current)
                return
            activity.settings[TextKey.LANGUAGE] = LANGUAGES[index].ifEmpty { null }
            activity.restart()
        }
    }

    companion object {
        /**
         * The languages of the app's texts; the empty one follows the system.
         */
        private val LANGUAGES = arrayOf("", "en", "de")
    }
}
