/*
 * Runs a solitaire variant in which touching a non-foundation pile moves its top card to the first
 * foundation that will take it. getPileForMove chooses the target, and isTouchDownPile and
 * touchDownAction both use it: the first accepts a pile only when a target exists, and the second
 * performs and saves the move. The hint mode marks, all at once, every card that getAllAddVariants
 * reports as movable to a foundation, so there is no stepping between hints. Shuffle limits are
 * kept as in GamePlayType1, where a configured count of zero means unlimited.
 */
package com.telsafen.android.solitaires

import com.telsafen.android.custom.CustomGame
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.ui.GameActivity
import java.util.Vector

class GamePlayType2 : GamePlay {
    /**
     * Scratch list passed to getAllAddVariants and reused on every call; findAvailableMoves reads
     * it right after each successful call.
     */
    private val variants = Vector<MoveVariant>()
    private val numberOfShuffles: Int
    private val isPutAnyCardOnJoker: Boolean
    private var numberOfLeftShuffles = 0
    private val touchDownPackOpen = true

    constructor(
        activity: GameActivity,
        info: BuiltinGameInfo,
        puzzleNumber: Int
    ) : super(activity, info, puzzleNumber) {
        numberOfShuffles = 0
        isPutAnyCardOnJoker = false
    }

    constructor(activity: GameActivity, file: CustomGameInfo) : super(activity, file) {
        val rules: CustomGame = file.game
        numberOfShuffles = if (rules.isEnableShuffle()) {
            val count: Int = rules.getNumberOfShuffles()
            // A custom count of 0 becomes Integer.MAX_VALUE, which isUnlimitedShuffle reads as
            // unlimited.
            if (count == 0) Integer.MAX_VALUE else count
        } else 0
        isPutAnyCardOnJoker = rules.isPutAnyCardOnJoker()
    }

    override fun isEnableShuffle()
            : Boolean {
        return numberOfShuffles > 0 || super.isEnableShuffle()
    }

    override fun getNumberOfLeftShuffles(): Int {
        if (isUnlimitedShuffle()) return Integer.MAX_VALUE
        return numberOfLeftShuffles
    }

    override fun setNumberOfLeftShuffles(value: Int) {
        if (!isUnlimitedShuffle()) numberOfLeftShuffles = value
    }

    override fun isUnlimitedShuffle(): Boolean {
        return super.isEnableShuffle() || numberOfShuffles == Integer.MAX_VALUE
    }

    override fun isAvailableShuffles(): Boolean {
        return (isUnlimitedShuffle() || getNumberOfLeftShuffles() > 0) && isPossibleShuffle()
    }

    override fun resetShuffleCounter() {
        setNumberOfLeftShuffles(numberOfShuffles)
    }

    override fun shuffleCompleted() {
        super.shuffleCompleted()
        if (!isUnlimitedShuffle()) setNumberOfLeftShuffles(getNumberOfLeftShuffles() - 1)
    }

    override fun isTouchDownPile(pile: Pile): Boolean {
        // A pile is touchable only when it is not a foundation, its top card may be removed, and
        // some foundation can receive that card.
        return !pile.isFoundation() && pile.isEnableRemove(pile.getSize() - 1, 1) && getPileForMove(
            pile
        ) != null
    }

    private fun getPileForMove(fromPile: Pile): Pile? {
        if (fromPile.getSize() > 0) {
            val number: Int = fromPile.getSize() - 1
            // Foundations are tried in the order getFoundations returns them, and the first match
            // wins.
            for (toPile in getFoundations()) {
                if (toPile.isEnableAdd(fromPile, number, 1)) return toPile
                if (toPile.getSize() > 0) {
                    val card: Card? = toPile.getLastCard()
                    // A foundation whose last card has rank 0 also accepts the card, either when
                    // isPutAnyCardOnJoker is set or when the last move was a pack open onto that
                    // foundation.
                    if (card != null && card.getRank() == 0 && (isPutAnyCardOnJoker || getMoves().lastIsPackOpen(
                            toPile
                        ))
                    ) return toPile
                }
            }
        }
        return null
    }

    override fun isTouchDownPackOpen(): Boolean {
        return touchDownPackOpen
    }

    override fun touchDownAction(x: Int, y: Int, pileList: Vector<Pile?>) {
        if (!pileList.isEmpty()) {
            // Only the first touched pile is used, even when several piles lie under the point.
            val pile: Pile = pileList.firstElement()!!
            val toPile = getPileForMove(pile)
            if (toPile != null) moveCardAndSave(
                pile, pile.getSize() - 1, toPile, true,
                ResumeMoveAction(false)
            )
        }
    }

    /**
     * Returns true as soon as any foundation and non-foundation pair has an add variant.
     */
    override fun isAvailablePileMove(): Boolean {
        for (toPile in getFoundations()) {
            for (fromPile in getNotFoundations()) {
                if (toPile.getAllAddVariants(
                        fromPile,
                        variants,
                        false
                    )
                ) return true
            }
        }
        return false
    }

    private fun findAvailableMoves(): Boolean {
        // Clears any earlier selection, then marks the card at each variant's index in the source
        // pile.
        resetSelection()
        var isAvailable = false
        for (toPile in getFoundations()) {
            for (fromPile in getNotFoundations()) {
                if (toPile.getAllAddVariants(fromPile, variants, false)) {
                    for (variant in variants) {
                        val card: Card? = fromPile.get(variant.getNumber())
                        if (card != null) {
                            isAvailable = true
                            card.setMarked(true)
                        }
                    }
                }
            }
        }
        return isAvailable
    }

    override fun startAvailableMoves(): Boolean {
        if (findAvailableMoves()) return super.startAvailableMoves()
        showNoAvailableMovesMessage()
        return false
    }

    override fun availableMovesFinish() {
        // Unmarks every pile, because findAvailableMoves can have marked cards on any of them.
        for (pile in getPiles()) pile.unmarkAll()
        super.availableMovesFinish()
    }

    /**
     * All hints are shown together, so there is never a next or previous hint to step to.
     */
    override fun hasNextAvailableMoves(): Boolean {
        return false
    }

    override fun nextAvailableMoves() {
    }

    override fun hasPreviousAvailableMoves(): Boolean {
        return false
    }

    override fun previousAvailableMoves() {
    }

    /**
     * Does nothing here.
     */
    override fun moveFirstAvailable() {
    }
}
