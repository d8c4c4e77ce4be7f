/*
 * Deals the game's pack into its piles on a background thread launched by start through
 * game.activity.async. Each pile takes deal steps until it is complete, or only one step when
 * dealing by one, and then game.nextDealPile picks the next pile, with a negative result ending
 * the deal early. In slow mode the thread blocks in waitStep whenever dealStep(action) returns
 * true, until action.run signals. Afterwards empty-card markers are corrected, the board is
 * redrawn and dealFinish(redeal) is called.
 */
package com.telsafen.android.solitaires

internal class ClassicDealThread(game: Game, val redeal: Boolean) : DealThread(game) {
    private val pack = game.pack
    private val piles = game.piles

    override fun run() {
        val isByOne = game.isDealByOne
        // Corrects and redraws before dealing, so pile markers match the emptied piles when the
        // first card arrives.
        game.needCorrect()
        for (pile in piles)
            pile.correctEmptyCard()
        game.correctAndRedrawIfNeed(redraw = true)

        var currentPile = 0
        while (pack.size > 0) {
            if (!piles[currentPile].isDealComplete) {
                if (fast) {
                    piles[currentPile].dealStep(null)
                } else if (piles[currentPile].dealStep(action)) {
                    waitStep()
                }
            }

            if (piles[currentPile].isDealComplete || isByOne) {
                currentPile = game.nextDealPile(currentPile)
                if (currentPile < 0)
                    break
            }
        }

        var isEmptyCard = false
        for (pile in piles) {
            if (pile.correctEmptyCard())
                isEmptyCard = true
        }

        // Fast steps ran without the action, so a full correction is requested; otherwise a redraw
        // is requested only if some correctEmptyCard returned true.
        if (fast) {
            game.needCorrect()
        } else if (isEmptyCard) {
            game.needRedraw()
        }
        game.correctAndRedrawIfNeed(redraw = true)
        game.dealFinish(redeal)
    }

    companion object {
        fun start(game: Game, redeal: Boolean) : DealThread {
            val thread = ClassicDealThread(game, redeal)
            game.activity.async(thread)
            return thread
        }
    }
}
