package com.telsafen.android.custom

import android.widget.TextView
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage

/**
 * The page that edits a custom game, titled with the game's name; a new game has none yet.
 */
class CustomGameEditor(activity: GameActivity, val game: CustomGame) : GameActivityPage(
    activity, R.layout.custom_game_editor,
    game.info.name.ifEmpty { activity.getString(R.string.create_custom_game) }) {

    // TODO(B14): the rule editor; until then the page shows the rules the game has.
    init {
        val text = pageView.findViewById<TextView>(R.id.CustomEditor_Rules)
        text.text = game.rulesText
        text.setTextColor(activity.uiTheme.textColor)
    }
}
