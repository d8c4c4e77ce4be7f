/*
 * Lets the user pick a game for a home-screen shortcut widget. It reads the widget ID from the
 * launching intent and sets a canceled result first, so closing without a choice reports
 * cancellation. Games are listed through SelectAdapter once the built-in list and custom games are
 * loaded. Tapping a game stores its ID and name in the widget_pref preferences under keys ending
 * in the widget ID, updates the widget and returns RESULT_OK.
 */
package com.telsafen.android.solitaires;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.BuiltinGameList;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.select.SelectAdapter;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.UiTheme;
import com.telsafen.android.widget.ShortcutWidgetBase;

import java.io.IOException;

public class ShortcutConfigActivity extends MainActivity implements AdapterView.OnItemClickListener {

    /**
     * Keeps the invalid marker unless the intent carries a widget ID.
     */
    private int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Intent mResultValue;
    private BuiltinGameList mGames;

    @Override
    public BuiltinGameList getBuiltinGames() { return mGames; }

    @Override
    public void hideKeyboard() { }

    @Override
    public void showKeyboard() { }

    @Override
    public String getBackupFolderName() { return "FavoriteSolitaires"; }

    @Override
    public boolean isFixedFavorites() { return true; }

    @Override
    public boolean isGooglePlayServicesAvailable() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		// если не удалось, выходим
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
			finish();

		// Both results carry the widget ID; the canceled one is set before anything else.
		mResultValue = new Intent();
		mResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setResult(RESULT_CANCELED, mResultValue);

        setContentView(R.layout.widget_config);
        findViewById(R.id.WidgetConfig_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The game list must load before the adapter is built; a failure closes the screen.
        try {
            mGames = new BuiltinGameList(this);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        getCustomGames().init();

        UiTheme theme = getUiTheme();
        findViewById(R.id.WidgetConfig_Page).setBackgroundColor(theme.getBackgroundColor());

        ListView list = findViewById(R.id.WidgetConfig_List);
        if (list != null) {
            list.setAdapter(new SelectAdapter(this));
            list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with a negative id are ignored; other ids are taken as game IDs.
        if (id < 0)
            return;

        int gameID = (int) id;
        GameInfo game = getGameById(gameID);
        if (game != null) {
            SharedPreferences sharedPref = getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Keys end in the widget ID so several widgets keep their own choices.
            editor.putInt("widget_game_id"+widgetID, gameID);
            editor.putString("widget_game_name"+widgetID, game.getName());
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Receives the preferences just written together with this widget's ID.
            ShortcutWidgetBase.Companion.updateWidget(this, appWidgetManager, sharedPref, widgetID, MainActivity.class);

			// положительный ответ
			setResult(RESULT_OK, mResultValue);
			finish();
        }
    }
}
