/*
 * Runs a solitaire variant in which the player marks cards on several piles, and the whole marked
 * set goes to the trash once it satisfies the trash rule. Touches go through touchDownAction to
 * markCard, which toggles a card in or out of markedPiles. markCard(pile, i) then tests the set
 * with checkTrashPiles: it either removes the set, records a trash move and resumes play, or
 * clears the set after a pause once the maximum size is reached. markedPiles is the shared
 * selection: the hint mode built by startAvailableMoves fills it with each found single card or
 * pair in turn, and moveFirstAvailable removes whatever it holds. Shuffles are counted down from a
 * per-game limit, and a configured count of zero means no limit.
 */
package com.telsafen.android.solitaires

import com.telsafen.android.cards.CardData
import com.telsafen.android.custom.CustomGame
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.ui.GameActivity
import java.util.Vector

class GamePlayType1 : GamePlay {
    /**
     * Cards currently marked by the player or by the hint mode; the trash rule is always checked
     * against this whole list.
     */
    private val markedPiles = Vector<PileCard>()
    /**
     * Hint candidates built by startAvailableMoves and stepped through by index
     * currentAvailableMoves.
     */
    private val availableMoves = Vector<AvailableMove>()
    /**
     * 0 means this class adds no shuffles, and Integer.MAX_VALUE means unlimited; any other value
     * is the per-game limit restored by resetShuffleCounter.
     */
    private val numberOfShuffles: Int
    private var numberOfLeftShuffles = 0
    private val touchDownPackOpen = false
    private var currentAvailableMoves = 0

    constructor(activity: GameActivity, file: CustomGameInfo) : super(activity, file) {
        val rules: CustomGame = file.game
        numberOfShuffles = if (rules.isEnableShuffle()) {
            val count: Int = rules.getNumberOfShuffles()
            // A custom count of 0 becomes Integer.MAX_VALUE, which isUnlimitedShuffle treats as
            // unlimited; a count of 3 stays 3.
            if (count == 0) Integer.MAX_VALUE else count
        } else 0
    }

    constructor(
        activity: GameActivity,
        info: BuiltinGameInfo,
        puzzleNumber: Int
    ) : super(activity, info, puzzleNumber) {
        numberOfShuffles = 0
    }

    override fun isEnableShuffle(): Boolean {
        return numberOfShuffles > 0 || super.isEnableShuffle()
    }

    override fun getNumberOfLeftShuffles(): Int {
        // Reporting Integer.MAX_VALUE lets callers that test "> 0" treat unlimited games as always
        // having shuffles left.
        if (isUnlimitedShuffle()) return Integer.MAX_VALUE
        return numberOfLeftShuffles
    }

    override fun setNumberOfLeftShuffles(value: Int) {
        // Writes are ignored in unlimited mode, so the decrement in shuffleCompleted can never use
        // up an unlimited game.
        if (!isUnlimitedShuffle()) numberOfLeftShuffles = value
    }

    override fun isUnlimitedShuffle(): Boolean {
        return super.isEnableShuffle() || numberOfShuffles == Integer.MAX_VALUE
    }

    override fun isAvailableShuffles(): Boolean {
        return (isUnlimitedShuffle() || getNumberOfLeftShuffles() > 0) && isPossibleShuffle()
    }

    override fun resetShuffleCounter() {
        // With a limit of 3 the counter starts at 3, and each shuffleCompleted lowers it to 2, 1,
        // 0; at 0 isAvailableShuffles turns false.
        setNumberOfLeftShuffles(numberOfShuffles)
    }

    override fun shuffleCompleted() {
        super.shuffleCompleted()
        if (!isUnlimitedShuffle()) setNumberOfLeftShuffles(getNumberOfLeftShuffles() - 1)
    }

    override fun resetSelection() {
        // Unmarks only cards that still exist and are still marked, then empties the list, so a
        // later touch starts a fresh selection.
        if (!markedPiles.isEmpty()) {
            for (cards in markedPiles) {
                val card = cards.pile.get(cards.number)
                if (card != null && card.isMarked()) {
                    card.setMarked(false)
                    needRedraw()
                }
            }
            markedPiles.clear()
        }
    }

