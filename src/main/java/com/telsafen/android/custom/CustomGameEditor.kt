package com.telsafen.android.custom

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.telsafen.android.select.SelectMenuPage
import com.telsafen.android.settings.TextKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Rules
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage
import java.io.File

/**
 * The page that edits a custom game, titled with the game's name; a new game has none yet.
 * A row per field: file name (new games only), name, author, comment, then every game rule and the
 * rules of each group of piles. An empty rule row leaves that rule out, so its default applies.
 */
class CustomGameEditor(activity: GameActivity, val game: CustomGame) : GameActivityPage(
    activity, R.layout.custom_game_editor,
    game.info.name.ifEmpty { activity.getString(R.string.create_custom_game) }) {

    private val fields = pageView.findViewById<LinearLayout>(R.id.CustomEditor_Fields)
    private val file = if (game.info.fileName.isEmpty()) addField(activity.getString(R.string.editor_file), "", false) else null
    private val name = addField(activity.getString(R.string.editor_name), game.info.name, false)
    private val author = addField(activity.getString(R.string.editor_author), game.info.author, false)
    private val comment = addField(activity.getString(R.string.editor_comment), game.info.comment, false)
    private val rules = LinkedHashMap<String, EditText>()

    init {
        addLabel(activity.getString(R.string.editor_rules))
        val groupRules = Rules.NAMES.indexOf("Piles")
        val names = ArrayList(Rules.NAMES.take(groupRules))
        for (group in 0 until (game.info.rules["Groups"] ?: 1))
            Rules.NAMES.drop(groupRules).mapTo(names) { "$it$group" }
        for (rule in names)
            rules[rule] = addField(rule, game.info.rules[rule]?.toString() ?: "", true)
        pageView.findViewById<View>(R.id.CustomEditor_Save).setOnClickListener { save() }
    }

    private fun label(text: String): TextView {
        val label = TextView(activity)
        label.text = text
        label.setTextColor(activity.uiTheme.textColor)
        return label
    }

    private fun addLabel(text: String) = fields.addView(label(text))

    private fun addField(label: String, value: String, number: Boolean): EditText {
        val row = LinearLayout(activity)
        fields.addView(row)
        row.addView(label(label), LinearLayout.LayoutParams((120 * activity.scale).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        val edit = EditText(activity)
        edit.setText(value)
        edit.contentDescription = label
        edit.setTextColor(activity.uiTheme.textColor)
        if (number)
            edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        row.addView(edit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return edit
    }

    /**
     * A new game needs a file name that no file has yet. Saving writes the file, then the lists and
     * the game's menu page show the game as it is now.
     */
    private fun save() {
        val info = game.info
        val manager = activity.customGames
        if (file != null) {
            val fileName = file.text.toString().trim().replace('/', '_')
            if (fileName.isEmpty()) {
                activity.showToast(R.string.editor_file_needed)
                return
            }
            if (File(activity.filesDir, fileName).exists()) {
                activity.showToast(R.string.editor_file_exists)
                return
            }
            info.fileName = fileName
        }
        info.name = name.text.toString().trim()
        info.author = author.text.toString().trim()
        info.comment = comment.text.toString().trim()
        for ((rule, edit) in rules) {
            val value = edit.text.toString().trim()
            // Non-numeric values count as 0, as when the file is read.
            if (value.isEmpty()) info.rules.remove(rule) else info.rules[rule] = value.toIntOrNull() ?: 0
        }
        info.revision++
        game.save()
        activity.settings[TextKey.LAST_AUTHOR] = info.author

        synchronized(manager.games) {
            if (file != null) {
                info.register(manager)
                manager.games.add(info)
            }
            manager.games.sort()
        }
        // A table saved under the old rules does not fit the new ones.
        activity.storage.deleteStateV2(info.id, -1)
        activity.updateGamesLists()
        activity.pageBack()
        val menu = activity.currentPage
        if (menu is SelectMenuPage && menu.gameInfo === info)
            activity.showPage(SelectMenuPage(activity, info), false)
    }
}
