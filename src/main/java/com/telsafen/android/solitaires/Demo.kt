package com.telsafen.android.solitaires

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.settings.IntKey
import com.telsafen.android.solitairelib.R
import com.telsafen.android.theme.Theme
import com.telsafen.android.ui.GameActivity
import java.io.IOException
import java.util.Vector
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Plays a recorded solution on its page, one step at a time: each step is first shown (marked
 * cards, an arrow or a message), then carried out after a delay that depends on speed. The demo
 * thread reads the steps; every change of the table is posted to the UI thread, which signals
 * finishNotify when it is done.
 */
abstract class Demo : Game {
    val page: GamePage
    /** Clearing it from outside stops the replay; waits and delays then return at once. */
    @Volatile
    var demoThread: Thread? = null
    /** Run on resume; a subclass sets it to finishNotify when it waits for the resume. */
    @Volatile
    var resumeRun: Runnable? = null
    @Volatile
    var isPause = false
        private set
    /** A larger speed means a longer delay: a step waits speed + 1 ticks of 500 ms. */
    @Volatile
    var speed: Int
        private set
    val isEnableShuffle: Boolean
    private var resumeDraw: AdditionalDraw? = null
    private val done = Semaphore(0)
    private val ticks = Object()

    abstract val title: String

    constructor(activity: GameActivity, info: CustomGameInfo) : super(activity, GameView(activity), info, info.game.rules) {
        page = GamePage(activity, this)
        // Only custom games whose Shuffles rule allows it replay shuffles.
        isEnableShuffle = info.game.isEnableShuffle()
        speed = activity.settings[IntKey.DEMO_SPEED].coerceIn(MIN_SPEED, MAX_SPEED)
    }

    @Throws(IOException::class)
    constructor(activity: GameActivity, info: BuiltinGameInfo) : super(activity, GameView(activity), info, Rules.fromBuiltin(activity, info)) {
        page = GamePage(activity, this)
        isEnableShuffle = rules.get("Shuffles", 0) != 0
        speed = activity.settings[IntKey.DEMO_SPEED].coerceIn(MIN_SPEED, MAX_SPEED)
    }

    /** Cards jump in a demo; the delay before each step shows it. */
    override fun isAnimation() = false

    /** A deal puts each card through the UI thread (moveCardFromPack), which lays it out. */
    override fun isDealAnimation() = true

    val finishNotify: GameAction = object : GameAction {
        override fun run() = done.release()
        override fun fastRun() = done.release()
    }

    /** Blocks the demo thread until finishNotify has run, or the demo is stopped. */
    fun waitNotify() {
        while (demoThread != null) {
            if (done.tryAcquire(100, TimeUnit.MILLISECONDS)) return
        }
    }

    /**
     * Posts a change of the table to the UI thread. Every earlier change has been waited for, so
     * a signal still counted (the resume of a pause the thread did not wait on) is dropped first.
     */
    fun post(r: Runnable) {
        done.drainPermits()
        gameView.post(r)
    }

    /**
     * Shows the pause toolbar and keeps the screen on. A subclass then starts demoThread; it is
     * set here already so that the new thread never finds it cleared.
     */
    open fun start() {
        demoThread = Thread.currentThread()
        activity.setKeepScreenOn(false)
        page.setTitle(title)
        page.setToolbarButtons(PAUSE_BUTTONS)
        updateToolbarButtons()
    }

    open fun pause() {
        if (isPause || demoThread == null) return
        resumeDraw = additionalDraw
        additionalDraw = MessageDraw(R.string.pause_button)
        isPause = true
        page.setToolbarButtons(RESUME_BUTTONS)
        updateToolbarButtons()
        gameView.invalidate()
        activity.resetKeepScreenOn()
    }

