/*
 * Drives the app under Robolectric from a plain-text script. The run test first copies any "put"
 * files at the top of the script into the app's files folder. It then launches the launcher
 * activity and maps the first word of each later line to a gesture, key, screenshot, view dump,
 * pile table or server helper. Every helper shares the current activity and controller, which
 * launch replaces at the start, on "relaunch" and when the activity finishes after starting
 * another of the app's activities. After each step, answerPick answers a waiting document request
 * with the picked file, and report prints new warnings, toasts and started activities. Time moves
 * only through idle, which advances the main looper and real time together.
 */
package com.telsafen.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.telsafen.android.server.GameServer
import com.telsafen.android.solitaires.GamePage
import com.telsafen.android.ui.GameActivity
import org.junit.Assume
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches the app from its launcher intent and performs the steps of
 * the file given as -Dsteps, one per line, printing what it did. Without -Dsteps it does nothing.
 * Relative file names are taken from the project folder.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    /**
     * The activity being driven; launch replaces it, so every helper reads the one currently
     * shown.
     */
    private lateinit var activity: Activity
    /**
     * Drives the lifecycle of activity; a relaunch or restart pauses, stops and destroys it before
     * launch builds the next one.
     */
    private lateinit var controller: ActivityController<Activity>
    /**
     * File set by a "pick" step and used once by answerPick when a document request appears; null
     * while nothing waits.
     */
    private var pick: File? = null
    /**
     * Number of log entries report has already looked at, so each call checks only newer ones:
     * with 12 seen and 15 now logged, only the last 3 are checked.
     */
    private var logged = 0
    /**
     * Toast count at the last report; a higher count means a new toast was shown since.
     */
    private var toasts = 0
    /**
     * Parent of the working directory; file resolves relative script and data paths against it.
     */
    private val root = File(System.getProperty("user.dir")).parentFile

    @Test
    fun run() {
        // Without the property, Assume skips the test instead of failing it.
        val steps = System.getProperty("steps")
        Assume.assumeTrue("no -Dsteps", steps != null)
        val context = RuntimeEnvironment.getApplication()
        val lines = file(steps).readLines()
        // put steps at the top are done before the app starts
        for (line in lines.takeWhile { it.trim().startsWith("put ") || it.isBlank() || it.trim().startsWith("#") }) {
            // The takeWhile above stops at the first line that is not a put, a blank or a comment;
            // blanks and comments inside that run are skipped here.
            if (!line.trim().startsWith("put "))
                continue
            // The text after the first space is the path, so "put games/a.xml" copies that file.
            val put = file(line.trim().substringAfter(' ').trim())
            // Only the file name is kept, and an existing file of that name in filesDir is
            // overwritten.
            put.copyTo(File(context.filesDir, put.name), true)
            println("put ${put.name} in the app's files")
        }
        // Kept so that "relaunch" starts the same entry point again; the non-null assertion throws
        // if the package has no launcher activity.
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("started ${launch(intent).simpleName}")
        // Prints what happened during startup; the intent it returns is not used here.
        report()
        for (line in lines) {
            val step = line.trim()
            // Put lines were handled before launch, so they are skipped here; a put line placed
            // after other steps is done in neither loop.
            if (step.isEmpty() || step.startsWith("#") || step.startsWith("put "))
                continue
            val command = step.substringBefore(' ')
            // Everything after the first space, or empty when the step has no argument.
            val arg = step.substringAfter(' ', "").trim()
            // Only the words that parse as numbers are kept, so "drag 10 20 200 20" gives four
            // floats; a step with too few numbers throws on the missing index.
            val n = arg.split(Regex("\\s+")).mapNotNull { it.toFloatOrNull() }
            println("> $step")
            // An unrecognised command is printed and the loop goes on with the next line.
            when (command) {
                "tap" -> tapView(arg)
                "type" -> type(arg)
                "tapxy" -> tap(n[0], n[1], 0)
                "longpress" -> tap(n[0], n[1], 1000L)
                "drag" -> drag(n[0], n[1], n[2], n[3])
                "back" -> key(KeyEvent.KEYCODE_BACK)
                "menu" -> key(KeyEvent.KEYCODE_MENU)
                "wait" -> idle(n[0].toLong())
                "shot" -> shot(file(arg))
                "dump" -> for (window in windows()) dump(window, 0)
                "table" -> table()
                "pick" -> pick = file(arg)
                "server" -> {
                    // The server serves the folder named by the argument, and its URL is published
                    // as the solitaires.servers system property.
                    val url = GameServer.start(file(arg)).url
                    System.setProperty("solitaires.servers", url)
                    println("  serving ${file(arg)} at $url")
                }
                "relaunch" -> {
                    // The old activity goes through pause, stop and destroy before the same
                    // launcher intent builds a fresh one.
                    controller.pause().stop().destroy()
                    launch(intent)
                }
                else -> println("  unknown step")
            }
            // Runs after every step, so a document request opened by that step gets the file
            // picked earlier.
            answerPick()
            // next is the last intent for this app's own package that the activity started during
            // the step, or null.
            val next = report()
            // A finishing activity that started another of the app's activities hands over to it;
            // one that finished without doing so ends the script.
            if (activity.isFinishing && next != null) {
                // as the system does, the app's own restart goes on in the activity it started
                controller.pause().stop().destroy()
                // A later "relaunch" then starts this intent instead of the launcher one.
                intent = next
                println("the activity finished; went on in the started ${launch(intent).simpleName}")
            } else if (activity.isFinishing) {
                println("the activity finished")
                break
            }
        }
    }

    /**
     * Builds and sets up the activity that the intent names, as the system starts it.
     */
    private fun launch(intent: Intent): Class<Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(type, intent).setup()
        activity = controller.get()
        // Lets work posted during startup run before the first step.
        idle(100)
        return type
    }

    /**
     * Absolute paths are used as they are; any other path is taken under root.
     */
    private fun file(path: String) = File(path).let { if (it.isAbsolute) it else File(root, path) }

    /**
     * Runs the main looper for ms of clock time while background threads run for as long.
     */
    private fun idle(ms: Long) {
        // Time is split into slices of at most 10 ms: 25 ms runs as 10, 10 and 5, and 0 still runs
        // the looper once for zero time.
        var left = ms
        do {
            val step = minOf(left, 10L)
            // Real sleeping gives background threads wall-clock time to work alongside the
            // simulated clock.
            Thread.sleep(step)
            // Advances Robolectric's paused main looper by the same slice, running the tasks that
            // fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
    }

    /**
     * The decor views of the shown windows, the top one last.
     */
    private fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        // Names whose root view is gone, and hidden windows, are dropped.
        return global.viewRootNames.mapNotNull { global.getRootView(it) }.filter { it.isShown }
    }

    /**
     * Dialog windows are placed in the middle of the screen.
     */
    private fun onScreen(view: View): IntArray {
        val at = IntArray(2)
        // Position within the view's own window, not yet on the screen.
        view.getLocationInWindow(at)
        val window = view.rootView
        val screen = activity.window.decorView
        // A dialog window is shifted by half the size difference, with integer division: a 300x200
        // dialog on a 360x640 screen moves by (30, 220).
        if (window !== screen) {
            at[0] += (screen.width - window.width) / 2
            at[1] += (screen.height - window.height) / 2
        }
        return at
    }

    private fun describe(view: View): String {
        val at = onScreen(view)
        // Only positive ids are looked up; an id without a resource name throws and leaves the
        // label empty.
        val id = if (view.id > 0) try { "@" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = if (view is TextView) " \"${view.text}\"" else ""
        // Bounds are given as left,top and right,bottom in screen pixels, for example TextView
        // @title "Deal" [10,20][110,68].
        return "${view.javaClass.simpleName} $id$text [${at[0]},${at[1]}][${at[0] + view.width},${at[1] + view.height}]"
    }

    private fun dump(view: View, depth: Int) {
        // Hidden views are skipped together with their children.
        if (!view.isShown)
            return
        println("  ".repeat(depth + 1) + describe(view))
        if (view is ViewGroup)
            for (i in 0 until view.childCount)
                dump(view.getChildAt(i), depth + 1)
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        // A hidden or zero-width view, and everything inside it, can never match.
        if (!view.isShown || view.width == 0)
            return null
        if (view is ViewGroup)
            // Children are searched from last to first, so where several match, the one drawn on
            // top wins; a parent is tested only after all its children.
            for (i in view.childCount - 1 downTo 0)
                find(view.getChildAt(i), match)?.let { return it }
        return if (match(view)) view else null
    }

    private fun tapView(what: String) {
        // "@name" matches by id resource name in the app's package; any other text must equal a
        // TextView's text or a content description exactly.
        val match: (View) -> Boolean = if (what.startsWith("@"))
            { v -> v.id > 0 && v.id == v.resources.getIdentifier(what.substring(1), "id", activity.packageName) }
        else
            { v -> (v is TextView && v.text.toString() == what) || v.contentDescription?.toString() == what }
        // Windows are searched from the top down, so a view in a dialog is found before one in the
        // activity beneath it.
        for (window in windows().reversed()) {
            val view = find(window, match) ?: continue
            // Asks scrolling parents to bring the whole view on screen at once.
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            idle(300)
            // Robolectric draws no frames, and a scroll animation ends only in a drawn frame.
            window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
            // The position is read after the scroll, which may have moved the view.
            val at = onScreen(view)
            println("  tap ${describe(view)}")
            // The tap lands on the view's centre and goes to the view's own window.
            tap(at[0] + view.width / 2f, at[1] + view.height / 2f, 0, view.rootView)
            return
        }
        println("  not found")
    }

    /**
     * Replaces the text of the focused field, as a user typing there.
     */
    private fun type(text: String) {
        // Only the top window is searched for the focus.
        val field = windows().last().findFocus() as? EditText
        if (field == null) {
            println("  no field has the focus")
            return
        }
        // setText replaces the whole field at once, without key events.
        field.setText(text)
        println("  typed into ${describe(field)}")
    }

    /**
     * The default window is looked up again at each call, so it is whatever window is on top at
     * that moment.
     */
    private fun touch(action: Int, x: Float, y: Float, downTime: Long, window: View = windows().last()) {
        val at = onScreen(window)
        // Screen coordinates are turned back into window coordinates; a shared downTime ties down,
        // move and up events into one gesture.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0)
        window.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun tap(x: Float, y: Float, hold: Long, window: View = windows().last()) {
        val downTime = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, x, y, downTime, window)
        // hold lengthens the gap between down and up: a tap waits 50 ms and a longpress 1050 ms.
        idle(50 + hold)
        touch(MotionEvent.ACTION_UP, x, y, downTime, window)
        // Lets the click and its posted effects run before the next step.
        idle(400)
    }

    private fun drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        val downTime = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, x1, y1, downTime)
        // Ten moves, 20 ms apart, along a straight line: from (0,0) to (100,50) the third move is
        // at (30,15).
        for (i in 1..10) {
            idle(20)
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, downTime)
        }
        touch(MotionEvent.ACTION_UP, x2, y2, downTime)
        idle(400)
    }

    private fun key(code: Int) {
        val window = windows().last()
        // Down and then up go to the top window, so back closes a dialog before it reaches the
        // activity.
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(400)
    }

    private fun shot(out: File) {
        val screen = activity.window.decorView
        // The image has the size of the activity's window; dialogs are drawn over it in their
        // centred places.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows()) {
            val at = onScreen(window)
            if (window !== screen)
                // Before each window other than the activity's, everything drawn so far is
                // darkened with translucent black.
                canvas.drawColor(0x99000000.toInt())
            canvas.save()
            // Moves the canvas to the window's screen position; save and restore keep that shift
            // from carrying over to the next window.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        // Creates any missing parent folders; an existing file is overwritten.
        out.absoluteFile.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${out.path} (${bitmap.width}x${bitmap.height})")
    }

    /**
     * Each pile with its index, label, bounds and cards as rank/suit, "+" face up and "-" face down.
     */
    private fun table() {
        // Only a GameActivity has a currentPage; any other activity or page prints "no game page".
        val page = (activity as? GameActivity)?.currentPage
        if (page !is GamePage) {
            println("  no game page")
            return
        }
        for ((index, pile) in page.game.piles.withIndex()) {
            // Positions for which get returns null are left out of the line.
            val cards = (0 until pile.size).mapNotNull { pile.get(it) }
                .joinToString(" ") { "${it.rank}/${it.suit}${if (it.isOpened) "+" else "-"}" }
            println("  pile $index ${pile.label} ${pile.cardBounds.toShortString()}: $cards")
        }
    }

    /**
     * The log's warnings and errors, the toast and the activities the app started since the last
     * step; returns the last activity of this app that it started.
     */
    private fun report(): Intent? {
        val logs = ShadowLog.getLogs()
        for (item in logs.drop(logged))
            // Only warnings and more severe entries are printed.
            if (item.type >= Log.WARN)
                println("  log ${item.tag}: ${item.msg}")
        logged = logs.size
        if (ShadowToast.shownToastCount() > toasts)
            // Only the text of the latest toast is printed, even when several were shown since the
            // last report.
            println("  toast \"${ShadowToast.getTextOfLatestToast()}\"")
        toasts = ShadowToast.shownToastCount()
        var next: Intent? = null
        // Drains every recorded start, so the next report sees only new ones.
        while (true) {
            val started = shadowOf(activity).nextStartedActivity ?: break
            // Only intents for the app's own package count as next, and the last such one wins;
            // choosers and outside intents are only printed.
            if (started.component?.packageName == activity.packageName)
                next = started
            @Suppress("DEPRECATION")
            val inner = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: started
            println("  started ${started.action} ${inner.action} ${inner.data ?: ""} ${inner.type} ${inner.extras?.let { e -> e.keySet().associateWith { @Suppress("DEPRECATION") e.get(it) } }}")
        }
        return next
    }

    private fun answerPick() {
        // Nothing to do while no file was picked.
        val file = pick ?: return
        val shadow = shadowOf(activity)
        // Peeking leaves a request that is not a document request in place for later.
        val request = shadow.peekNextStartedActivityForResult() ?: return
        val action = request.intent.action
        if (action != Intent.ACTION_OPEN_DOCUMENT && action != Intent.ACTION_GET_CONTENT)
            return
        // Removes the request from the queue now that it is being answered.
        shadow.nextStartedActivityForResult
        // Delivers an OK result carrying the file's URI to the activity as the answer to that
        // request.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        println("  picked ${file.path} for request ${request.requestCode}")
        // A picked file answers one request only.
        pick = null
        // Lets the activity handle the result before the step is reported.
        idle(100)
    }
}
