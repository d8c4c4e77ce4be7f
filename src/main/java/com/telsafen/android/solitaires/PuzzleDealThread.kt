/*
 * Replays a comma-separated deal snapshot onto a freshly reset game, moving each listed card out
 * of the full pack into its labelled pile. run drives the loop: nextPile parses the next
 * "label:cards" element, and the card letters of that element are consumed one by one through pos.
 * startMoveCard moves a card through the game with a waitStep pause after each move, while
 * fastMoveCard appends it straight to the pile when the inherited fast flag is set. Cards left in
 * the pack are reordered by the recorded pack snapshot, and any parse or lookup failure restores
 * startSnapshot through failFinish.
 */
package com.telsafen.android.solitaires

internal class PuzzleDealThread(
    game: Game, val startSnapshot: String) : DealThread(game) {

    private val elements = startSnapshot.split(",")

    private var packSnapshot = ""
    private var pileSnapshot = ""

    /**
     * Starts at -1 because nextPile increments before reading, so the first call examines element
     * 0.
     */
    private var current = -1 // current pile snapshot
    /**
     * run resets this to 0 for each pile; the move methods advance it by one or two letters per
     * card.
     */
    private var pos = 0 // current position in pileSnapshot

    /**
     * "P" and "$" elements are handled inside the loop and skipped; a pile label returns its pile.
     * Null means a trailing empty element, an element that does not split into exactly two parts
     * on ':', a failed trash restore, or running past the end. For example "A:xy" gives ["A",
     * "xy"], but "A:x:y" gives three parts and yields null.
     */
    private fun nextPile(): Pile? {
        ++current
        while (current < elements.size) {
            if (elements[current].isEmpty() && current == elements.size - 1)
                return null

            val element = elements[current].split(":")
            if (element.size != 2)
                return null

            when (element[0]) {
                "P" -> packSnapshot = element[1]
                "$" -> { if (!game.trash.restore(element[1], game.pack)) return null }
                else -> {
                    pileSnapshot = element[1]
                    return game.getPileByLabel(element[0])
                }
            }

            ++current
        }

        return null
    }

    private fun startMoveCard(pile: Pile): Boolean {
        // Each card is one letter, optionally preceded by '-', which makes `opened` false.
        var ch = pileSnapshot[pos++]
        val opened = ch != '-'
        if (!opened) {
            if (pos >= pileSnapshot.length) return false
            ch = pileSnapshot[pos++]
        }

        val cardRank = Card.getLetterRank(ch)
        val cardSuit = Card.getLetterSuit(ch)
        if (cardRank < 0 || cardSuit < 0) return false

        synchronized(game.pack.cardsSync) {
            var i = 0
            for (card in game.pack) {
                // Rank 0 matches any suit, so only its rank letter matters.
                if (card.rank == cardRank && (cardRank == 0 || card.suit == cardSuit)) {
                    if (i < game.pack.size - 1) {
                        // move the found card to the top of the pack
                        game.pack.append(game.pack.remove(i) ?: return false)
                    }
                    return game.moveCardFromPack(pile, opened, action)
                }

                ++i
            }
        }

        return false
    }

    private fun fastMoveCard(pile: Pile): Boolean {
        var ch = pileSnapshot[pos++]
        val opened = ch != '-'
        if (!opened) {
            if (pos >= pileSnapshot.length) return false
            ch = pileSnapshot[pos++]
        }

        val cardRank = Card.getLetterRank(ch)
        val cardSuit = Card.getLetterSuit(ch)
        if (cardRank < 0 || cardSuit < 0) return false

        synchronized(game.pack.cardsSync) {
            var i = 0
            for (card in game.pack) {
                if (card.rank == cardRank && (cardRank == 0 || card.suit == cardSuit)) {
                    // Unlike startMoveCard, this skips moveCardFromPack and sets the card's opened
                    // state directly.
                    val removed = game.pack.remove(i) ?: return false
                    removed.opened = opened
                    pile.append(removed)
                    return true
                }

                ++i
            }
        }

        return false
    }

    /**
     * Fixes empty-card markers on every pile, then redraws before reporting the deal as finished.
     */
    private fun finish() {
        for (pile in game.piles) {
            if (pile.correctEmptyCard()) {
                game.needRedraw()
            }
        }
        game.correctAndRedrawIfNeed(true)
        game.dealFinish(false)
    }

    private fun failFinish() {
        // Failure replaces the partly dealt state with the whole start snapshot rather than
        // leaving it half built.
        game.restoreSnapshotV2(startSnapshot)
        game.needCorrect()
        finish()
    }

    public override fun run() {
        game.resetGame()
        game.pack.append(game.pack.allCards)

        game.needCorrect()
        game.correctEmptyCards()
        game.correctAndRedrawIfNeed(true)

        var pile: Pile
        fast = false
        while (current < elements.size) {
            // Past the last element, or on a trailing empty one, the piles are all dealt.
            pile = nextPile() ?: if (current >= elements.size - 1 && elements.getOrElse(current) { "" }.isEmpty()) break else run {
                failFinish()
                return
            }

            pos = 0
            while (pos < pileSnapshot.length) {
                if (fast) {
                    if (!fastMoveCard(pile)) {
                        failFinish()
                        return
                    }
                } else {
                    if (!startMoveCard(pile)) {
                        failFinish()
                        return
                    }
                    waitStep()
                }
            }
        }

        val pack = game.pack
        // Every leftover card must be placed by packSnapshot; a failed restore or any card
        // remaining in cards counts as failure.
        if (pack.size > 0) {
            val cards = CardList()
            cards.append(pack)
            pack.clear()
            if (!pack.restore(packSnapshot, cards) || cards.size > 0) {
                failFinish()
                return
            }
        }
        // Fast moves bypass the game's move path, so a correction pass is requested before
        // finishing.
        if (fast) {
            game.needCorrect()
        }
        finish()
    }

    companion object {
        /**
         * Builds the thread, hands it to the activity's async runner and returns it to the caller.
         */
        fun start(game: Game, startSnapshot: String): DealThread {
            val thread = PuzzleDealThread(game, startSnapshot)
            game.activity.async(thread)
            return thread
        }
    }
}