    /** Puts back the overlay the pause message replaced and lets the demo thread go on. */
    fun resume() {
        if (!isPause) return
        additionalDraw = resumeDraw
        page.setToolbarButtons(PAUSE_BUTTONS)
        updateToolbarButtons()
        gameView.invalidate()
        activity.setKeepScreenOn(false)
        val run = resumeRun
        resumeRun = null
        // The demo thread leaves its pause only after resumeRun has run.
        synchronized(ticks) {
            isPause = false
            run?.run()
            (ticks as java.lang.Object).notifyAll()
        }
    }

    /** Stops the replay and lets a waiting demo thread go. */
    fun terminate() {
        demoThread = null
        isPause = false
        done.release()
        synchronized(ticks) { (ticks as java.lang.Object).notifyAll() }
        activity.resetKeepScreenOn()
    }

    /** Waits speed + 1 ticks; a speed changed meanwhile counts from the next tick. */
    fun delay() {
        var n = 0
        while (n <= speed && tick()) n++
    }

    fun delay(count: Int) {
        var n = 0
        while (n < count && tick()) n++
    }

    /** One tick of 500 ms, then as long as the demo is paused; false once it is stopped. */
    private fun tick(): Boolean {
        synchronized(ticks) {
            val lock = ticks as java.lang.Object
            if (demoThread != null)
                lock.wait(DELAY_STEP)
            while (isPause && demoThread != null)
                lock.wait()
        }
        return demoThread != null
    }

    /**
     * After a step: face-down top cards are turned up and empty piles get their marks before the
     * next step is read, and a pause holds the demo here.
     */
    fun afterStep() {
        post {
            updateLastCard(null)
            correctEmptyCards()
            correctAndRedrawIfNeed(true)
            finishNotify.run()
        }
        waitNotify()
        synchronized(ticks) {
            while (isPause && demoThread != null)
                (ticks as java.lang.Object).wait()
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

    /** Called from the demo thread, the table is laid out on the UI thread while it waits. */
    override fun restoreSnapshotV2(snapshot: String): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper())
            return super.restoreSnapshotV2(snapshot)
        var result = false
        post {
            result = super.restoreSnapshotV2(snapshot)
            finishNotify.run()
        }
        waitNotify()
        return result
    }

    /**
     * Marks the cards and points from the first of them to the target, waits, then moves them.
     * False when the demo was stopped or the move refused.
     */
    fun cardMoveStep(from: Pile, to: Pile, number: Int, count: Int): Boolean {
        for (i in number until number + count) from.get(i)?.isMarked = true
        additionalDraw = ArrowDraw(from, number, to)
        gameView.postInvalidate()
        delay()
        var result = false
        post {
            // The arrow and the marks go before the move so they are not drawn over moved cards.
            additionalDraw = null
            for (i in number until number + count) from.get(i)?.isMarked = false
            needRedraw()
            if (demoThread != null)
                result = if (count == 1) moveCard(from, number, to, to.size, finishNotify) else moveCards(from, to, count, finishNotify)
            if (!result) {
                correctAndRedrawIfNeed()
                finishNotify.run()
            }
        }
        waitNotify()
        return result && demoThread != null
    }

    /** Marks the cards, waits, then puts them into the trash. */
    fun trashStep(piles: Vector<PileCard>) {
        val cards = piles.mapNotNull { pileCard -> pileCard.card?.let { Pair(pileCard.pile, it) } }
        for ((_, card) in cards) card.isMarked = true
        gameView.postInvalidate()
        delay()
        post {
            for ((pile, card) in cards) {
                card.isMarked = false
                if (demoThread != null && pile.remove(card)) {
                    trash.append(card)
                    pile.correct()
                }
            }
            needCorrect()
            correctEmptyCards()
            correctAndRedrawIfNeed(true)
            finishNotify.run()
        }
        waitNotify()
    }

    /** Each speed button is enabled only while a step toward its limit remains. */
    private fun updateToolbarButtons() {
        val toolbar = page.getToolbar()
        var needUpdate = toolbar.setEnabled(Command.DEMO_SLOWLY, speed < MAX_SPEED)
        needUpdate = toolbar.setEnabled(Command.DEMO_FAST, speed > MIN_SPEED) || needUpdate
        if (needUpdate) page.updateToolbar()
    }

