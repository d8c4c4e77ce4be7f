/*
 * Lets the user pick a shortcut widget's game from the favorites list alone, then stores it and
 * redraws the widget. It follows the same order as the tabbed picker: read the widget id, set a
 * cancelled result, build the list, and on a click write the per-widget keys, call
 * ShortcutWidgetBase.updateWidget and finish with RESULT_OK. Unlike that picker, a failure to load
 * the built-in games ends the activity, only customGames is initialised, the keyboard hooks do
 * nothing and long clicks are ignored.
 */
package com.telsafen.android.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.select.BuiltinGameList
import com.telsafen.android.select.FavoritesAdapter
import com.telsafen.android.select.GameListItem
import com.telsafen.android.select.SelectPageFav
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity

import java.io.IOException

abstract class ShortcutConfigActivityFav: BaseActivity(), GameListItem.ClickListener  {
    private lateinit var resultValue: Intent
    private lateinit var games: BuiltinGameList
    private var widgetID = AppWidgetManager.INVALID_APPWIDGET_ID
    override val allowRandomSolitaire = false
    /**
     * Default favorites come from SelectPageFav and are exposed through defaultFavoritesIds.
     */
    private val favoritesIds: IntArray = SelectPageFav.FAVORITES_IDS

    abstract fun getActivityClass():Class<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        widgetID = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // finish() does not return, so setup continues after it.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish()

        resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
        // Back or Cancel leaves this cancelled result with the widget id in place.
        setResult(RESULT_CANCELED, resultValue)

        setContentView(R.layout.widget_config_fav)

        findViewById<View>(R.id.WidgetConfig_Cancel).setOnClickListener { finish() }

        // If loading throws IOException the activity finishes and onCreate returns early, leaving
        // the cancelled result set and the list unbuilt.
        games = try {
            BuiltinGameList(this)
        } catch (e: IOException) {
            e.printStackTrace()
            finish()
            return
        }

        customGames.init()

        val selectPage = findViewById<View>(R.id.WidgetConfig_Page)
        selectPage.setBackgroundColor(uiTheme.backgroundColor)

        val favorites = selectPage.findViewById<RecyclerView>(R.id.SelectFavPage_List)
        favorites.setBackgroundColor(uiTheme.backgroundColor)
        // The adapter gets this activity, so a tap on a favorite reaches gameItemClick.
        favorites.adapter = FavoritesAdapter(this, false, this)
    }

    override val builtinGames: BuiltinGameList get() = games

    override val defaultFavoritesIds: IntArray get() = favoritesIds

    override fun updateGamesLists() { }

    override fun hideKeyboard() {}

    override fun showKeyboard() {}

    override fun gameItemClick(gameId: Int) {
        if (gameId >= 0)
            // Ids that are negative or not found by getGameById leave the screen open.
            getGameById(gameId)?.let { game ->
                val preferences: SharedPreferences = getSharedPreferences("widget_pref", MODE_PRIVATE)
                val prefEditor = preferences.edit()
                // Same per-widget keys as the tabbed picker, so ShortcutWidgetBase reads and
                // deletes them alike.
                prefEditor.putInt("widget_game_id" + widgetID, gameId)
                prefEditor.putString("widget_game_name" + widgetID, game.name)
                prefEditor.apply()

                val appWidgetManager = AppWidgetManager.getInstance(this@ShortcutConfigActivityFav)
                ShortcutWidgetBase.updateWidget(this, appWidgetManager, preferences, widgetID, getActivityClass())

                // RESULT_OK tells the host the widget is configured.
                setResult(RESULT_OK, resultValue)
                finish()
            }
    }

    /**
     * Long clicks do nothing here.
     */
    override fun gameItemLongClick(gameId: Int) {}
}