    /**
     * Collects every card the player could mark: for remove type 1 only the top card of each pile,
     * for type 2 every index that isEnableRemove allows, e.g. indexes 0 to 4 of a five-card pile.
     */
    private val availableCards: Vector<PileCard>
        private get() {
            val result = Vector<PileCard>()
            // Piles not enabled for this kind of removal are skipped, and remove types other than
            // 1 and 2 contribute nothing.
            for (pile in getPiles()) if (pile.isEnableType1Remove()) when (pile.getGroup()
                .getRemoveType()) {
                1 -> {
                    if (pile.isEnableRemove(pile.getSize() - 1, 1)) result.add(
                        PileCard(
                            pile,
                            pile.getSize() - 1
                        )
                    )
                }
                2 -> {
                    val size: Int = pile.getSize()
                    for (i in 0 until size) if (pile.isEnableRemove(i, 1)) result.add(
                        PileCard(
                            pile,
                            i
                        )
                    )
                }
            }
            return result
        }

    override fun isTouchDownPackOpen(): Boolean {
        return touchDownPackOpen
    }

    override fun isTouchDownPile(pile: Pile): Boolean {
        // No touch is accepted while the selection already holds the maximum number of trash
        // cards, which is when the delayed reset in markCard is pending.
        if (pile.getSize() != 0 && pile.isEnableType1Remove()
            && markedPiles.size != getTrashRule().getMaxTrashCards()
        ) {
            if (!markedPiles.isEmpty()) {
                // A pile that already has a marked card can always be touched to unmark it
                for (cards in markedPiles) if (cards.pile === pile) return true
                // With a selection in place, another pile is touchable only if one of its cards
                // would complete a set that checkTrashPiles accepts: the top card for type 1, or
                // any index for type 2.
                when (pile.getGroup().getRemoveType()) {
                    1 -> {
                        val trash = Vector<PileCard>()
                        trash.addAll(markedPiles)
                        trash.add(PileCard(pile, pile.getSize() - 1))
                        return getTrashRule().checkTrashPiles(trash)
                    }
                    2 -> {
                        val trash = Vector<PileCard>()
                        val size: Int = pile.getSize()
                        for (i in 0 until size) {
                            trash.clear()
                            trash.addAll(markedPiles)
                            trash.add(PileCard(pile, i))
                            if (getTrashRule().checkTrashPiles(trash)) return true
                        }
                    }
                }
                // Other remove types cannot join an existing selection.
                return false
            }
            // With nothing marked, any non-empty pile enabled for removal may start a selection.
            return true
        }
        return false
    }

    override fun touchDownAction(x: Int, y: Int, pileList: Vector<Pile?>) {
        // Locks markedPiles so a touch does not interleave with other code that holds the same
        // lock on the selection.
        synchronized(markedPiles) {
            // When something is already marked, touched piles are tried before the pack, so that
            // unmarking or extending the selection wins over opening the pack.
            if (!markedPiles.isEmpty() && !pileList.isEmpty()) for (pile in pileList) if (markCard(
                    x,
                    y,
                    pile!!
                )
            ) {
                correctAndRedrawIfNeed()
                return
            }
            if (getPack().isBelong(x, y)) {
                resetSelection()
                // Touching the pack drops the current selection before new pack cards are opened.
                PackOpenCardsAction(ResumeMoveAction(true), getMoves()).run()
            } else for (pile in pileList) if (markCard(x, y, pile!!)) {
                correctAndRedrawIfNeed()
                return
            }
            correctAndRedrawIfNeed()
        }
    }

