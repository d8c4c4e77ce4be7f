/*
 * Draws a pile's cards in a grid with as many columns as fit the width, each cell a card plus a
 * gap, and shows it in a dialog with an OK button. show does nothing when the game has no card
 * data.
 */
package com.telsafen.android.ui.popup

import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.telsafen.android.cards.CardData
import com.telsafen.android.solitaires.Card
import com.telsafen.android.solitaires.Pile

/**
 * Shows every card of a pile side by side, in rows, so that the covered ones can be seen; cards
 * lying face down stay face down.
 */
class ShowPilePopup private constructor(context: Context, private val cards: List<Card>, private val data: CardData) : View(context) {
    /**
     * Worked out again from the laid-out width, the same way onMeasure did, so drawing uses the
     * measured column count.
     */
    private val columns: Int
        get() = Math.max(1, width / (data.width + gap))
    /**
     * A tenth of a card width: 80-pixel cards get an 8-pixel gap.
     */
    private val gap = data.width / 10

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val columns = Math.max(1, width / (data.width + gap))
        // Rounded up: 7 cards in 3 columns need 3 rows.
        val rows = (cards.size + columns - 1) / columns
        // Each row takes a card height plus a gap, with one more gap at the end.
        setMeasuredDimension(width, rows * (data.height + gap) + gap)
    }

    override fun onDraw(canvas: Canvas) {
        for ((i, card) in cards.withIndex()) {
            val copy = Card(card)
            copy.isMarked = false
            // Cards fill each row left to right: with 3 columns, card 4 sits in row 1, column 1.
            data.drawCard(canvas, copy, gap + i % columns * (data.width + gap), gap + i / columns * (data.height + gap))
        }
    }

    companion object {
        fun show(pile: Pile) {
            val data = pile.game.cardData ?: return
            val activity = pile.game.activity
            val view = ShowPilePopup(activity, pile.toList(), data)
            AlertDialog.Builder(activity).setView(view).setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
