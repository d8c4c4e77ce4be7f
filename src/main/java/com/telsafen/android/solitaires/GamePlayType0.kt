/*
 * Handles touch play for a solitaire layout: dragging and tapping cards between piles, hint arrows
 * for available moves, automatic collection onto foundations, and moves of a run of cards carried
 * one card at a time through free helper piles. A drag starts in touchDownAction, which creates a
 * DragData that registers itself as the game's additional drawing. touchMove feeds setDragPos,
 * which picks the source, the target and the move variants by card overlap. touchUp then runs the
 * chosen variant, opens a choice popup, performs a tap move, opens the pack or expands a pile. The
 * hint list lives in availableMoves and currentAvailableMoves, and runs from startAvailableMoves
 * until moveFirstAvailable or availableMovesFinish clears it.
 */
package com.telsafen.android.solitaires

import android.graphics.Canvas
import android.graphics.Paint
import android.widget.Toast
import com.telsafen.android.cards.CardData
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitaires.Command.*
import com.telsafen.android.theme.Theme
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.popup.MoveSelectPopup
import com.telsafen.android.ui.popup.ShowPilePopup
import java.util.Vector

/**
 * The class is itself an AdditionalDraw, so while hints are shown it draws the arrows in place of
 * a drag's highlight.
 */
class GamePlayType0 : GamePlay, AdditionalDraw {
    constructor(activity: GameActivity, file: CustomGameInfo) : super(activity, file)
    constructor(activity: GameActivity, info: BuiltinGameInfo, puzzleNumber: Int) : super(activity, info, puzzleNumber)

    /**
     * Returns five toolbar rows, growing from five to nine buttons. Where a row adds a separate
     * button such as COLLECT or AVAILABLE, that row uses a different menu command next to it. The
     * COMBINE_GAME_AND_MOVES flag switches the first three rows from separate game and move menus
     * to the combined GAME_MOVE variants; the last two rows are the same in both branches.
     */
    override fun getPlayToolbarButtons(): Array<Array<Command>> {
        if (activity.settings.get(Flag.COMBINE_GAME_AND_MOVES)) {
            return arrayOf(arrayOf(UNDO, REDO, GAME_MOVE_MENU, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MOVE_NO_A_MENU, AVAILABLE, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MOVE_NO_AU_MENU, QUICK_UNDO_REDO, AVAILABLE, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, QUICK_UNDO_REDO, BOOKMARKS_MENU, AVAILABLE, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, QUICK_UNDO_REDO, SET_BOOKMARK, BACK_BOOKMARK, AVAILABLE, COLLECT, MORE_MENU)
            )
        } else {
            return arrayOf(arrayOf(UNDO, REDO, GAME_MENU, MOVE_MENU, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, MOVE_NO_COLLECT_MENU, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, MOVE_NO_COLLECT_AVAILABLE_MENU, AVAILABLE, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, QUICK_UNDO_REDO, BOOKMARKS_MENU, AVAILABLE, COLLECT, MORE_MENU),
                arrayOf(UNDO, REDO, GAME_MENU, QUICK_UNDO_REDO, SET_BOOKMARK, BACK_BOOKMARK, AVAILABLE, COLLECT, MORE_MENU)
            )
        }
    }

    /**
     * True only for a pack of at least 104 cards with at least two foundation groups of exactly
     * four piles each. Example: 104 cards with two groups of four foundation piles gives 2 and
     * returns true. A single group of eight piles counts as 0 and returns false.
     */
    override fun isEqualSuitAutoplayOption(): Boolean {
        if (pack.getCardCount() >= 104) {
            var foundationCount = 0
            for (group in getGroups()) {
                if (group.isFoundation() && group.getPiles().size == 4) {
                    foundationCount++
                }
            }

            return foundationCount >= 2
        }

        return false
    }

