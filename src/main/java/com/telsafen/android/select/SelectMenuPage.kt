/*
 * Shows the menu page for one game: a live preview of the game above a list. The list's first row
 * picks classic play or a numbered puzzle, and the rows below it hold commands such as start or
 * resume, demo, rules, favorites and any commands the game adds. The page is its own ListAdapter
 * and click listener for two ListViews, and onLayoutChange shows only one of them, picked by
 * comparing the page's width and height. puzzleNumber is the state everything shares: init seeds
 * it from settings, onPuzzleNumberSelected changes it, updateItems rebuilds the rows from it, and
 * doCommand uses it to start a game and to record the last mode.
 */
package com.telsafen.android.select

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import com.telsafen.android.custom.CustomGameEditor
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Command
import com.telsafen.android.solitaires.GamePreview
import com.telsafen.android.solitaires.GameView
import com.telsafen.android.theme.Theme
import com.telsafen.android.ui.Dialog
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameActivityPage

import java.util.Vector

/**
 * List position 0 is always the mode row, and any other position p maps to items[p - 1].
 */
class SelectMenuPage(
    activity: GameActivity,
    val gameInfo: GameInfo
) : GameActivityPage(activity, R.layout.select_menu, gameInfo.name),
    ListAdapter, View.OnLayoutChangeListener, AdapterView.OnItemClickListener,
    SelectPuzzleNumber.Result {

    /**
     * Built from gameInfo and attached to the preview GameView in init.
     */
    private val preview: GamePreview
    /**
     * Holds the command rows only, not the mode row. updateItems clears and refills it.
     */
    private val items = Vector<MenuItem>()
    /**
     * Both ListViews register here. notifyChanged in updateItems makes them ask for getCount
     * again.
     */
    private val observers = DataSetObservable()

    override val safeBottom: Boolean
        get() = true

    /**
     * Looked up in pageView on every access rather than cached.
     */
    private val portraitList: ListView
        get() = pageView.findViewById(R.id.SelectMenu_Portrait)

    private val landscapeList: ListView
        get() = pageView.findViewById(R.id.SelectMenu_Landscape)

    /**
     * -1 means classic mode. A value of 0 or more is a zero-based puzzle index, shown to the user
     * as puzzleNumber + 1.
     */
    internal var puzzleNumber = -1
        private set

    init {
        val view = pageView.findViewById<GameView>(R.id.SelectMenu_Preview)!!
        preview = gameInfo.createPreview(activity, view, false)
        view.setGame(preview, false)

        val storage = activity.storage
        // A game with no puzzles always stays in classic mode.
        if (gameInfo.puzzleCount > 0) {
            val settings = activity.settings

            var number = -1
            // With puzzle-by-default set, the next puzzle is chosen only if some puzzle is already
            // solved or at most 100 games are recorded. For example, a total of 150 with nothing
            // solved stays classic.
            if (settings.get(Flag.PUZZLE_BY_DEFAULT)) {
                val solved = storage.getSolvedPuzzles(gameInfo.id)
                if (solved.size != 0 || storage.getStatistics(gameInfo.id).total <= 100)
                    number = activity.puzzles.getNextNumber(gameInfo)
            }
            // A stored last mode overrides that default. 0 picks the next puzzle, any other stored
            // value means classic, and null falls back to the default worked out above.
            puzzleNumber = when (settings.getLastGameMode(gameInfo.id)) {
                null -> number
                0 -> activity.puzzles.getNextNumber(gameInfo)
                else -> -1
            }
        } else {
            puzzleNumber = -1
        }

        // The rows are built before the adapter is set, so the first getCount already counts them.
        updateItems()

        portraitList.adapter = this
        portraitList.onItemClickListener = this
        landscapeList.adapter = this
        landscapeList.onItemClickListener = this

        // The portrait or landscape list is chosen only once the page has a real size.
        pageView.addOnLayoutChangeListener(this)
    }

    /**
     * Rebuilds the rows for the current mode and tells both lists, whose row count may change.
     */
    fun updateItems() {
        val storage = activity.storage

        items.clear()
        // Saved state is keyed by game and puzzle number, so picking another puzzle can turn
        // Resume into Start.
        if (storage.hasStoreStateV2(gameInfo.id, puzzleNumber)) {
            addItem(Command.RESUME_GAME, true)
            // Start New is offered beside Resume only in classic mode, and only when the setting
            // asks for it.
            if (puzzleNumber < 0 && activity.settings.get(Flag.ALWAYS_START_ITEM))
                addItem(Command.START_NEW, true)
        } else {
            addItem(Command.START, true)
        }
        // The Demo row is always listed but is disabled when the game has no demo.
        addItem(Command.DEMO, gameInfo.hasDemo(activity))
        addItem(Command.RULES, true)

        // With fixed favorites there is no add or remove row. Otherwise the row matches the
        // current favorite status.
        if (!activity.isFixedFavorites)
            addItem(
                if (activity.favorites.isInFavorites(gameInfo)) Command.REMOVE_FAVORITE else Command.ADD_TO_FAVORITES,
                true
            )

        for (command in gameInfo.getAdditionalCommands(activity))
            addItem(command, true)

        observers.notifyChanged()
        portraitList.invalidateViews()
        landscapeList.invalidateViews()
    }

    /**
     * Back from a game, its saved state decides the rows again.
     */
    override fun onVisible() = updateItems()

    private fun addItem(command: Command, enabled: Boolean) {
        items.add(MenuItem(command, enabled))
    }

    /**
     * Returns false because rows such as Demo can be disabled, so the ListView checks isEnabled
     * for each position.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getCount(): Int {
        // One extra row for the mode selector ahead of the commands.
        return items.size + 1
    }

    override fun isEnabled(position: Int): Boolean {
        return if (position == 0) true else items[position - 1].isEnabled
    }

    override fun getItem(position: Int): Any? {
        // The mode row has no MenuItem, so it yields null.
        return if (position == 0) null else items[position - 1]
    }

    /**
     * Ids are just positions, which hasStableIds reports as stable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the mode row and type 1 is a command row. Together with getViewTypeCount of 2,
        // this makes the ListView hand back a recycled view of the matching layout.
        return if (position == 0) 0 else 1
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val theme = activity.uiTheme
        if (position == 0) {
            if (view == null)
                view = activity.inflateView(R.layout.select_mode_item, parent)

            val color = theme.textColor
            var textView = view!!.findViewById<TextView>(R.id.ModeItem_ModeValue)
            if (textView != null) {
                textView.setText(if (puzzleNumber < 0) R.string.classic else R.string.solitaire_puzzle)
                textView.setTextColor(color)
            }

            textView = view.findViewById(R.id.ModeItem_ModeTitle)
            textView?.setTextColor(color)

            // In classic mode the number area is hidden. INVISIBLE keeps its space for games that
            // have puzzles, while GONE drops it for games that have none.
            if (puzzleNumber < 0) {
                val layout = view.findViewById<View>(R.id.ModeItem_Number)
                if (layout != null) {
                    layout.visibility =
                        if (gameInfo.puzzleCount > 0) View.INVISIBLE else View.GONE
                }
            } else {
                val layout = view.findViewById<View>(R.id.ModeItem_Number)
                layout?.visibility = View.VISIBLE

                textView = view.findViewById(R.id.ModeItem_NumberValue)
                if (textView != null) {
                    // Shown one-based, so index 0 is displayed as "1".
                    textView.setText((puzzleNumber + 1).toString())
                    textView.setTextColor(color)
                }

                textView = view.findViewById(R.id.ModeItem_NumberTitle)
                textView?.setTextColor(color)
            }
            return view
        }

        val item = items[position - 1]
        if (view == null)
            view = activity.inflateView(R.layout.game_list_item, parent)

        // Disabled rows use the theme's disabled text color for both title and info.
        val textColor = if (item.isEnabled) theme.textColor else theme.disabledTextColor

        var textView = view!!.findViewById<TextView>(R.id.GameItem_Title)
        textView?.let {
            it.setText(item.command.getTextId())
            it.setTextColor(textColor)
        }

        textView = view.findViewById(R.id.GameItem_Info)
        textView?.let {
            // Command rows never show the info line.
            it.visibility = View.GONE
            it.setTextColor(textColor)
        }

        val imageView = view.findViewById<ImageView>(R.id.GameItem_Icon)
        imageView?.setImageDrawable(item.icon)

        return view
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Never empty, because the mode row is always there.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun registerDataSetObserver(observer: DataSetObserver) = observers.registerObserver(observer)

    override fun unregisterDataSetObserver(observer: DataSetObserver) = observers.unregisterObserver(observer)

    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View,
        index: Int,
        id: Long
    ) {
        // Position 0 opens the puzzle-number picker, and its answer comes back through
        // onPuzzleNumberSelected.
        if (index == 0)
            SelectPuzzleNumber.show(this)
        else
            doCommand(items[index - 1].command, null)
    }

    override fun doCommand(command: Command, data: Any?) {
        // Custom games handle their own commands; anything else falls through to the common ones
        if (gameInfo is CustomGameInfo) {
            when (command) {
                Command.DELETE_GAME -> {
                    activity.customGames.deleteGame(gameInfo)
                    return
                }

                Command.EDIT_GAME -> {
                    activity.showPage(CustomGameEditor(activity, gameInfo.game), true)
                    return
                }

                Command.SHARE_GAME -> {
                    activity.customGames.shareGame(gameInfo)
                    return
                }

                Command.PUBLISH_GAME,
                Command.REPUBLISH_GAME -> {
                    activity.customGames.publishGame(gameInfo, this)
                    return
                }

                Command.UNPUBLISH_GAME -> {
                    activity.customGames.unpublishGame(gameInfo, this)
                    return
                }

                else -> {}
            }
        }

        when (command) {
            // Start and Resume take the same path. The last mode is recorded as 0 for a puzzle and
            // 1 for classic, and classic is written only when the game has puzzles.
            Command.START, Command.RESUME_GAME ->
                if (puzzleNumber >= 0) {
                    activity.startPuzzle(gameInfo, puzzleNumber, true)
                    activity.settings.setLastGameMode(gameInfo.id, 0)
                } else {
                    activity.startGame(gameInfo, true, false)
                    if (gameInfo.puzzleCount > 0)
                        activity.settings.setLastGameMode(gameInfo.id, 1)
                }

            Command.START_NEW -> {
                // Differs from Start in classic mode only by the last argument passed to
                // startGame.
                activity.startGame(gameInfo, true, true)
                if (gameInfo.puzzleCount > 0)
                    activity.settings.setLastGameMode(gameInfo.id, 1)
            }

            Command.DEMO ->
                activity.startDemo(gameInfo)

            Command.RULES ->
                activity.showRules(gameInfo)

            Command.REMOVE_FAVORITE ->
                activity.post {
                    Dialog.showQuestion(
                        activity,
                        activity.getString(R.string.remove_from_favorites, gameInfo.name)
                    ) {
                        activity.favorites.removeAndStore(gameInfo)
                        updateItems()
                    }
                }

            Command.ADD_TO_FAVORITES -> {
                // onFavoritesChanged is called only when addAndStore returns true.
                if (activity.favorites.addAndStore(gameInfo, true))
                    activity.onFavoritesChanged()
            }

            else -> {}
        }
    }

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val width = right - left
        val height = bottom - top
        // Zero-size layout passes are ignored, which leaves the current list visibility as it is.
        if (width == 0 || height == 0)
            return

        // Wider than tall shows the landscape list. A square page counts as portrait.
        if (width > height) {
            pageView.findViewById<ListView>(R.id.SelectMenu_Portrait)?.let { it.visibility = View.GONE }
            pageView.findViewById<ListView>(R.id.SelectMenu_Landscape)?.let { it.visibility = View.VISIBLE }
        } else {
            pageView.findViewById<ListView>(R.id.SelectMenu_Portrait)?.let { it.visibility = View.VISIBLE }
            pageView.findViewById<ListView>(R.id.SelectMenu_Landscape)?.let { it.visibility = View.GONE }
        }
    }

    override fun onPuzzleNumberSelected(number: Int) {
        // Picking the number already in use does nothing, not even a settings write.
        if (puzzleNumber != number) {
            puzzleNumber = number
            updateItems()
            portraitList.invalidateViews()
            landscapeList.invalidateViews()

            // Stores the choice so that the next init of this page opens in the same mode.
            activity.settings.setLastGameMode(gameInfo.id, if (puzzleNumber >= 0) 0 else 1)
        }
    }

    /**
     * The icon is resolved once, when the row is created. The old theme uses the old-style icon;
     * otherwise enabled rows are tinted with the theme icon color and disabled rows with the
     * disabled text color.
     */
    private inner class MenuItem(val command: Command, val isEnabled: Boolean) {
        val icon: Drawable

        init {
            val theme = activity.uiTheme
            icon = if (Theme.OLD_THEME.boolean)
                command.getOldIcon(activity, isEnabled)
            else
                command.getIcon(activity, if (isEnabled)
                    theme.iconColor
                else
                    theme.disabledTextColor)
        }
    }
}
