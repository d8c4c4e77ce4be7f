/*
 * Draws each shortcut widget from the "widget_pref" entries and makes a tap start the configured
 * activity. onUpdate fetches the preferences and hands every id to the companion updateWidget,
 * which the config activities also call after a choice, so both paths build the same views.
 * onDeleted removes the two per-widget keys. Options, enable, disable and restore callbacks only
 * call the superclass.
 */
package com.telsafen.android.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import com.telsafen.android.solitairelib.R

/**
 * activityClass is the activity a tap on any of this provider's widgets starts.
 */
abstract class ShortcutWidgetBase(private val activityClass: Class<*>): AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // Logs every broadcast the provider receives, after normal dispatch.
        Log.d("ShortcutWidget", "onReceive: $intent")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        val prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE)

        // Each id is redrawn on its own from its stored name.
        for (widgetID in appWidgetIds) {
            updateWidget(context, widgetID, appWidgetManager, prefs)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        val prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        for (widgetID in appWidgetIds) {
            // Removes the same keys the config activities write, so a reused id starts with no
            // label.
            editor.remove("widget_game_id" + widgetID)
            editor.remove("widget_game_name" + widgetID)
        }
        editor.apply()
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * Passes this provider's activityClass to the shared companion routine.
     */
    fun updateWidget(context: Context, widgetID: Int,
                     appWidgetManager: AppWidgetManager,
                     prefs: SharedPreferences) {

        Companion.updateWidget(context, appWidgetManager, prefs, widgetID, activityClass)
    }

    companion object {

        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, prefs: SharedPreferences,
                         widgetID: Int, cls: Class<*>) {

            val views = RemoteViews(context.packageName, R.layout.shortcut)
            // The label is set only when a name was stored; otherwise the layout's own text stays.
            prefs.getString("widget_game_name" + widgetID, null)?.let {
                views.setTextViewText(R.id.ShortcutLabel, it)
            }

            // The action and widget id extra let the started activity tell a widget launch apart
            // and know which widget it came from.
            val startGameIntent = Intent(context, cls).apply {
                action = "com.telsafen.android.AUTO_START"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
            }
            // From Android S on a mutability flag is required, and FLAG_MUTABLE is used; older
            // versions pass no flag.
            val mutableFlag = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_MUTABLE
            // The widget id is the request code because extras do not count when PendingIntents
            // are matched, so distinct codes keep widgets from sharing one.
            val startGameIntentPending = PendingIntent.getActivity(context, widgetID, startGameIntent, mutableFlag)

            views.setOnClickPendingIntent(R.id.ShortcutLayout, startGameIntentPending)
            // Replaces that widget's whole view with the new RemoteViews.
            appWidgetManager.updateAppWidget(widgetID, views)
        }
    }
}
