package com.telsafen.android.solitaires

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.settings.IntKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity
import java.io.IOException
import java.util.Vector
import java.util.concurrent.Semaphore

/**
 * Plays a recorded solution on its page, one step at a time: each step is first shown (marked
 * cards, an arrow or a message), then carried out after a delay that depends on speed. The demo
 * thread reads the steps; every change of the table is posted to the UI thread, which signals
 * finishNotify when it is done.
 */
abstract class Demo : Game {
    val page: GamePage
    @Volatile
    var demoThread: Thread? = null
    var resumeRun: Runnable? = null
    @Volatile
    var isPause = false
        private set
    /** A larger speed means a longer delay: a step waits speed + 1 ticks of 500 ms. */
    var speed: Int
        private set
    val isEnableShuffle: Boolean
    private var resumeDraw: AdditionalDraw? = null
    private val done = Semaphore(0)
    private val ticks = Object()

    abstract val title: String

    constructor(activity: GameActivity, info: CustomGameInfo) : super(activity, GameView(activity), info, info.game.rules) {
        page = GamePage(activity, this)
        isEnableShuffle = info.game.isEnableShuffle()
        speed = activity.settings[IntKey.DEMO_SPEED]
    }

    @Throws(IOException::class)
    constructor(activity: GameActivity, info: BuiltinGameInfo) : super(activity, GameView(activity), info, Rules.fromBuiltin(activity, info)) {
        page = GamePage(activity, this)
        isEnableShuffle = rules.get("Shuffles", 0) != 0
        speed = activity.settings[IntKey.DEMO_SPEED]
    }

    /** Moves happen at once in a demo; the delay before each step shows it. */
    override fun isAnimation() = false

    val finishNotify: GameAction = object : GameAction {
        override fun run() = done.release()
        override fun fastRun() = done.release()
    }

    /** Blocks the demo thread until finishNotify has run, or the demo is stopped. */
    fun waitNotify() {
        while (demoThread != null) {
            if (done.tryAcquire(100, java.util.concurrent.TimeUnit.MILLISECONDS)) return
        }
    }

    fun post(r: Runnable) {
        gameView.post(r)
    }

    open fun start() {
        activity.setKeepScreenOn(false)
        page.setTitle(title)
        page.setToolbarButtons(PAUSE_BUTTONS)
        updateSpeedButtons()
    }

    open fun pause() {
        if (isPause) return
        isPause = true
        resumeDraw = additionalDraw
        additionalDraw = MessageDraw(R.string.pause_button)
        gameView.postInvalidate()
        page.setToolbarButtons(RESUME_BUTTONS)
        updateSpeedButtons()
        activity.resetKeepScreenOn()
    }

    fun resume() {
        if (!isPause) return
        isPause = false
        additionalDraw = resumeDraw
        gameView.postInvalidate()
        page.setToolbarButtons(PAUSE_BUTTONS)
        updateSpeedButtons()
        activity.setKeepScreenOn(false)
        synchronized(ticks) { (ticks as java.lang.Object).notifyAll() }
        val run = resumeRun
        resumeRun = null
        run?.run()
    }

    /** Stops the replay between steps and lets a waiting demo thread go. */
    fun terminate() {
        demoThread = null
        isPause = false
        done.release()
        synchronized(ticks) { (ticks as java.lang.Object).notifyAll() }
        activity.resetKeepScreenOn()
    }

    fun delay() = delay(speed + 1)

    /** Waits the given ticks of 500 ms and, while paused, until resumed; stopping ends it early. */
    fun delay(count: Int) {
        synchronized(ticks) {
            var left = count * DELAY_STEP.toLong()
            while (demoThread != null && (left > 0 || isPause)) {
                val start = System.currentTimeMillis()
                (ticks as java.lang.Object).wait(if (isPause) 0 else left)
                if (!isPause) left -= System.currentTimeMillis() - start
            }
        }
    }

    /** After a step: face-down top cards are turned up and empty piles get their marks. */
    fun afterStep() {
        post {
            updateLastCard(null)
            correctEmptyCards()
            correctAndRedrawIfNeed(true)
        }
    }

    fun demoCompleted() {
        additionalDraw = MessageDraw(R.string.demo_completed)
        gameView.invalidate()
        activity.resetKeepScreenOn()
        page.getToolbar().setEnabled(Command.DEMO_PAUSE, false)
        page.getToolbar().setEnabled(Command.DEMO_RESUME, false)
    }

    override fun dealFinish(redeal: Boolean) {
        finishNotify.run()
    }

    override fun shuffleFinish() {
        super.shuffleFinish()
        finishNotify.run()
    }