    private fun markCard(x: Int, y: Int, cardPile: Pile): Boolean {
        // Without card data the hit test cannot run, so the touch is ignored.
        val cardData: CardData = getCardData() ?: return false
        when (cardPile.getGroup().getRemoveType()) {
            1 -> {
                // For type 1 each pile can hold at most one marked card, so touching a pile that
                // already has one unmarks it instead of marking its top card.
                if (!markedPiles.isEmpty()) {
                    var k = 0
                    val markSize = markedPiles.size
                    while (k < markSize) {
                        val cards = markedPiles[k]
                        if (cards.pile === cardPile) {
                            cards.card?.setMarked(false)
                            markedPiles.removeElementAt(k)
                            playTakeSound()
                            needRedraw()
                            return true
                        }
                        k++
                    }
                }
                return markCard(cardPile, cardPile.getSize() - 1)
            }
            2 -> {
                if (!markedPiles.isEmpty()) {
                    var number = cardPile.getSize() - 1
                    // Walks from the last index down, so the topmost of overlapping cards is
                    // hit-tested first; number is decremented in step to stay equal to the index
                    // of card.
                    for (card in cardPile.get(cardPile.getSize() - 1 downTo 0)) {
                        if (card.isBelong(x, y, cardData)) {
                            var k = 0
                            val markSize = markedPiles.size
                            while (k < markSize) {
                                val cards = markedPiles[k]
                                if (cards.pile === cardPile && cards.number == number) {
                                    cards.card?.setMarked(false)
                                    markedPiles.removeElementAt(k)
                                    playTakeSound()
                                    needRedraw()
                                    return true
                                }
                                k++
                            }
                        }
                        number--
                    }
                }
                // Marks the first card under the point, from the top down, that markCard(pile,
                // index) accepts; if the topmost hit card cannot be removed, the cards below it
                // are tried.
                var number = cardPile.getSize() - 1
                for (card in cardPile.get(cardPile.getSize() - 1 downTo 0)) {
                    if (card.isBelong(x, y, cardData) && markCard(cardPile, number)) return true
                    number--
                }
            }
        }
        return false
    }

    private fun markCard(cardPile: Pile, i: Int): Boolean {
        if (!cardPile.isEnableRemove(
                i,
                1
            )
        ) return false
        val card: Card? = cardPile.get(i)
        card?.setMarked(true)
        needRedraw()
        markedPiles.add(PileCard(cardPile, i))
        // The set is checked after each added card, so the removal happens on the very touch that
        // completes it.
        if (getTrashRule().checkTrashPiles(markedPiles)) {
            // Higher indexes first, so a removal does not shift a card still to be removed.
            markedPiles.sortByDescending { it.number }
            // Each card goes to the trash unlocked and unmarked, and correct is called on its pile
            // after each removal.
            for (cards in markedPiles) {
                val c: Card? = cards.pile.remove(cards.number)
                if (c != null) {
                    getTrash().append(c)
                    c.setLocked(false)
                    c.setMarked(false)
                    cards.pile.correct()
                }
            }
            // The move is recorded before the list is cleared.
            getMoves().addTrashMove(markedPiles)
            markedPiles.clear()
            ResumeMoveAction(true).run()
        } else if (markedPiles.size == getTrashRule().getMaxTrashCards()) {
            // The selection can't be completed, so drop it after a short pause
            getGameView().postDelayed({
                resetSelection()
                correctAndRedrawIfNeed()
            }, 1000)
        }
        // Returns true even when the set is not yet complete, because the card was marked.
        return true
    }

    override fun isAvailablePileMove(): Boolean {
        // Tries every single card and every pair from two different piles against the trash rule;
        // sets of three or more are never tried.
        val all: Vector<PileCard> = availableCards
        val trash: Vector<PileCard> = Vector<PileCard>()
        var i = 0
        val allSize = all.size
        while (i < allSize) {
            val card = all[i]
            trash.clear()
            trash.add(card)
            if (getTrashRule().checkTrashPiles(trash)) return true
            for (j in i + 1 until all.size) {
                if (card.pile !== all[j].pile) {
                    // setSize(1) keeps the first card and drops the previous partner. For cards A,
                    // B, C where A and B share a pile, the sets tried are [A], [A,C], [B], [B,C],
                    // [C].
                    trash.setSize(1)
                    trash.add(all[j])
                    if (getTrashRule().checkTrashPiles(trash)) return true
                }
            }
            i++
        }
        return false
    }

