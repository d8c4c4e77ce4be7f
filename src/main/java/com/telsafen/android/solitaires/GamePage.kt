package com.telsafen.android.solitaires

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

    /** The game's name, and while a game is played its time as m:ss (h:mm:ss from an hour). */
    fun updateTitle() {
        if (game !is GamePlay) return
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