    /** Marks the cards, points from them to the target, waits, then moves them. */
    fun cardMoveStep(from: Pile, to: Pile, number: Int, count: Int): Boolean {
        for (i in number until number + count) from.get(i)?.isMarked = true
        additionalDraw = ArrowDraw(from, number, to)
        gameView.postInvalidate()
        delay()
        additionalDraw = null
        for (i in number until number + count) from.get(i)?.isMarked = false
        if (demoThread == null) return false
        var result = false
        post {
            result = if (count == 1) moveCard(from, number, to, to.size, finishNotify) else moveCards(from, to, count, finishNotify)
            if (!result) finishNotify.run()
        }
        waitNotify()
        return result
    }

    /** Marks the cards, waits, then puts them into the trash. */
    fun trashStep(piles: Vector<PileCard>) {
        for (pileCard in piles) pileCard.card?.isMarked = true
        gameView.postInvalidate()
        delay()
        post {
            val cards = piles.mapNotNull { it.card }
            for (card in cards) {
                card.isMarked = false
                val pile = piles.first { it.card === card }.pile
                pile.remove(card)
                trash.append(card)
            }
            needCorrect()
            correctEmptyCards()
            correctAndRedrawIfNeed(true)
            finishNotify.run()
        }
        waitNotify()
    }

    private fun updateSpeedButtons() {
        page.getToolbar().setEnabled(Command.DEMO_SLOWLY, speed < MAX_SPEED)
        page.getToolbar().setEnabled(Command.DEMO_FAST, speed > MIN_SPEED)
    }

    fun doCommand(command: Command): Boolean {
        when (command) {
            Command.DEMO_BACK -> {
                terminate()
                activity.pageBack()
            }
            Command.DEMO_PAUSE -> pause()
            Command.DEMO_RESUME -> resume()
            Command.DEMO_SLOWLY, Command.DEMO_FAST -> {
                speed = (speed + if (command == Command.DEMO_SLOWLY) 1 else -1).coerceIn(MIN_SPEED, MAX_SPEED)
                activity.settings[IntKey.DEMO_SPEED] = speed
                updateSpeedButtons()
            }
            else -> return false
        }
        return true
    }

    /** A message in a rounded box in the middle of the table. */
    inner class MessageDraw(private val resId: Int) : AdditionalDraw {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun additionalDraw(g: Canvas) {
            val text = activity.getString(resId)
            val scale = activity.scale
            paint.textSize = 18 * scale
            paint.textAlign = Paint.Align.CENTER
            val width = paint.measureText(text) + 32 * scale
            val height = 48 * scale
            val rect = RectF(screen.exactCenterX() - width / 2, screen.exactCenterY() - height / 2,
                screen.exactCenterX() + width / 2, screen.exactCenterY() + height / 2)
            paint.style = Paint.Style.FILL
            paint.color = activity.uiTheme.backgroundColor
            g.drawRoundRect(rect, 8 * scale, 8 * scale, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * scale
            paint.color = activity.uiTheme.iconColor
            g.drawRoundRect(rect, 8 * scale, 8 * scale, paint)
            paint.style = Paint.Style.FILL
            paint.color = activity.uiTheme.textColor
            g.drawText(text, rect.centerX(), rect.centerY() + paint.textSize / 3, paint)
        }
    }

    private inner class ArrowDraw(private val from: Pile, private val number: Int, private val to: Pile) : AdditionalDraw {
        override fun additionalDraw(g: Canvas) {
            val data = cardData ?: return
            val card = from.get(number) ?: return
            Utils.drawArrow(activity, g, card.getVisibleCenterX(data), card.getVisibleCenterY(data),
                to.getLastCardCenterX(data), to.getLastCardCenterY(data), true)
        }
    }

    /** Arrows from the pack to each pile it gives cards to. */
    inner class PackOpenArrowDraw : AdditionalDraw {
        override fun additionalDraw(g: Canvas) {
            val data = cardData ?: return
            var first = true
            for (pile in getPackTargets()) {
                Utils.drawArrow(activity, g, pack.bounds.centerX(), pack.bounds.centerY(),
                    pile.getLastCardCenterX(data), pile.getLastCardCenterY(data), first)
                first = false
            }
        }
    }

    /** Arrows from the pack piles back to the pack. */
    inner class ToPackArrowDraw : AdditionalDraw {
        override fun additionalDraw(g: Canvas) {
            val data = cardData ?: return
            var first = true
            for (pile in getPackTargets()) if (!pile.isFoundation()) {
                Utils.drawArrow(activity, g, pile.getLastCardCenterX(data), pile.getLastCardCenterY(data),
                    pack.bounds.centerX(), pack.bounds.centerY(), first)
                first = false
            }
        }
    }

    companion object {
        private const val DELAY_STEP = 500
        const val MIN_SPEED = 1
        const val MAX_SPEED = 10
        private val PAUSE_BUTTONS = arrayOf(arrayOf(Command.DEMO_BACK, Command.DEMO_PAUSE, Command.DEMO_SLOWLY, Command.DEMO_FAST))
        private val RESUME_BUTTONS = arrayOf(arrayOf(Command.DEMO_BACK, Command.DEMO_RESUME, Command.DEMO_SLOWLY, Command.DEMO_FAST))
    }
}
