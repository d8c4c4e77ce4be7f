/*
 * Fills a dialog with one strip of cards per move variant; tapping a strip dismisses the dialog
 * and has the game carry out that variant between the two piles. show does nothing when the pile's
 * game is not a GamePlayType0 or has no card data. Each strip overlaps its cards, starting each
 * one a third of a card width after the previous.
 */
package com.telsafen.android.ui.popup

import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import com.telsafen.android.cards.CardData
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Card
import com.telsafen.android.solitaires.GamePlayType0
import com.telsafen.android.solitaires.MoveVariant
import com.telsafen.android.solitaires.Pile
import java.util.Vector

/**
 * Lets the player choose among several ways to move cards between two piles; each way is shown as
 * a strip of the cards it moves, and a tap on it makes the move.
 */
class MoveSelectPopup private constructor(context: Context, private val cards: List<Card>, private val data: CardData) : View(context) {
    /**
     * With 90-pixel cards each card starts 30 pixels after the one before.
     */
    private val step = data.width / 3

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Half a step is left free on each side: 4 cards 90 wide give 30 * 3 + 90 + 30 = 210
        // pixels.
        setMeasuredDimension(step * (cards.size - 1) + data.width + step, data.height + step / 2)
    }

    override fun onDraw(canvas: Canvas) {
        for ((i, card) in cards.withIndex()) {
            // A copy with its mark cleared is drawn, so a card marked in the game doesn't look
            // marked here and the pile's card keeps its mark.
            val copy = Card(card)
            copy.isMarked = false
            data.drawCard(canvas, copy, step / 2 + i * step, step / 4)
        }
    }

    companion object {
        fun show(from: Pile, to: Pile, variants: Vector<MoveVariant>) {
            val game = from.game as? GamePlayType0 ?: return
            val data = game.cardData ?: return
            val activity = game.activity
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            val dialog = AlertDialog.Builder(activity).setTitle(R.string.move_variants_title).setView(list)
                .setNegativeButton(android.R.string.cancel, null).create()
            for (variant in Vector(variants)) {
                // The cards from position number on, count of them: number 3 and count 2 take
                // cards 3 and 4; a position that gives null is dropped.
                val cards = (variant.number until variant.number + variant.count).mapNotNull { from.get(it) }
                // Sequential variants show their cards in reverse order.
                val view = MoveSelectPopup(activity, if (variant.type == MoveVariant.Type.SEQUENTIALLY) cards.reversed() else cards, data)
                view.setOnClickListener {
                    dialog.dismiss()
                    game.doVariantAction(from, to, variant)
                }
                list.addView(view)
            }
            dialog.show()
        }
    }
}
