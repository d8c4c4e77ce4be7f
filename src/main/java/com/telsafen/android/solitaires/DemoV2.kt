/*
 * Plays back a recorded solitaire demo. The script is a semicolon-separated list: the first entry
 * is a board snapshot, and each later entry is a step whose first character picks its type. The
 * constructors split the script, taking a puzzle number from a built-in game or none from a custom
 * game. start runs run on a background thread through activity.async, and run resets the table,
 * restores the snapshot and then dispatches each step. Pack moves post their animation to the UI
 * thread and block in waitNotify until finishNotify fires, and setting demoThread to null stops
 * playback after the current step.
 */
package com.telsafen.android.solitaires

import android.util.Log
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity
import java.util.Vector

internal class DemoV2: Demo, Runnable {
    private val steps: List<String>
    /**
     * Index into steps. packStepPiles moves it forward past the pack moves it merges, so the
     * ++current in run then skips them.
     */
    private var current = 0

    /**
     * A negative value (-1 for custom games) leaves the number out of the title.
     */
    private val puzzleNumber: Int

    constructor(activity: GameActivity, info: BuiltinGameInfo, demo: String, puzzleNumber: Int): super(activity, info) {
        steps = demo.split(";")
        this.puzzleNumber = puzzleNumber
    }

    constructor(activity: GameActivity, file: CustomGameInfo):super(activity, file) {
        steps = file.demoV2.split(";")
        puzzleNumber = -1
    }

    override val title: String
        get() {
            if (puzzleNumber < 0)
                return gameInfo.name
            if (activity.isRTL)
                // Right-to-left layouts drop the '#'. For example, puzzleNumber 0 gives "name 1"
                // here and "name #1" below.
                return gameInfo.name + " " + (1 + puzzleNumber)
            return gameInfo.name + " #" + (1 + puzzleNumber)
        }

    override fun start() {
        // Stops a second playback thread from starting while one is still running.
        if (demoThread == null) {
            super.start()
            demoThread = activity.async(this)
        }
    }

    override fun run() {
        // The table is cleared before the snapshot is restored, so each replay starts from the
        // same state.
        additionalDraw = null

        trash.clear()
        redealCurrent = 0
        for (pile in piles)
            pile.reset()
        pack.resetCurrentRound()

        // Entry 0 is always the starting snapshot, and its result is not checked.
        restoreSnapshotV2(steps[0])

        updateLastCard(null)

        correctPackAndPiles()
        gameView.postInvalidate()

        current = 1
        while (current < steps.size) {
            val s = steps[current]

            // A trailing ';' leaves an empty last entry, which ends the loop quietly. An empty
            // entry anywhere else is logged as an error.
            if (s.isEmpty()) {
                if (current < steps.size - 1)
                    Log.e("DemoV2", "Empty step")
                break
            }
            // The first character of a step selects its type
            when (s[0]) {
                '~' -> {
                    if (!moveStep(s.substring(1))) {
                        Log.e("DemoV2", "move step fail")
                        break
                    }
                }
                '?', '^', '|' -> {}
                '-' -> pack.decreaseCurrentRound()
                '*' -> {
                    // A redeal first shows a message for delay(speed) with speed raised to at
                    // least 4, then replaces the board with the snapshot that follows the '*'.
                    additionalDraw = MessageDraw(if (isEnableRedeal) R.string.redeal_menu_item else R.string.customize_shuffle_title)
                    gameView.postInvalidate()
                    delay(speed.coerceAtLeast(4))
                    additionalDraw = null

                    if (!restoreSnapshotV2(s.substring(1))) {
                        Log.e("DemoV2", "redeal step fail")
                        break
                    }
                    
                    gameView.postInvalidate()
                    afterStep()
                }
                '$' -> {
                    if (!trashStep(s.substring(1))) {
                        Log.e("DemoV2", "trash step fail")
                        break
                    }
                }
                '#' -> {
                    // Turns the labelled pile's top card face up if it is face down. A missing
                    // pile is skipped, and getPileByLabel logs it.
                    val pile = getPileByLabel(s.substring(1))
                    if (pile != null) {
                        val card = pile.lastCard
                        if (card != null && !card.isOpened) {
                            card.setOpened(true)
                            needRedraw()
                        }
                    }
                }
                else -> {
                    Log.e("DemoV2", "unknown step type: $s")
                    break
                }
            }
            ++current

            // demoThread is null when playback has been asked to stop.
            if (demoThread == null)
                break
        }

        post { demoCompleted() }
        // Clearing this lets start launch a new playback.
        demoThread = null
    }

