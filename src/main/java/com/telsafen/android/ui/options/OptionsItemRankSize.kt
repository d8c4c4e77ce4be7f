/*
 * Shows the card rank font size as an options row reading "= size". Clicking the row opens a
 * dialog with a seek bar and a card preview. Each drag by the user saves the new size at once and
 * redraws the preview. When the dialog closes, the adapter is told the key changed, given the size
 * from before the dialog, and the list is refreshed.
 */
package com.telsafen.android.ui.options

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.telsafen.android.cards.CardData
import com.telsafen.android.cards.CardDataImages
import com.telsafen.android.settings.IntKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.theme.CardsPreview
import com.telsafen.android.ui.Dialog

class OptionsItemRankSize(adapter: OptionsListAdapter) : OptionsItem(adapter, IntKey.CARD_RANK_SIZE.key, R.string.rank_font_size) {
    private val layoutId = R.layout.options_item_number
    private val nameViewId = R.id.OptionsItem_Name
    private val secondNameViewId = R.id.OptionsItem_SecondName

    override fun getLayoutId(): Int = layoutId

    override fun getNameViewId(): Int = nameViewId

    override fun getSecondNameViewId(): Int = secondNameViewId

    override fun updateView(view: View) {
        super.updateView(view)

        view.findViewById<TextView>(R.id.OptionsItem_Number)?.let {
            it.text = "= ${activity.settings.getCardRankSize()}"
            it.setTextColor(textColor)
        }
    }

    override fun onItemClick() {
        val view = activity.inflateView(R.layout.rank_size)
        val textView = view.findViewById<TextView>(R.id.RankSize_Text)
        val preview = view.findViewById<CardsPreview>(R.id.RankSize_Preview)

        val seekBar = view.findViewById<SeekBar>(R.id.RankSize_SeekBar)

        // Captured before any change so that the close listener can report the earlier value.
        val oldSize = activity.settings.getCardRankSize()
        // The same image data object is passed to every preview redraw.
        val data = CardDataImages(CardData(activity, false))

        textView.text = oldSize.toString()
        textView.setTextColor(activity.uiTheme.textColor)
        // the seek bar progress is counted from the smallest size, 15
        seekBar.progress = oldSize - 15
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Changes that do not come from the user are ignored, so only touches write the
                // setting.
                if (fromUser) {
                    // Progress 0 gives size 15, and progress 10 gives size 25.
                    val size = progress + 15
                    activity.settings.set(IntKey.CARD_RANK_SIZE, size)
                    textView.text = "$size"
                    preview.setCards(activity, data, false)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Draws the preview once with the current size before the dialog is shown.
        preview.setCards(activity, data, false)

        Dialog.showView(activity, R.string.rank_font_size, view, object : Dialog.OnCloseListener {
            override fun onDialogClosed() {
                adapter.onOptionKeyChanged(key, oldSize)
                adapter.updateListView()
            }
        })
    }
}
