/*
 * Lets the user choose which suit sits at each of the four foundation positions. The row text
 * shows the stored order. Clicking the row opens a dialog with the four suit images in that order.
 * Tapping a position opens a picker of all four suits. Picking one stores it at that position,
 * refreshes the first dialog and the options list, and dismisses the picker. Suit bitmaps are
 * built once for each item and indexed by suit number.
 */
package com.telsafen.android.ui.options

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.telsafen.android.settings.IntKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.Dialog

class OptionsItemSuitOrder(adapter: OptionsListAdapter) : OptionsItem(adapter, IntKey.SUIT_ORDER.key, R.string.foundations_suits_order) {
    private val layoutId = R.layout.options_item
    private val nameViewId = R.id.OptionsItem_Name
    private val secondNameViewId = R.id.OptionsItem_SecondName
    private val suitBitmaps: Array<Bitmap>

    init {
        super.setSecondName(activity.settings.getSuitOrder().getText())
        // Square bitmaps 60 units wide scaled by activity.scale; for example, a scale of 1.5 gives
        // 90 pixels.
        val size = (60.0f * activity.scale).toInt()
        suitBitmaps = activity.cardResources.getSuits(size, size)
    }

    override fun getLayoutId(): Int = layoutId

    override fun getNameViewId(): Int = nameViewId

    override fun getSecondNameViewId(): Int = secondNameViewId

    override fun updateView(view: View) {
        super.setSecondName(activity.settings.getSuitOrder().getText())
        super.updateView(view)
    }

    override fun onItemClick() {
        // Reports the key change with 0 as soon as the dialog opens, before any suit is picked.
        adapter.onOptionKeyChanged(key, 0)

        val view = activity.inflateView(R.layout.suit_order)
        updateSuitImages(view)

        val suitID = arrayOf(R.id.SuitOrder0, R.id.SuitOrder1, R.id.SuitOrder2, R.id.SuitOrder3)
        for (index in 0..3) {
            // A position whose view is absent is skipped and gets no listener.
            val imageView = view.findViewById<ImageView>(suitID[index]) ?: continue
            imageView.setOnClickListener(SuitClick(index, view))
        }

        Dialog.showView(activity, R.string.foundations_suits_order, view)
    }

    private fun updateSuitImages(view: View) {
        val suit = activity.settings.getSuitOrder()
        val suitID = arrayOf(R.id.SuitOrder0, R.id.SuitOrder1, R.id.SuitOrder2, R.id.SuitOrder3)
        for (index in suitID.indices) {
            val imageView = view.findViewById<ImageView>(suitID[index]) ?: continue
            // suit[index] is the suit number stored at position index, and it picks that suit's
            // bitmap.
            imageView.setImageBitmap(suitBitmaps[suit[index]])
        }
    }

    private inner class SuitClick(private val index: Int, private val dialogView: View) : View.OnClickListener {
        override fun onClick(view: View?) {
            val pickerView = activity.inflateView(R.layout.suit_order)
            // Declared before the listeners capture it and assigned when showView returns, so a
            // tap dismisses the picker once it is shown.
            var dialog: Dialog? = null
            updateSuitImages(pickerView)

            val suitID = arrayOf(R.id.SuitOrder0, R.id.SuitOrder1, R.id.SuitOrder2, R.id.SuitOrder3)
            for (suit in 0..3) {
                val imageView = pickerView.findViewById<ImageView>(suitID[suit]) ?: continue
                // The picker shows suits in suit-number order, so the image at slot suit stands
                // for suit number suit.
                imageView.setImageBitmap(suitBitmaps[suit])
                imageView.setOnClickListener {
                    val suitOrder = activity.settings.getSuitOrder()
                    suitOrder.set(suit, index)
                    activity.settings.setSuitOrder(suitOrder)
                    updateSuitImages(dialogView)
                    adapter.updateListView()
                    dialog?.dismiss()
                }
            }
            val titleID = arrayOf(R.string.select_suit1, R.string.select_suit2, R.string.select_suit3, R.string.select_suit4)
            dialog = Dialog.showView(activity, titleID[index], pickerView)
        }
    }
}
