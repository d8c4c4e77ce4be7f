/*
 * Shows a single-choice dialog listing every autoplay mode for one game and saves the mode the
 * user picks. show builds the instance first, so the row labels, the preselected row and
 * onDialogItemClicked all index the same values array.
 */
package com.telsafen.android.ui.options

import com.telsafen.android.settings.Settings
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.Dialog
import com.telsafen.android.ui.GameActivity

class AutoplaySettings(val activity: GameActivity, val gameID: Int) : Dialog.OnItemClickListener {

    private val values = Settings.Autoplay.entries.toTypedArray()
    /**
     * Falls back to row 0 when the stored mode matches no entry.
     */
    private val current: Int = activity.settings.getAutoplay(gameID).let { autoplay ->
        values.indices.firstOrNull { autoplay == values[it] } ?: 0
    }

    override fun onDialogItemClicked(index: Int) {
        if (index == current || index !in values.indices)
            return

        activity.settings.setAutoplay(gameID, values[index])
    }

    companion object {
        fun show(activity: GameActivity, gameID: Int) {
            val settings = AutoplaySettings(activity, gameID)
            val items = Array<CharSequence>(settings.values.size) { activity.getString(settings.values[it].nameID) }
            Dialog.showSingleChoiceItems(activity, R.string.autoplay_settings, items, settings.current, settings)
        }
    }
}