    private fun setSpeed(newSpeed: Int) {
        speed = newSpeed
        activity.settings[IntKey.DEMO_SPEED] = speed
        updateToolbarButtons()
    }

    fun doCommand(command: Command): Boolean {
        when (command) {
            Command.DEMO_BACK -> {
                terminate()
                activity.pageBack()
            }
            Command.DEMO_PAUSE -> pause()
            Command.DEMO_RESUME -> resume()
            // A larger speed is a longer delay, so Slower raises it and Faster lowers it.
            Command.DEMO_SLOWLY -> if (speed < MAX_SPEED) setSpeed(speed + 1)
            Command.DEMO_FAST -> if (speed > MIN_SPEED) setSpeed(speed - 1)
            else -> return false
        }
        return true
    }

    /** A message in a rounded box in the middle of the table. */
    inner class MessageDraw(resId: Int) : AdditionalDraw {
        private val message = activity.getString(resId)
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()
        private val textRect = Rect()

        init {
            textPaint.textSize = 18f * activity.scale
            textPaint.color = Theme.POPUP_TEXT_COLOR.color
            textPaint.getTextBounds(message, 0, message.length, textRect)
        }

        override fun additionalDraw(g: Canvas) {
            // The text height is the padding: a 100 x 20 text gives a 140 x 60 box, centred on
            // the table and no wider than it.
            val padding = textRect.height()
            val width = Math.min(screen.width(), textRect.width() + 2 * padding)
            val x = (screen.width() - width) / 2
            val height = 3 * padding
            val y = (screen.height() - height) / 2
            val radius = Theme.POPUP_RADIUS.size * activity.scale

            rect.set(x.toFloat(), y.toFloat(), (x + width).toFloat(), (y + height).toFloat())
            boxPaint.style = Paint.Style.FILL
            boxPaint.color = Theme.POPUP_COLOR.color
            g.drawRoundRect(rect, radius, radius, boxPaint)

            boxPaint.color = Theme.POPUP_BORDER_COLOR.color
            boxPaint.strokeWidth = Theme.POPUP_BORDER.size * activity.scale
            boxPaint.style = Paint.Style.STROKE
            g.drawRoundRect(rect, radius, radius, boxPaint)

            // textRect.top is negative (above the baseline), so the text top is one padding
            // below the box top.
            g.drawText(message, (x + (width - textRect.width()) / 2 - textRect.left).toFloat(),
                (y + padding - textRect.top).toFloat(), textPaint)
        }
    }

    /** From the first card of the moved run to the top card of the target. */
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
            for (pile in getPackTargets())
                Utils.drawArrow(activity, g, pack.bounds.centerX(), pack.bounds.centerY(),
                    pile.getLastCardCenterX(data), pile.getLastCardCenterY(data), true)
        }
    }

    /** Arrows from the pack piles that hold cards back to the pack. */
    inner class ToPackArrowDraw : AdditionalDraw {
        override fun additionalDraw(g: Canvas) {
            val data = cardData ?: return
            for (pile in getPackTargets())
                if (!pile.isFoundation && pile.size > 0)
                    Utils.drawArrow(activity, g, pile.getLastCardCenterX(data), pile.getLastCardCenterY(data),
                        pack.bounds.centerX(), pack.bounds.centerY(), true)
        }
    }

    companion object {
        /** One delay tick in milliseconds: speed 4 waits 5 x 500 = 2500 ms before a step. */
        private const val DELAY_STEP = 500L
        const val MIN_SPEED = 1
        const val MAX_SPEED = 10
        private val PAUSE_BUTTONS = arrayOf(arrayOf(Command.DEMO_BACK, Command.DEMO_PAUSE, Command.DEMO_SLOWLY, Command.DEMO_FAST))
        private val RESUME_BUTTONS = arrayOf(arrayOf(Command.DEMO_BACK, Command.DEMO_RESUME, Command.DEMO_SLOWLY, Command.DEMO_FAST))
    }
}