    /**
     * The data is a comma-separated list of "label[:index]". With no index, the pile's top card
     * (size - 1) is used, so "A:3,B" selects card 3 of A and the top card of B. All entries must
     * pass trashRule.checkTrashPiles before anything is trashed.
     */
    private fun trashStep(data: String): Boolean {
        val pilesCard = Vector<PileCard>()
        for (token in data.split(",")) {
            val arg = token.split(":")
            val pile = getPileByLabel(arg[0])
            if (pile == null) {
                Log.e("DemoV2", "getPileByLabel('${arg[0]}') == null")
                return false
            }
            var number = if (arg.size >= 2) {
                           try {
                               arg[1].toInt()
                           } catch (e: NumberFormatException) {
                               Log.e("DemoV2", e.message.toString())
                               return false
                           }
                       } else
                           pile.size - 1
            
            if (number < 0 || number >= pile.size) {
                Log.e("DemoV2", "card number out of range")
                return false
            }

            pilesCard.add(PileCard(pile, number))
        }

        if (pilesCard.isEmpty() || !trashRule.checkTrashPiles(pilesCard))
            return false

        trashStep(pilesCard)
        return true
    }

    /**
     * The data reads "count:from:to[:index]". If from or to is "P", the move goes to the pack path
     * and count is not parsed.
     */
    private fun moveStep(data: String): Boolean {
        val arg = data.split(":")
        if (arg.size < 3) {
            Log.e("DemoV2", "fail move data: $data")
            return false
        }

        if (arg[1] == "P")
            return fromPackStep(arg[2])

        if (arg[2] == "P")
            return toPackStep(arg[1])

        val count = try {arg[0].toInt()} catch (e: NumberFormatException) {
            Log.e("DemoV2", "count: ${e.message}")
            return false
        }

        val startPile = getPileByLabel(arg[1])?: return false

        val endPile = getPileByLabel(arg[2])?: return false

        val number = try {
            // An explicit index is used only when one card moves. Otherwise the run starts at size
            // - count, so a pile of 7 with a count of 3 starts at card 4.
            if ((count == 1) && (arg.size > 3)) arg[3].toInt() else startPile.size - count
        } catch (e: NumberFormatException) {
            Log.e("DemoV2", "number: ${e.message}")
            return false
        }

        if (!endPile.isEnableMove(startPile, number, count)) {
            Log.e("DemoV2", "isEnableMove == false ($data)")
            return false
        }

        return cardMoveStep(startPile, endPile, number, count)
    }

    /**
     * Logs every label that cannot be found, so each failing step leaves a trace.
     */
    override fun getPileByLabel(label: String): Pile? {
        val pile =  super.getPileByLabel(label)
        if (pile == null)
            Log.e("DemoV2", "getPileByLabel('$label') == null")
        return pile
    }

    /**
     * Batches this pack move with the '~' steps that follow it and move in the same direction.
     * packIndex is the field that must be "P", and pileIndex is the field holding the pile label.
     */
    private fun packStepPiles(pileLabel: String, packIndex: Int, pileIndex: Int): Array<Pile>? {
        val piles = Vector<Pile>()
        val pile = getPileByLabel(pileLabel)?: return null
        piles.add(pile)
        while (current + 1 < steps.size) {
            val next = steps[current + 1]
            if (next.isEmpty() || (next[0] != '~'))
                break
            val arg = next.split(':')
            if ((arg.size < 3) || (arg[packIndex] != "P"))
                break

            val pile = getPileByLabel(arg[pileIndex]) ?: return null
            piles.add(pile)
            // Consumes the merged step, so run does not replay it.
            ++current
        }
        return piles.toTypedArray()
    }

    private fun fromPackStep(pileLabel: String): Boolean {
        val pilesArr = packStepPiles(pileLabel, 1, 2)?: return false

        // An arrow is shown and the thread pauses before any card moves. A stop request made
        // during the pause aborts the step.
        additionalDraw = PackOpenArrowDraw()
        gameView.postInvalidate()
        delay()
        if (demoThread == null)
            return false
        additionalDraw = null
        needRedraw()

        for (pile in pilesArr) {
            var result = false
            // The move runs on the UI thread. If it fails, finishNotify is run here so that
            // waitNotify does not block forever.
            post {
                result = moveCardFromPack(pile, true, finishNotify)
                if (!result)
                    finishNotify.run()
            }
            waitNotify()
            if (!result || (demoThread == null))
                return false
        }
        afterStep()
        return true
    }

    private fun toPackStep(pileLabel: String): Boolean {
        val pilesArr = packStepPiles(pileLabel, 2, 1)?: return false

        additionalDraw = ToPackArrowDraw()
        gameView.postInvalidate()
        delay()
        if (demoThread == null)
            return false
        additionalDraw = null

        for (pile in pilesArr) {
            var result = false
            post {
                // Moves the whole pile back to the pack.
                result = moveCardsToPack(pile, pile.size, finishNotify)
                if (!result)
                    finishNotify.run()
            }
            waitNotify()
            if (!result || (demoThread == null))
                return false
        }
        afterStep()
        return true
    }
}
