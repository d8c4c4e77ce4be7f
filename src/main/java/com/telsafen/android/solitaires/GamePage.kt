package com.telsafen.android.solitaires

import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.telsafen.android.settings.EnumKey
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.CardMoveView
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage
import com.telsafen.android.ui.Toolbar

/**
 * The page of a game being played or shown: the title with the play time, the table with the card
 * animation over it, and the toolbar.
 */
class GamePage(activity: GameActivity, val game: Game) :
    GameActivityPage(activity, R.layout.game_page, game.gameInfo.name), Command.Listener {

    private val toolbar: Toolbar = findViewById(R.id.GamePage_Toolbar) as Toolbar
    private val cardMoveView = CardMoveView(activity)
    private var placedLandscape: Boolean? = null
    private val clock = object : Runnable {
        override fun run() {
            updateTitle()
            if (pageView.isAttachedToWindow) postDelayed(this, 1000)
        }
    }

    init {
        val table = findViewById(R.id.GamePage_Table) as FrameLayout
        table.addView(game.gameView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        cardMoveView.visibility = View.INVISIBLE
        table.addView(cardMoveView, FrameLayout.LayoutParams(0, 0))
        toolbar.setListener(this)
        placeToolbar()
        // The activity keeps running through a rotation, so the page follows it here.
        pageView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (isLandscape != placedLandscape) post { placeToolbar() }
        }
    }

    private val isLandscape: Boolean
        get() = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * The toolbar options: in portrait the toolbar is at the bottom (0) or the top (1), in
     * landscape at the left (0), the right (1) or the bottom (2); the title may be hidden in
     * landscape.
     */
    fun placeToolbar() {
        val landscape = isLandscape
        findViewById(R.id.PageTitle_Title).visibility =
            if (landscape && activity[Flag.HIDE_TITLE_IN_LANDSCAPE]) View.GONE else View.VISIBLE
        val place = if (landscape) activity[EnumKey.LANDSCAPE_TOOLBAR] else activity[EnumKey.PORTRAIT_TOOLBAR]
        val side = landscape && place != 2
        val layout = toolbar.parent as LinearLayout
        layout.orientation = if (side) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        toolbar.setVertical(side)
        val fill = ViewGroup.LayoutParams.MATCH_PARENT
        findViewById(R.id.GamePage_Table).layoutParams = LinearLayout.LayoutParams(if (side) 0 else fill, if (side) fill else 0, 1f)
        toolbar.layoutParams = LinearLayout.LayoutParams(if (side) ViewGroup.LayoutParams.WRAP_CONTENT else fill,
            if (side) fill else ViewGroup.LayoutParams.WRAP_CONTENT)
        placedLandscape = landscape
        val index = if (landscape && place == 0 || !landscape && place == 1) 0 else 1
        if (layout.indexOfChild(toolbar) != index) {
            layout.removeView(toolbar)
            layout.addView(toolbar, index)
        }
    }

    /** Joins the page and its game: the view shows the game and the toolbar its commands. */
    fun init() {
        cardMoveView.setPage(this)
        game.cardMoveView = cardMoveView
        game.gameView.game = game
        if (game is GamePlay) setToolbarButtons(game.getPlayToolbarButtons())
        post(clock)
    }

    fun getGameView(): View = game.gameView

    fun getToolbar(): Toolbar = toolbar

    fun invalidateGameView(rect: Rect) {
        game.gameView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom)
    }

    fun setToolbarButtons(buttons: Array<Array<Command>>) {
        toolbar.setButtons(buttons)
    }

    fun updateToolbar() {
        if (game is GamePlay) game.updateToolbar()
        toolbar.invalidate()
    }

    /**
     * The game's name, and while a game is played its time as m:ss (h:mm:ss from an hour) unless
     * the timer is hidden.
     */
    fun updateTitle() {
        if (game !is GamePlay) return
        if (activity[Flag.HIDE_TIMER]) {
            setTitle(game.gameInfo.name)
            return
        }
        val seconds = game.time / 1000
        val time = if (seconds >= 3600)
            String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else
            String.format("%d:%02d", seconds / 60, seconds % 60)
        setTitle("${game.gameInfo.name}   $time")
    }

    override fun getMenu(): Array<Command>? = arrayOf(Command.OPTIONS, Command.ABOUT)

    override fun doCommand(command: Command, arg: Any?) {
        if (game is GamePlay && game.doCommand(command)) return
        if (game is Demo && game.doCommand(command)) return
        super.doCommand(command, arg)
    }

    override fun onBackKey(): Boolean {
        if (game is GamePlay && game.isAvailableMovesMode) {
            game.availableMovesFinish()
            return true
        }
        if (game is Demo) game.terminate()
        return false
    }

    override fun onVisible() {
        // The toolbar options and the stored statistics (a restored backup) may have changed
        // while another page was shown.
        placeToolbar()
        if (game is GamePlay) game.mStatistics.load(activity.storage.getStatistics(game.gameInfo.id))
        if (game is GamePlay && !game.isAvailableMovesMode) {
            setToolbarButtons(game.getPlayToolbarButtons())
            game.updateToolbar()
        }
        if (game is GamePlay) game.onPageShown()
        post(clock)
    }

    override fun onInvisible() {
        if (game is GamePlay) game.onPageHidden()
        if (game is Demo) game.terminate()
    }

    override fun onStop() {
        if (game is GamePlay) game.onPageHidden()
    }
}