    override fun startAvailableMoves(): Boolean {
        resetSelection()
        availableMoves.clear()
        // Uses the same single-and-pair enumeration as isAvailablePileMove, but collects every
        // accepted set instead of stopping at the first.
        val all: Vector<PileCard> = availableCards
        val trash: Vector<PileCard> = Vector<PileCard>()
        var i = 0
        val allSize = all.size
        while (i < allSize) {
            val card = all[i]
            trash.clear()
            trash.add(card)
            if (getTrashRule().checkTrashPiles(trash)) availableMoves.add(AvailableMove(card))
            for (j in i + 1 until all.size) {
                if (card.pile !== all[j].pile) {
                    trash.setSize(1)
                    trash.add(all[j])
                    if (getTrashRule().checkTrashPiles(trash)) availableMoves.add(
                        AvailableMove(
                            card,
                            all[j]
                        )
                    )
                }
            }
            i++
        }
        if (availableMoves.isEmpty()) {
            showNoAvailableMovesMessage()
            return false
        }
        // The first hint is marked before the base class starts the hint mode.
        setCurrentAvailableMoves(0)
        return super.startAvailableMoves()
    }

    private fun setCurrentAvailableMoves(number: Int) {
        // Indexes out of range are ignored, so stepping past either end leaves the current hint
        // marked.
        if (number < 0 || number >= availableMoves.size) return
        resetSelection()
        currentAvailableMoves = number
        // The hinted cards are put into markedPiles, so moveFirstAvailable or further touches act
        // on exactly what is shown.
        for (cards in availableMoves[number].pile) {
            val card: Card? = cards.card
            if (card != null) {
                card.setMarked(true)
                markedPiles.add(cards)
            }
        }
    }

    override fun hasNextAvailableMoves(): Boolean {
        // With three hints (indexes 0 to 2), this is true at 0 and 1 and false at 2.
        return currentAvailableMoves < availableMoves.size - 1
    }

    override fun nextAvailableMoves() {
        setCurrentAvailableMoves(currentAvailableMoves + 1)
        updateAvailableMoves()
    }

    override fun hasPreviousAvailableMoves(): Boolean {
        return currentAvailableMoves > 0
    }

    override fun previousAvailableMoves() {
        setCurrentAvailableMoves(currentAvailableMoves - 1)
        updateAvailableMoves()
    }

    override fun availableMovesFinish() {
        resetSelection()
        availableMoves.clear()
        super.availableMovesFinish()
    }

    /**
     * Performs the hint currently shown, which is the one held in markedPiles.
     */
    override fun moveFirstAvailable() {
        if (currentAvailableMoves < 0 || currentAvailableMoves >= availableMoves.size) return
        availableMoves.clear()
        // Calls the base finish directly rather than this class's availableMovesFinish, which
        // would clear markedPiles before the cards could be removed.
        super.availableMovesFinish()
        // No sort by index is needed here, because a hint holds one card or two cards from
        // different piles, so no removal shifts another.
        for (markedCard in markedPiles) {
            val card: Card = markedCard.pile.remove(markedCard.number) ?: continue
            card.setLocked(false)
            card.setMarked(false)
            getTrash().append(card)
            markedCard.pile.correct()
        }
        getMoves().addTrashMove(markedPiles)
        markedPiles.clear()
        ResumeMoveAction(true).run()
    }

    /**
     * A single card, or a pair from two different piles, that the trash rule accepts as a complete
     * set.
     */
    private class AvailableMove {
        val pile: Array<PileCard>

        constructor(pile: PileCard) {
            this.pile = arrayOf(pile)
        }

        constructor(pile1: PileCard, pile2: PileCard) {
            pile = arrayOf(pile1, pile2)
        }
    }
}
