package com.telsafen.android.ui

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.telsafen.android.solitaires.Command

/**
 * The menu of a page: one row per command with its icon and text. A pick closes the menu and goes
 * to the page shown then, as doCommand(command, null).
 */
class OptionsMenu {
    companion object {
        fun show(activity: GameActivity, commands: Array<Command>) {
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            var dialog: Dialog? = null
            val theme = activity.uiTheme
            val padding = (12 * activity.scale).toInt()
            for (command in commands) {
                val row = TextView(activity)
                row.setText(command.textId)
                row.textSize = 16f
                row.setTextColor(theme.textColor)
                row.setPadding(padding, padding, padding, padding)
                row.compoundDrawablePadding = padding
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(command.getIcon(activity, theme.iconColor), null, null, null)
                row.setOnClickListener {
                    dialog?.dismiss()
                    activity.currentPage?.doCommand(command, null)
                }
                list.addView(row)
            }
            dialog = Dialog.showView(activity, ScrollView(activity).apply { addView(list) })
        }
    }
}
