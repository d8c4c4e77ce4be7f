/*
 * Lets the user pick a game for one home-screen shortcut widget from tabbed lists: favorites, a
 * built-in tree, a custom tree and a searchable list. onCreate reads the widget id from the
 * launching intent, sets a cancelled result up front, and wires every list's adapter to this
 * activity as its click listener. Typing in the search box goes through afterTextChanged, which
 * trims the text and passes it to the filtered adapter. Every click path ends in gameItemClick,
 * which stores the choice under keys suffixed with the widget id, redraws the widget through
 * ShortcutWidgetBase.updateWidget and finishes with RESULT_OK.
 */
package com.telsafen.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ListView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.select.BuiltinGameList
import com.telsafen.android.select.FavoritesAdapter
import com.telsafen.android.select.FilteredGameListAdapter
import com.telsafen.android.select.GameListItem
import com.telsafen.android.select.GamesTreeAdapter
import com.telsafen.android.select.SelectPage250
import com.telsafen.android.select.Tabs
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Command
import com.telsafen.android.ui.BaseActivity

/**
 * Subclasses only supply getActivityClass, the activity the finished widget starts when tapped.
 */
abstract class ShortcutConfigActivity250: BaseActivity(), ExpandableListView.OnChildClickListener,
                                          TextWatcher, GameListItem.ClickListener  {
    private lateinit var resultValue: Intent
    private lateinit var games: BuiltinGameList
    private lateinit var tabs: Tabs
    /**
     * Starts as the invalid id, so a launch without the extra ends in finish() below.
     */
    private var widgetID = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var allGamesList: ListView
    private lateinit var searchEditor: EditText
    private lateinit var allGamesListAdapter: FilteredGameListAdapter
    /**
     * Last trimmed search text sent to the adapter; starting empty means only a real change
     * triggers filtering.
     */
    private var filter: String = ""
    override val allowRandomSolitaire = false

    abstract fun getActivityClass(): Class<*>

    override val defaultFavoritesIds: IntArray get() = SelectPage250.DEFAULT_FAVORITES_IDS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        widgetID = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                         AppWidgetManager.INVALID_APPWIDGET_ID)
                                         ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // finish() does not return, so the rest of onCreate still runs after this call.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish()

        resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
        // Setting RESULT_CANCELED before any choice means leaving through Back or Cancel tells the
        // host the widget was not configured; the result carries the widget id either way.
        setResult(RESULT_CANCELED, resultValue)

        setContentView(R.layout.widget_config250)

        findViewById<View>(R.id.WidgetConfig_Cancel).setOnClickListener { finish() }

        games = BuiltinGameList(this)

        customGames.init()
        favorites.init()

        val selectPage: View = findViewById(R.id.WidgetConfig_SelectPage)
        selectPage.setBackgroundColor(uiTheme.backgroundColor)

        // The same variable is reused for each RecyclerView, and each adapter gets this activity
        // so its clicks arrive at gameItemClick.
        var gamesList = selectPage.findViewById<RecyclerView>(R.id.SelectPage_Favorites)
        gamesList.adapter = FavoritesAdapter(this, false, this)

        gamesList = selectPage.findViewById(R.id.SelectPage_Tree)
        gamesList.adapter = GamesTreeAdapter(this, this, builtinGames)

        gamesList = selectPage.findViewById(R.id.SelectPage_CustomTree)
        gamesList.adapter = GamesTreeAdapter(this, this, customGames)

        allGamesListAdapter = FilteredGameListAdapter(this, this)
        gamesList = selectPage.findViewById(R.id.SelectPage_AllGamesList)
        gamesList.adapter = allGamesListAdapter

        searchEditor = selectPage.findViewById(R.id.SelectPage_GameSearch)
        searchEditor.addTextChangedListener(this)
        searchEditor.setTextColor(uiTheme.textColor)
        // The search icon is replaced only when getIcon returns a drawable.
        Command.AVAILABLE.getIcon(this, uiTheme.textColor)?.let {
                    findViewById<ImageView>(R.id.SelectPage_GameSearchIcon).setImageDrawable(it) }

        // Tabs switches between the pages listed in SelectPage250.TAB_PAGES.
        tabs = Tabs(this, selectPage, SelectPage250.TABS, SelectPage250.TAB_PAGES)

        // Keep the content inside the safe area of the screen
        findViewById<View>(R.id.WidgetConfig_Root).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            safeRect?.let {
                // Right and bottom padding are the gaps between the safe rect and the view's
                // edges, e.g. width 1080 with safe right 1000 gives 80.
                v.setPadding(it.left, it.top, v.width - it.right, v.height - it.bottom)
            }
        }
    }

    /**
     * Left empty: a favorites change needs no extra work on this screen.
     */
    override fun onFavoritesChanged() { }

    override fun updateGamesLists() { }

    /**
     * Uses the search box's window token, so it hides the keyboard opened for that field.
     */
    override fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchEditor.windowToken, 0)
    }

    override fun showKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchEditor, InputMethodManager.SHOW_FORCED)
    }

    override val builtinGames: BuiltinGameList get() = games

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        val source: String = searchEditor.text.toString()
        // Strip spaces and control characters from both ends
        var start = 0
        // For an empty string end is -1, the loop is skipped and the result is "".
        var end = source.length - 1
        var findNonBlank = false
        while (start <= end) {
            // Two phases: advance start past blanks until a non-blank is found, then move end back
            // from the tail.
            val index = if (!findNonBlank) start else end
            // Any character with a code up to a space counts as blank. Example: "  ab \n" ends
            // with start 2, end 3, text "ab"; an all-blank string pushes start past end and yields
            // "".
            val isBlank = source[index] <= ' '
            if (!findNonBlank) {
                if (!isBlank)
                    findNonBlank = true
                else
                    start++
            } else {
                if (!isBlank)
                    break
                end--
            }
        }

        val text: String = source.substring(start, end + 1)
        // Only a change in the trimmed text refilters, so typing trailing spaces does nothing.
        if (filter != text) {
            filter = text
            allGamesListAdapter.applyNameFilter(filter, true)
            // invalidateViews runs only once allGamesList has been assigned, since reading an
            // unset lateinit throws.
            if (::allGamesList.isInitialized)
                allGamesList.invalidateViews()
        }
    }


    /**
     * Negative ids are ignored; returning true marks the click as handled either way.
     */
    override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        if (id >= 0)
            gameItemClick(id.toInt())
        return true
    }

    /**
     * A negative id, or one getGameById does not resolve, changes nothing and keeps the screen
     * open.
     */
    override fun gameItemClick(gameId: Int) {
        if (gameId >= 0)
            getGameById(gameId)?.let { game ->
                val preferences: SharedPreferences = getSharedPreferences("widget_pref", MODE_PRIVATE)
                val prefEditor = preferences.edit()
                // Keys carry the widget id, e.g. widget 17 gives "widget_game_id17", so each
                // widget keeps its own game; ShortcutWidgetBase reads the name and removes both
                // keys on delete.
                prefEditor.putInt("widget_game_id" + widgetID, gameId)
                prefEditor.putString("widget_game_name" + widgetID, game.name)
                // apply updates the in-memory preferences at once, so the same preferences object
                // passed to updateWidget already holds the new name.
                prefEditor.apply()

                val appWidgetManager = AppWidgetManager.getInstance(this@ShortcutConfigActivity250)
                ShortcutWidgetBase.updateWidget(this, appWidgetManager, preferences, widgetID, getActivityClass())

                // RESULT_OK with the widget id tells the host the widget is now configured.
                setResult(RESULT_OK, resultValue)
                finish()
            }
    }

    /**
     * A long click picks the game just like a short click.
     */
    override fun gameItemLongClick(gameId: Int) {
        gameItemClick(gameId)
    }
}
