package com.telsafen.android.solitaires

internal abstract class DealThread(val game: Game) : Runnable {
    protected var fast = false
    protected val waitObject = Object()
    /** Set by action.run under waitObject, so a step that ends before the thread waits is not lost. */
    private var stepDone = false

    /**
     * run wakes the deal thread blocked on waitObject. fastRun first switches to fast mode, so the
     * remaining steps deal without waiting.
     */
    protected val action = object : GameAction {
        override fun fastRun() {
            fast = true
            run()
        }

        override fun run() {
            synchronized(waitObject) {
                stepDone = true
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                (waitObject as java.lang.Object).notify()
            }
        }
    }

    /** Blocks the deal thread until action.run has ended the step it started. */
    protected fun waitStep() {
        synchronized(waitObject) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            while (!stepDone) (waitObject as java.lang.Object).wait()
            stepDone = false
        }
    }

    /**
     * Only affects steps not yet started. A thread already waiting still needs action.run to
     * resume.
     */
    fun fastFinish() {
        fast = true
    }
}