    /*----------------------------------------------------------------------------------------------
    Возвращает истину если из pile можно убрать карты (кликом или перетаскиванием)
    ----------------------------------------------------------------------------------------------*/
    override fun isTouchDownPile(pile: Pile) = pile.getAllRemoveVariants(Vector())
    /**
     * Without card metrics nothing happens, and drag stays null, so later move and release events
     * are ignored.
     */
    override fun touchDownAction(x: Int, y: Int, pileList: Vector<Pile>) {
        val data = cardData ?: return
        playTakeSound()
        try {
            // Building DragData also registers it as the additional drawing and clamps the start
            // point to the screen.
            val d = DragData(pileList, x, y, data)
            drag = d
            if (isMoveByTapping()) {
                // In tap mode a long press is detected by ShowAllDelay after LONG_CLICK_DELAY ms.
                // It expands the pile only if this same drag is still active and has barely moved.
                gameView.postDelayed(ShowAllDelay(d), LONG_CLICK_DELAY.toLong())
            }
            // Picks a source and target at once, so a release without any movement still has them
            // set.
            setDragPos(x, y)
        } catch (e: OutOfMemoryError) {
            drag = null
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears the drag, including its source marks via resetSelection, and then drops whatever
     * additional drawing is installed, which may be the drag highlight or the hint arrows.
     */
    override fun touchCancel() {
        if (drag != null) {
            drag = null
            needRedraw()
            resetSelection()
        }
        if (getAdditionalDraw() != null) {
            setAdditionalDraw(null)
            needRedraw()
        }
    }

    /**
     * Opens ShowPilePopup for the candidate pile nearest to the drag's start point. The distance
     * is the larger of the horizontal and vertical gaps to cardBounds, and it is 0 inside them.
     * Example: a touch at (100, 50) with bounds left 120, right 200, top 40, bottom 160 gives a
     * gap of 20 and 0, so the distance is 20. Returns false when no pile qualifies, which lets
     * touchUp fall through to its drop handling.
     */
    private fun expandPile(drag: DragData): Boolean {
        val xTouch = drag.xStart
        val yTouch = drag.yStart
        var pile: Pile? = null
        var nearestDistance = Int.MAX_VALUE
        for (p in drag.piles) {
            // Because && binds tighter than ||, a pile qualifies if it is expandable, or if its
            // group is visible and it holds cards.
            if (p.isExpandable() || p.group.getVisible() != 0 && p.getSize() > 0) {
                var distance = 0
                if (xTouch < p.cardBounds.left) distance = p.cardBounds.left - xTouch else if (xTouch > p.cardBounds.right) distance = xTouch - p.cardBounds.right
                if (yTouch < p.cardBounds.top) distance = Math.max(distance, p.cardBounds.top - yTouch) else if (yTouch > p.cardBounds.bottom) distance = Math.max(distance, yTouch - p.cardBounds.bottom)
                // The comparison is strict, so on equal distances the pile listed first in
                // drag.piles is kept.
                if (pile == null || distance < nearestDistance) {
                    pile = p
                    nearestDistance = distance
                }
            }
        }
        if (pile != null) {
            pile.unmarkAll()
            needRedraw()
            correctAndRedrawIfNeed()
            ShowPilePopup.show(pile)
            return true
        }
        return false
    }

    /**
     * Moves the floating card and picks as target the pile it overlaps most that accepts cards
     * from one of the drag's source piles. A pile counts only if its overlap beats the best so
     * far, which starts at 0, so piles with no overlap are never targets. For each such pile the
     * first source, other than the pile itself, that yields add variants wins.
     */
    private fun setDragPos(x: Int, y: Int) {
        val d = drag
        if (d == null || d.piles.isEmpty()) return
        needRedraw()
        d.setPos(x, y)
        val variants = Vector<MoveVariant>()
        var dst: Pile? = null
        var maxVariants: Vector<MoveVariant>? = null
        var src: Pile? = null
        var maxOverlapping = 0
        for (pile in getPiles()) {
            val overlapping = pile.getOverlapping(d.card)
            if (overlapping > maxOverlapping) {
                for (source in d.piles) if (pile !== source) {
                    // The same variants vector is filled on every call, so a copy is kept of the
                    // one that won; later probes would otherwise overwrite it.
                    if (pile.getAllAddVariants(source, variants, true)) {
                        maxVariants = Vector(variants)
                        src = source
                        dst = pile
                        // maxOverlapping rises only when some source actually fits. A large
                        // overlap with a pile that accepts nothing does not block a smaller
                        // overlap with a pile that fits.
                        maxOverlapping = overlapping
                        break
                    }
                }
            }
        }

        // With no target, the previous source loses its marks and the floating image falls back to
        // a card back. That card is created only when the image is not already one, and setPos is
        // called again to place it.
        if (maxVariants == null || maxVariants.isEmpty()) {
            d.variants.clear()
            d.targetPile = null
            if (d.sourcePile != null) d.sourcePile!!.unmarkAll()
            d.sourcePile = null
            // -1, -1 - рубашка карты
            if (d.card.getRank() != -1 || d.card.getSuit() != -1) {
                val card = Card(-1, -1)
                card.setNextOffset(5)
                card.setOpened(true)
                d.card = card
                d.setPos(d.xPos, d.yPos)
            }
        } else {
            // Updates happen only when the source or the target changed. If only the target
            // changed, the source's marks and the floating image stay as they were.
            if ((d.sourcePile !== src || d.targetPile !== dst) && src != null) {
                if (d.sourcePile == null || d.sourcePile !== src) {
                    if (d.sourcePile != null) d.sourcePile!!.unmarkAll()
                    d.sourcePile = src
                    // The first variant decides both the card shown under the finger and which
                    // cards are marked. Example: getNumber() 3 and getCount() 2 show card 3 and
                    // mark cards 3 and 4.
                    val moveVariant = maxVariants[0]
                    val card = src.get(moveVariant.getNumber())
                    // The image is replaced only when rank or suit differ, so no new Card is built
                    // while the source stays the same.
                    if (card != null && (card.getRank() != d.card.getRank() || card.getSuit() != d.card.getSuit())) {
                        val c = Card(card)
                        c.setNextOffset(5)
                        c.setOpened(true)
                        d.card = c
                        d.setPos(d.xPos, d.yPos)
                    }
                    val count = moveVariant.getCount()
                    for (n in 0 until count) {
                        val c = src.get(moveVariant.getNumber() + n)
                        if (c != null) c.setMarked(true)
                    }
                }
                d.targetPile = dst
                d.variants.clear()
                d.variants.addAll(maxVariants)
            }
        }
        correctAndRedrawIfNeed()
    }

    override fun touchMove(x: Int, y: Int) {
        if (drag != null) setDragPos(x, y)
    }

    /*----------------------------------------------------------------------------------------------
    Вызывается при отпускании касания экрана
    ----------------------------------------------------------------------------------------------*/
    override fun touchUp(x: Int, y: Int) {

        // Убираем палец с экрана
        val d = drag
        // The drag is cleared before anything else, so a repeated release or a pending
        // ShowAllDelay finds no drag to act on.
        if (d != null) {
            drag = null
            setAdditionalDraw(null)
            needRedraw()
            resetSelection()
            val data = cardData ?: return
            // A tap means release within LONG_CLICK_DELAY - 50 = 700 ms of touchDownTime, with the
            // finger never having moved more than half of touchArea on either axis. Example: with
            // touchArea 40, a maxDrag of 20 still counts as a tap, and 21 does not.
            if (System.currentTimeMillis() < touchDownTime + LONG_CLICK_DELAY - 50 && d.maxDrag <= touchArea / 2) {
                // In tap mode a tap first tries quickMove on the touched card and then opens the
                // pack. Otherwise the pack is tried first, and then the nearest pile is expanded.
                if (isMoveByTapping()) {
                    var pile: Pile? = null
                    var pos = 0
                    // Only the first pile whose bounds contain the point is searched. If no card
                    // in it is hit, pile stays null and no other pile is tried.
                    for (p in d.piles) if (p.cardBounds.contains(x, y)) {
                        // The scan runs from the last card downward, so where cards overlap the
                        // highest index containing the point is chosen.
                        for (n in p.size - 1 downTo 0) {
                            val card = p[n]
                            if (card!!.isBelong(x, y, data)) {
                                pile = p
                                pos = n
                                break
                            }
                        }
                        break
                    }
                    if (pile != null && quickMove(pile, pos)) return
                    if (pack.isAvailable() && pack.isAround(x, y)) {
                        PackOpenCardsAction(ResumeMoveAction(true), moves).run()
                        return
                    }
                } else {
                    if (pack.isAvailable() && pack.isAround(x, y)) {
                        PackOpenCardsAction(ResumeMoveAction(true), moves).run()
                        return
                    }
                    if (expandPile(d)) return
                }
            }
            // A drop with a single variant is performed at once. Several variants open
            // MoveSelectPopup so the player can choose. Zero variants falls through to the pack
            // check and the drop sound.
            val srcPile = d.sourcePile
            val dstPile = d.targetPile
            if (srcPile != null && dstPile != null) {
                when (d.variants.size) {
                    0 -> {}
                    1 -> {
                        doVariantAction(srcPile, dstPile, d.variants[0])
                        return
                    }
                    else -> {
                        correctAndRedrawIfNeed()
                        MoveSelectPopup.show(srcPile, dstPile, d.variants)
                        return
                    }
                }
            }
            // After a drag, the pack opens only if both the press and the release were around it.
            if (pack.isAvailable() && pack.isAround(x, y)) {
                if (pack.isAround(d.xStart, d.yStart)) {
                    PackOpenCardsAction(ResumeMoveAction(true), moves).run()
                    return
                }
            }
            correctAndRedrawIfNeed()
            playDropSound()
        }
    }

    /**
     * Runs one move variant. For single-step moves the collect flag given to ResumeMoveAction is
     * false only when a card leaves a foundation for a non-foundation pile. COMPLEX moves go
     * through helper piles, and SEQUENTIALLY moves carry cards one by one off the top of the
     * source.
     */
    fun doVariantAction(fromPile: Pile, toPile: Pile, variant: MoveVariant) {
        when (variant.getType()) {
            MoveVariant.Type.ONE -> {
                val collect = !fromPile.isFoundation() || toPile.isFoundation()
                val action = ResumeMoveAction(collect)
                if (variant.getCount() == 1) {
                    moveCardAndSave(fromPile, variant.getNumber(), toPile, true, action)
                } else {
                    moveCardsAndSave(fromPile, toPile, variant.getCount(), action)
                }
            }
            MoveVariant.Type.COMPLEX -> complexMovement(fromPile, toPile, variant.getCount())
            MoveVariant.Type.SEQUENTIALLY -> SequentiallyMovementAction(fromPile, toPile, variant.getCount()).run()
        }
    }

    /**
     * Sorts piles in place by the sum of their distances to from and to, nearest first. The
     * distances array is swapped in step with piles. This insertion sort never moves equal keys
     * past each other, so ties keep their original order. Example: distances 5, 3, 4 reorder the
     * piles to the ones at 3, 4 and 5.
     */
    private fun sortComplexPiles(piles: Vector<Pile>, from: Pile, to: Pile) {
        val count = piles.size
        val distances = DoubleArray(count)
        for (a in 0 until count) {
            distances[a] = from.getDistanceTo(piles[a]) + to.getDistanceTo(piles[a])
        }

        // Insertion sort
        for (a in 1 until count) {
            var n = a
            while (n > 0 && distances[n] < distances[n - 1]) {
                val d = distances[n]
                distances[n] = distances[n - 1]
                distances[n - 1] = d
                val p = piles[n]
                piles[n] = piles[n - 1]
                piles[n - 1] = p
                n--
            }
        }
    }

    /**
     * Builds a flat list of pile pairs (source, destination), where each pair is one move of a top
     * card, to carry length cards from src to dst. Other piles serve as helpers: type 1 go to
     * emptyPiles, which this scenario stacks several cards on, and type 2 go to cells, which each
     * hold one card here. Returns null when there is no helper, or when the helpers cannot hold
     * length - 1 cards.
     */
    private fun createComplexMovementScenario(src: Pile, dst: Pile, length: Int): Vector<Pile>? {
        val emptyPiles = Vector<Pile>()
        val cells = Vector<Pile>()
        for (pile in getPiles()) {
            if (pile !== src && pile !== dst) {
                when (pile.getComplexMovePileType()) {
                    1 -> emptyPiles.add(pile)
                    2 -> cells.add(pile)
                }
            }
        }
        val complexPileCount = emptyPiles.size + cells.size
        if (complexPileCount == 0) return null
        val sequences = Vector<Pile>()
        // Simple case: each of the length - 1 cards above the bottom one gets its own helper.
        // Example: length 3 with two helpers gives src→h0, src→h1, src→dst, h1→dst, h0→dst. That
        // is five pairs, and the cards land on dst in their original order.
        if (complexPileCount >= length - 1) {
            if (!emptyPiles.isEmpty()) {
                // Empty piles are merged into cells here, so the distance sort below orders all
                // helpers together.
                cells.addAll(emptyPiles)
            }

            // Сортировка по расстоянию
            sortComplexPiles(cells, src, dst)
            // Cards are parked in the nearest helpers first and taken back in reverse order, so
            // the last card parked is the first to reach dst.
            for (a in 0 until length - 1) {
                sequences.add(src)
                sequences.add(cells[a])
            }
            sequences.add(src)
            sequences.add(dst)
            for (a in length - 2 downTo 0) {
                sequences.add(cells[a])
                sequences.add(dst)
            }
        } else {
            // Here complexPileCount < length - 1, so emptyPiles is not empty; if there are no
            // cells, its first entry is moved over, and from here on cells is never empty.
            if (cells.isEmpty()) {
                cells.add(emptyPiles.removeAt(0))
            }
            if (emptyPiles.size > 1) sortComplexPiles(
                emptyPiles,
                src,
                dst
            ) //Сортировка по расстоянию
            if (cells.size > 1) sortComplexPiles(
                cells,
                src,
                dst
            ) //Сортировка по расстоянию
            // Capacity is cells.size + (cells.size + 1) * (1 + 2 + ... +
            // emptyPiles.size). With 1 cell and 2 emptyPiles entries: 1 + 2*1 + 2*2 = 7. It
            // stays 0 unless there are at least two helpers and one is in emptyPiles, which makes
            // the next check return null.
            var emptyCapacity = 0
            if (complexPileCount >= 2 && !emptyPiles.isEmpty()) {
                emptyCapacity = cells.size
                for (d in 1..emptyPiles.size) emptyCapacity += (cells.size + 1) * d
            }
            // Example: 1 cell and 2 emptyPiles entries give a capacity of 7, enough for length up
            // to 8. With length 9 no scenario is built.
            if (emptyCapacity < length - 1) return null
            // busy[n] != 0 means cells[n] holds a parked card; full[n] counts the cards
            // stacked on emptyPiles[n]. size is how many emptyPiles entries are still separate
            // stacks.
            val full = IntArray(emptyPiles.size)
            val busy = IntArray(cells.size)
            var size = emptyPiles.size
            // Trace with 1 cell, 1 emptyPiles entry and length 4. The first pass parks card 1 in
            // the cell. The second puts card 2 on the empty pile and stacks card 1 on it, so
            // full[0] = 2. The third parks card 3 in the cell, and a reaches 3.
            var a = 0
            // Each pass parks one more card: a free cell first; otherwise src goes to a free
            // emptyPiles entry and every card in cells is stacked on top of it, freeing the
            // cells entries again.
            loop@ while (a < length - 1) {
                for (n in cells.indices) {
                    if (busy[n] == 0) {
                        sequences.add(src)
                        sequences.add(cells[n])
                        busy[n] = 1
                        a++
                        continue@loop
                    }
                }
                for (n in emptyPiles.indices) {
                    if (full[n] != 0) continue
                    sequences.add(src)
                    sequences.add(emptyPiles[n])
                    full[n] = 1
                    if (a < length - 1) {
                        for (m in cells.size - 1 downTo 0) {
                            sequences.add(cells[m])
                            sequences.add(emptyPiles[n])
                            busy[m] = 0
                            full[n]++
                        }
                        // On the last free emptyPiles entry, the earlier stacks are moved onto it
                        // one by one (through the cells entries) and their counts merged into
                        // full[n], so fewer stacks stay in use.
                        if (n == size - 1 && n > 0) {
                            // Each earlier stack is taken apart: cells.size cards go to the cells,
                            // the next card goes to emptyPiles[n], and the cells are emptied back
                            // onto it. That is cells.size + 1 cards per stack. Lowering size to us
                            // leaves the merged stack at index size, where the unloading loop
                            // expects it.
                            val us = size - 1
                            for (k in us - 1 downTo 0) {
                                for (p in cells.indices) {
                                    sequences.add(emptyPiles[k])
                                    sequences.add(cells[p])
                                }
                                sequences.add(emptyPiles[k])
                                sequences.add(emptyPiles[n])
                                for (m in cells.size - 1 downTo 0) {
                                    sequences.add(cells[m])
                                    sequences.add(emptyPiles[n])
                                }
                                full[n] += full[k]
                                full[k] = 0
                            }
                            size = us
                        }
                    }
                    break
                }
                a++
            }
            // The bottom card of the run goes straight to dst only after every card above it has
            // been parked.
            sequences.add(src)
            sequences.add(dst)
            a = 0
            while (a < length - 1) {
                // Unload order: the highest busy cell first, then the last non-empty stack
                // through the cells entries, and only when both are gone, the merged stack at
                // emptyPiles[size] is split out again.
                var n = cells.size - 1
                while (n >= 0) {
                    if (busy[n] != 0) {
                        sequences.add(cells[n])
                        sequences.add(dst)
                        busy[n] = 0
                        break
                    }
                    n--
                }
                if (n >= 0) {
                    a++
                    continue
                }
                var m = size - 1
                while (m >= 0) {
                    if (full[m] > 0) {
                        // All but the bottom card of the stack go into cells from index 0 upward
                        // and are marked busy. Later passes unload them from the highest index, so
                        // they reach dst in the right order.
                        var d = full[m] - 1
                        for (i in 0 until d) {
                            sequences.add(emptyPiles[m])
                            sequences.add(cells[i])
                            busy[i] = 1
                        }
                        sequences.add(emptyPiles[m])
                        sequences.add(dst)
                        full[m] = 0
                        break
                    }
                    m--
                }
                if (m >= 0) {
                    a++
                    continue
                }
                // With every cell and separate stack empty, the merged stack is split again. Each
                // of the first size entries receives cells.size + 1 cards through the cells, the
                // cells are refilled from the merged stack, and its last card goes to dst.
                for (b in 0 until size) {
                    for (i in cells.indices) {
                        sequences.add(emptyPiles[size])
                        sequences.add(cells[i])
                    }
                    sequences.add(emptyPiles[size])
                    sequences.add(emptyPiles[b])
                    var c = cells.size - 1
                    while (c >= 0) {
                        sequences.add(cells[c])
                        sequences.add(emptyPiles[b])
                        c--
                    }
                    full[b] = cells.size + 1
                }
                for (b in cells.indices) {
                    sequences.add(emptyPiles[size])
                    sequences.add(cells[b])
                    busy[b] = 1
                }
                sequences.add(emptyPiles[size])
                sequences.add(dst)
                full[size] = 0
                // An earlier merged stack, if any, lies at the next index.
                size++
                a++
            }
        }
        return sequences
    }

    /**
     * Plays a complex move with animation. It returns false, with nothing changed, when no
     * scenario fits. A given nextAction is chained after the last card; otherwise ResumeMoveAction
     * runs, with collect set unless the source is a foundation. resume is passed to start, which
     * increases the move number only when it is true. CollectAllAction uses this to keep several
     * cards under one move number.
     */
    private fun complexMovement(
        from: Pile,
        to: Pile,
        length: Int,
        resume: Boolean = true,
        nextAction: GameAction? = null): Boolean {

        val sequences = createComplexMovementScenario(from, to, length) ?: return false

        resetSelection()

        val action = if (nextAction != null) {
            ComplexMovementAction(sequences, nextAction)
        } else {
            ComplexMovementAction(sequences, !from.isFoundation())
        }
        action.start(resume)
        return true
    }

    /**
     * Same scenario as complexMovement, but applied at once without animation, recording each
     * single-card move. A new move number is opened only when resume is true.
     */
    private fun fastComplexMovement(
        from: Pile,
        to: Pile,
        length: Int,
        resume: Boolean) : Boolean {

        val sequences = createComplexMovementScenario(from, to, length) ?: return false
        resetSelection()

        if (resume) moves.increaseMoveNumber()

        var n = 0
        while (n < sequences.size) {
            val src = sequences[n++]
            val dst = sequences[n++]
            // After moveLastTo the source is one card shorter, so src.size is the index the moved
            // card had. Example: with 5 cards the card at index 4 moves, and size becomes 4.
            if (src.moveLastTo(dst) != null) moves.addOneCardMove(src, src.size, dst)
        }
        needCorrect()
        return true
    }

    /**
     * Decides whether autoplay may move top cards into empty piles to finish. It is false while
     * the pack has cards or any foundation group has add type 3. Only non-foundation piles whose
     * group allows removal are counted: empty helper piles are counted, and so are blocked cards.
     * It is true when there is at least one helper, at least one blocked card, and no more blocked
     * cards than helpers.
     */
    override fun isFinishAutoplay(): Boolean {
        if (pack.getSize() > 0) return false
        for (group in getGroups()) {
            if (group.isFoundation() && group.getAddType() == 3) return false
        }
        var clearPileCount = 0
        var blockedCards = 0
        for (pile in getNotFoundations()) {
            if (pile.group.getRemoveType() != 0) {
                val size = pile.size
                when (size) {
                    0 -> if (pile.getComplexMovePileType() != 0) ++clearPileCount
                    1 -> {}
                    else -> {
                        // Cards from index 1 are scanned while their rank is 0; if a different
                        // rank or a null card comes first, all size - 1 cards above the bottom
                        // card count toward blockedCards.
                        var n = 1
                        while (n < size) {
                            val card = pile[n]
                            if (card == null || card.getRank() != 0) break
                            n++
                        }
                        if (n < size) blockedCards += size - 1
                    }
                }
            }
        }
        // Example: two empty helpers and one 3-card pile whose card 1 has rank 2 give blockedCards
        // 2 and clearPileCount 2, so the result is true. One helper with the same pile gives
        // false.
        return clearPileCount >= 1 && 1 <= blockedCards && blockedCards <= clearPileCount
    }

    override fun collectAll() {
        CollectAllAction().run()
    }

    /**
     * Stops at the first remove variant of any pile that has a valid destination, without building
     * the hint list.
     */
    override fun isAvailablePileMove(): Boolean {
        val variants = Vector<MoveVariant>()
        for (pile in getPiles()) {
            if (pile.getAllRemoveVariants(variants)) {
                for (variant in variants) {
                    if (isValidMoveExists(pile, variant.getNumber(), variant.getCount())) return true
                }
            }
        }
        return false
    }

    /**
     * Order matters: the list is filled first, then the first hint is selected, and then this
     * class replaces any other additional drawing so additionalDraw shows its arrows. When no move
     * exists, a message is shown and the base class is not called.
     */
    override fun startAvailableMoves(): Boolean {
        if (!findAvailableMoves()) {
            showNoAvailableMovesMessage()
            return false
        }
        setCurrentAvailableMoves(0)
        setAdditionalDraw(this)
        return super.startAvailableMoves()
    }

    /**
     * A move is valid when the destination differs from the source and accepts the cards. A move
     * that takes a whole pile (count == src.size) into an empty pile of the same group is
     * rejected, except for carpet-type games. Example: moving all 3 cards of a 3-card pile into an
     * empty sibling fails; moving 2 of them is left to isEnableAdd.
     */
    private fun isValidMove(
        src: Pile,
        number: Int,
        count: Int,
        dst: Pile): Boolean {
        return (dst !== src
                && (src.group !== dst.group
                        || getGameInfo().isCarpetType()
                        || src.size != count
                        || dst.size != 0)
                && dst.isEnableAdd(src, number, count))
    }

    private fun isValidMoveExists(src: Pile, number: Int, count: Int): Boolean {
        for (pile in getPiles()) {
            if (isValidMove(src, number, count, pile)) return true
        }
        return false
    }

    /**
     * Adds one AvailableMove for each remove variant that has at least one valid destination,
     * listing every such destination. The list is sorted by best destination priority only when
     * SORT_AVAILABLE_MOVES is set; otherwise pile order is kept.
     */
    private fun findAvailableMoves(): Boolean {
        val variants = Vector<MoveVariant>()
        val pileList = Vector<Pile>()
        for (pile in getPiles()) {
            if (pile.getAllRemoveVariants(variants)) {
                for (variant in variants) {
                    pileList.clear()
                    for (p in getPiles()) {
                        if (isValidMove(pile, variant.getNumber(), variant.getCount(), p)) {
                            pileList.add(p)
                        }
                    }
                    if (!pileList.isEmpty()) {
                        availableMoves.add(
                            AvailableMove(
                                pile,
                                variant.getNumber(),
                                variant.getCount(),
                                Array(pileList.size) { n -> pileList[n]}
                            )
                        )
                    }
                }
            }
        }
        if (availableMoves.isEmpty()) return false
        if (activity.settings.get(Flag.SORT_AVAILABLE_MOVES)) availableMoves.sort()
        return true
    }

    /**
     * Out-of-range indexes are ignored, so the next and previous calls cannot step past either
     * end.
     */
    private fun setCurrentAvailableMoves(number: Int) {
        if (number >= 0 && number < availableMoves.size) currentAvailableMoves = number
    }

    override fun availableMovesFinish() {
        availableMoves.clear()
        setAdditionalDraw(null)
        super.availableMovesFinish()
    }

    override fun hasNextAvailableMoves(): Boolean {
        return currentAvailableMoves < availableMoves.size - 1
    }

    override fun nextAvailableMoves() {
        setCurrentAvailableMoves(currentAvailableMoves + 1)
        updateAvailableMoves()
    }

    /**
     * Also false when the index is not inside the list, for example after the list has been
     * cleared.
     */
    override fun hasPreviousAvailableMoves() = currentAvailableMoves < availableMoves.size && currentAvailableMoves > 0

    override fun previousAvailableMoves() {
        setCurrentAvailableMoves(currentAvailableMoves - 1)
        updateAvailableMoves()
    }

    /**
     * Performs the selected hint with its top-priority destination, which is toPiles[0] after
     * AvailableMove's sort. The entry is read before availableMovesFinish, because that call
     * clears the list.
     */
    override fun moveFirstAvailable() {
        if (currentAvailableMoves < 0 || currentAvailableMoves >= availableMoves.size) return
        val current = availableMoves[currentAvailableMoves]
        val pile = current.toPiles[0]
        availableMovesFinish()
        // The collect flag is false only when a card leaves a foundation for a non-foundation
        // pile, as in doVariantAction.
        val collect = !current.fromPile.isFoundation() || pile.isFoundation()
        val action = ResumeMoveAction(collect)
        if (current.count == 1) {
            moveCardAndSave(current.fromPile, current.number, pile, true, action)
        } else {
            moveCardsAndSave(
                current.fromPile,
                pile,
                current.count,
                action
            )
        }
    }

    /**
     * Tap move from card pos to the best destination. If the card at pos can be removed alone,
     * only it moves. If the whole run from pos cannot be removed at once, only complex or
     * one-by-one moves are tried. Otherwise direct destinations compete by getAddPriority, and
     * ties go to the nearest non-foundation pile when MOVE_TO_NEAREST_PILE is set. Returns false
     * when nothing accepts.
     */
    private fun quickMove(src: Pile, pos: Int): Boolean {
        if (pos < 0 || pos >= src.size) return false
        var count = src.size - pos
        val moveToNearestPile =
            activity.settings.get(Flag.MOVE_TO_NEAREST_PILE)
        var dst: Pile? = null
        var sequentialMove = false
        // max starts below any priority used here, and dst == null also makes the first candidate
        // win.
        var max = -2
        var distance = 1e6
        if (src.isEnableRemove(pos, 1)) {
            count = 1
        } else {
            if (count == 1) return false
            if (!src.isEnableRemove(pos, count)) {
                //Если выделенную группу карт нельзя перенести целиком
                for (pile in getPiles()) {
                    if (pile !== src) {
                        if (pile.isEnableComplexAdd(src, count)) {
                            val priority = pile.getAddPriority(src, pos, count)
                            if (dst == null || max < priority) {
                                max = priority
                                dst = pile
                                sequentialMove = false
                            }
                        }
                        // For a one-by-one move the priority is judged on the top card alone,
                        // since it is the first to travel.
                        if (pile.getSequentiallyAddCount(src) >= count) {
                            val priority = pile.getAddPriority(src, src.size - 1, 1)
                            if (dst == null || max < priority) {
                                max = priority
                                distance = src.getDistanceTo(pile)
                                dst = pile
                                sequentialMove = true
                            } else if (moveToNearestPile && max == priority && !pile.isFoundation()) {
                                val nowDistance = src.getDistanceTo(pile)
                                if (nowDistance < distance) {
                                    distance = nowDistance
                                    dst = pile
                                    sequentialMove = true
                                }
                            }
                        }
                    }
                }
                dst?.let {
                    if (sequentialMove) {
                        SequentiallyMovementAction(src, it, count).run()
                        return true
                    } else {
                        return complexMovement(src, it, count)
                    }
                }
                return false
            }
        }
        for (pile in getPiles()) {
            if (pile !== src && pile.isEnableAdd(src, pos, count)) {
                // A move that moves.isUndoMove reports gets priority -1. It is therefore chosen
                // only when no destination with a higher priority exists.
                val priority =
                    if (moves.isUndoMove(src, pos, count, pile)) -1 else pile.getAddPriority(
                        src,
                        pos,
                        count
                    )
                if (dst == null || max < priority) {
                    max = priority
                    distance = src.getDistanceTo(pile)
                    dst = pile
                } else if (moveToNearestPile && max == priority && !pile.isFoundation()) {
                    val nowDistance = src.getDistanceTo(pile)
                    if (nowDistance < distance) {
                        distance = nowDistance
                        dst = pile
                    }
                }
            }
        }
        dst?.let {
            // Unlike doVariantAction, the collect flag depends only on whether the source is a
            // foundation.
            val action = ResumeMoveAction(!src.isFoundation())
            if (count == 1) {
                moveCardAndSave(src, pos, it, true, action)
            } else {
                moveCardsAndSave(src, it, count, action)
            }
            return true
        }
        return false
    }

    /**
     * Draws arrows for the current hint from the visible center of its first card to the last-card
     * center of each destination. Only the first arrow, for the top-priority destination, gets
     * first = true.
     */
    override fun additionalDraw(g: Canvas) {
        if (availableMoves.isEmpty()) return
        val data = cardData ?: return
        val current = availableMoves[currentAvailableMoves]
        val card = current.fromPile[current.number] ?: return
        val srcX = card.getVisibleCenterX(data)
        val srcY = card.getVisibleCenterY(data)
        var first = true
        for (pile in current.toPiles) {
            val dstX = pile.getLastCardCenterX(data)
            val dstY = pile.getLastCardCenterY(data)
            Utils.drawArrow(activity, g, srcX, srcY, dstX, dstY, first)
            first = false
        }
    }

    override fun isTouchDownPackOpen(): Boolean {
        // Ничего не делаем
        return false
    }

    /**
     * One hint: the source pile, the index and count of the cards, and every pile that accepts
     * them. init orders toPiles by priority, highest first, so toPiles[0] is the best destination.
     * compareTo ranks hints by that best priority, highest first. Example: destination priorities
     * 3 and 5 become [5, 3], and this hint sorts before one whose best is 4.
     */
    private class AvailableMove(
        val fromPile: Pile,
        val number: Int,
        val count: Int,
        val toPiles: Array<Pile>): Comparable<AvailableMove> {

        init {
            toPiles.sortWith { p1, p2 -> p2.getAddPriority(fromPile, number, count) - p1.getAddPriority(fromPile, number, count) }
        }

        override operator fun compareTo(other: AvailableMove): Int {
            val priority = toPiles[0].getAddPriority(fromPile, number, count)
            val otherPriority =
                other.toPiles[0].getAddPriority(other.fromPile, other.number, other.count)
            return otherPriority - priority
        }
    }

    /**
     * State of one touch gesture: the piles under the press, the floating card image, the chosen
     * source and target with their variants, and the largest movement so far. init installs it as
     * the game's additional drawing, replacing any hint arrows.
     */
    private inner class DragData(piles: Vector<Pile>, x: Int, y: Int, data: CardData): AdditionalDraw {

        /**
         * These are the clamped start coordinates, not the raw touch point.
         */
        val xStart: Int
        val yStart: Int
        val piles = Vector<Pile>()
        val variants = Vector<MoveVariant>()
        var xPos = 0
            private set
        var yPos = 0
            private set
        var card: Card
        var sourcePile: Pile? = null
        var targetPile: Pile? = null
        /**
         * The largest displacement from the start on either axis; touchUp and ShowAllDelay use it
         * to tell a tap from a drag.
         */
        var maxDrag = 0
            private set
        private val cardData: CardData
        private val paint = Paint()

        init {
            cardData = data
            this.piles.addAll(piles)
            card = Card(-1, -1).apply {
                setNextOffset(5)
                setOpened(true)
            }
            setPos(x, y, true)
            xStart = xPos
            yStart = yPos
            setAdditionalDraw(this)
        }

        /**
         * The point is kept as the card's bottom center. x is clamped so the whole card stays
         * within the screen width. y is clamped so the card's top is on screen and its bottom is
         * at most the screen bottom. Example: card width 80 with the screen's left edge at 0 and x
         * = 10 gives xPos 40 and a card x of 0.
         */
        fun setPos(x: Int, y: Int, isStart: Boolean = false) {
            val xOffset = cardData.getWidth() / 2
            xPos = if (x < getScreen().left + xOffset) {
                getScreen().left + xOffset
            } else {
                Math.min(x, getScreen().right - xOffset)
            }
            yPos = if (y < getScreen().top + cardData.getHeight()) {
                getScreen().top + cardData.getHeight()
            } else {
                Math.min(y, getScreen().bottom)
            }
            card.setXPos(xPos - xOffset)
            card.setYPos(yPos - cardData.getHeight())
            // The first call comes from init before xStart and yStart are assigned, so maxDrag is
            // not updated then.
            if (!isStart) maxDrag = Math.max(
                maxDrag, Math.max(
                    Math.abs(
                    xStart - xPos), Math.abs(yStart - yPos)))
        }

        /**
         * Outlines the target pile only while both source and target are set. The stroke is inset
         * by half its width so it stays inside cardBounds, with a radius of at least 2. The
         * floating card is drawn only after moving at least half of touchArea, so a tap shows no
         * card.
         */
        override fun additionalDraw(g: Canvas) {
            val srcPile: Pile? = sourcePile
            if (srcPile != null) {
                val dstPile: Pile? = targetPile
                if (dstPile != null) {
                    val borderSize =
                        Theme.CARDS_BORDER.getSize() * activity.scale
                    paint.reset()
                    paint.isAntiAlias = true
                    paint.style = Paint.Style.STROKE
                    paint.color = Theme.CARDS_BORDER_COLOR.getColor()
                    paint.strokeWidth = borderSize
                    val half = borderSize / 2
                    val radius = Math.max(
                        2f,
                        cardData.getBorderRadius() - half)
                    val rect = activity.getRectF(
                        dstPile.cardBounds.left.toFloat() + half,
                        dstPile.cardBounds.top.toFloat() + half,
                        dstPile.cardBounds.right.toFloat() - half,
                        dstPile.cardBounds.bottom.toFloat() - half
                    )
                    g.drawRoundRect(rect, radius, radius, paint)
                    // Hands back the rectangle obtained from activity.getRectF just above.
                    activity.free(rect)
                }
            }
            if (maxDrag >= touchArea / 2) card.draw(
                g,
                cardData
            )
        }

    }

    /**
     * Delayed long-press check: it acts only if the drag is still the active one and has moved
     * less than half of touchArea. After a pile expands, drag is cleared so the later release does
     * nothing.
     */
    private inner class ShowAllDelay(private val dragData: DragData): Runnable {
        override fun run() {
            if (dragData == drag && dragData.maxDrag < touchArea / 2) {
                if (expandPile(dragData)) drag = null
            }
        }
    }

    /**
     * Moves count cards one at a time off the top of fromPile. run moves one card per call and
     * passes itself as the follow-up until the last card, which hands over to ResumeMoveAction.
     * fastRun moves the remaining cards at once and stops early if the source runs out.
     */
    private inner class SequentiallyMovementAction(
        private val fromPile: Pile,
        private val toPile: Pile,
        private val count: Int): GameAction {

        private var number = 0
        override fun fastRun() {
            // number == 0 means no card has moved yet, so the move number increases only once for
            // the whole sequence.
            if (number == 0) {
                resetSelection()
                moves.increaseMoveNumber()
            }
            while (number < count) {
                if (fromPile.size > 0) {
                    if (fromPile.moveLastTo(toPile) != null) {
                        moves.addOneCardMove(fromPile, fromPile.size, toPile)
                        ++number
                    }
                } else break
            }
            needCorrect()
            fastResumeMove(!fromPile.isFoundation())
        }

        override fun run() {
            if (fromPile.size == 0) {
                ResumeMoveAction(!fromPile.isFoundation()).run()
                return
            }
            number++
            if (number == count) {
                moveCardAndSave(fromPile, fromPile.size - 1, toPile, false,
                    ResumeMoveAction(!fromPile.isFoundation())
                )
            } else {
                // The fourth argument is true only for the first card, the same way isNewMove is
                // passed elsewhere.
                moveCardAndSave(fromPile, fromPile.size - 1, toPile, number == 1, this)
            }
        }
    }

    /**
     * Sends cards to foundations. Simple variants are tried before complex ones. When neither
     * moves anything and isFinishAutoplay holds, a removable top card goes into an empty
     * non-foundation pile. isNewMove stays true until the first successful move and is false for
     * every move after it.
     */
    private inner class CollectAllAction: GameAction {
        private var isNewMove = true
        private val variants = Vector<MoveVariant>()

        /**
         * Makes at most one move per call and returns true after it; one-by-one variants are
         * skipped. The variants vector is shared with findAndMove and refilled for each source.
         */
        private fun fastFindAndMove(complexMovement: Boolean): Boolean {
            for (dst in getFoundations()) {
                for (src in getNotFoundations()) {
                    if (dst.getAllAddVariants(src, variants, complexMovement)) {
                        for (variant in variants) {
                            when (variant.getType()) {
                                MoveVariant.Type.ONE -> {
                                    if (variant.getCount() == 1) {
                                        if (!fastMoveCardAndSave(
                                                src,
                                                variant.getNumber(),
                                                dst,
                                                isNewMove
                                            )
                                        ) continue
                                        isNewMove = false
                                        return true
                                    } else {
                                        if (!fastMoveCardsAndSave(
                                                src,
                                                dst,
                                                variant.getCount(),
                                                isNewMove
                                            )
                                        ) continue
                                        isNewMove = false
                                        return true
                                    }
                                }
                                MoveVariant.Type.COMPLEX -> {
                                    if (!complexMovement || !fastComplexMovement(
                                            src,
                                            dst,
                                            variant.getCount(),
                                            isNewMove
                                        )
                                    ) continue
                                    isNewMove = false
                                    return true
                                }
                                MoveVariant.Type.SEQUENTIALLY -> {}
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Repeats single moves until a pass moves nothing or fastResumeMove(false) returns true.
         */
        override fun fastRun() {
            do {
                var isMove = fastFindAndMove(false)
                if (!isMove) isMove = fastFindAndMove(true)
                if (!isMove && isFinishAutoplay()) {
                    for (src in getNotFoundations()) {
                        val pNum = src.size - 1
                        // Piles with fewer than two cards are skipped, and so are groups with
                        // remove type 2.
                        if (pNum <= 0) continue
                        if (src.group.getRemoveType() == 2) continue
                        if (src.isEnableRemove(pNum, 1)) {
                            var moved = false
                            for (dst in getNotFoundations()) {
                                if (dst !== src && dst.size == 0 && dst.isEnableRemoveByOne && dst.isEnableAdd(
                                        src,
                                        pNum,
                                        1
                                    )
                                ) {
                                    if (fastMoveCardAndSave(src, pNum, dst, isNewMove)) {
                                        moved = true
                                        isNewMove = false
                                        break
                                    }
                                }
                            }
                            if (moved) {
                                isMove = true
                                break
                            }
                        }
                    }
                }
            } while (isMove && !fastResumeMove(false))
        }

        /**
         * Every animated collect move gets ResumeMoveAction built around this action as its
         * follow-up.
         */
        fun getResumeAction() = ResumeMoveAction(this, false)

        /**
         * Animated version of fastFindAndMove: it starts at most one move and returns true if one
         * started.
         */
        fun findAndMove(complex: Boolean): Boolean {
            for (dst in getFoundations()) {
                for (src in getNotFoundations()) {
                    if (dst.getAllAddVariants(src, variants, complex)) {
                        for (variant in variants) {
                            when (variant.getType()) {
                                MoveVariant.Type.ONE -> if ((if (variant.getCount() == 1) moveCardAndSave(
                                        src,
                                        variant.getNumber(),
                                        dst,
                                        isNewMove,
                                        getResumeAction()
                                    ) else moveCardsAndSave(
                                        src,
                                        dst,
                                        variant.getCount(),
                                        getResumeAction()
                                    ))
                                ) {
                                    isNewMove = false
                                    return true
                                }
                                MoveVariant.Type.COMPLEX -> if (complex && complexMovement(
                                        src,
                                        dst,
                                        variant.getCount(),
                                        isNewMove,
                                        getResumeAction()
                                    )
                                ) {
                                    isNewMove = false
                                    return true
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Starts at most one move per call; the resume action passed to that move is given this
         * action.
         */
        override fun run() {
            if (findAndMove(false)) return
            if (findAndMove(true)) return
            if (isFinishAutoplay()) {
                for (pile in getNotFoundations()) {
                    val pNum = pile.size - 1
                    if (pNum <= 0) continue
                    if (pile.group.getRemoveType() == 2) continue
                    if (pile.isEnableRemove(pNum, 1)) {
                        for (p in getNotFoundations()) {
                            if (p !== pile && p.size == 0 && p.isEnableRemoveByOne && p.isEnableAdd(
                                    pile,
                                    pNum,
                                    1
                                )
                            ) {
                                resetSelection()
                                if (moveCardAndSave(
                                        pile,
                                        pNum,
                                        p,
                                        isNewMove,
                                        getResumeAction()
                                    )
                                ) {
                                    isNewMove = false
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a scenario from createComplexMovementScenario. number indexes the flat list and
     * advances by two for each (source, destination) pair. Each animated step passes this action
     * as the follow-up until the last pair, which hands over to nextAction.
     */
    private inner class ComplexMovementAction : GameAction {
        private val scenario: Vector<Pile>
        private val nextAction: GameAction
        private var number = 0

        constructor(sequences: Vector<Pile>, collect: Boolean) {
            scenario = sequences
            nextAction = ResumeMoveAction(collect)
        }

        constructor(sequences: Vector<Pile>, next: GameAction) {
            scenario = sequences
            nextAction = next
        }

        /**
         * Increases the move number only for a new move, so moves made during one collect share a
         * number.
         */
        fun start(isNewMove: Boolean) {
            if (isNewMove) moves.increaseMoveNumber()
            run()
        }

        /**
         * Finishes every remaining pair without animation, from wherever run stopped, and then
         * runs nextAction at once.
         */
        override fun fastRun() {
            val count = scenario.size
            while (number < count) {
                val src = scenario[number++]
                val dst = scenario[number++]
                if (src.moveLastTo(dst) != null) moves.addOneCardMove(src, src.size, dst)
            }
            needCorrect()
            nextAction.fastRun()
        }

        override fun run() {
            if (number < scenario.size) {
                val src = scenario[number++]
                val dst = scenario[number++]
                val next = if (number < scenario.size) this else nextAction
                // The index is taken before the move, because the source shrinks by one card.
                val pos = src.size - 1
                if (moveCard(src, pos, dst, dst.size, next)) {
                    moves.addOneCardMove(src, pos, dst)
                }
            }
        }
    }

    /**
     * Index of the shown hint; it stays within availableMoves through setCurrentAvailableMoves.
     */
    private var currentAvailableMoves = 0
    /**
     * The gesture in progress, or null when there is none or it has ended; ShowAllDelay compares
     * against it.
     */
    private var drag: DragData? = null
    private val availableMoves = Vector<AvailableMove>()

    companion object {
        // In milliseconds, as used with postDelayed and System.currentTimeMillis.
        private const val LONG_CLICK_DELAY = 750
    }
}
