package com.telsafen.android.theme;

import android.content.Context;

import com.telsafen.android.solitaires.Settings;

/**
 * Keeps the current theme: the one the settings name, loaded into Theme. Storing a change to a
 * built-in theme, which has no file, first makes the user theme file from the current values.
 */
public class ThemeManager {
	public static final String USER_THEME_FILE = "themes/user.theme";

	private final Context mContext;
	private final Settings mSettings;
	private ThemeData mTheme;

	public ThemeManager(Context context, Settings settings) {
		mContext = context;
		mSettings = settings;
		mTheme = settings.getThemeFile(context);
		if (!mTheme.load()) {
			mTheme = new BuildinTheme(context, BuildinTheme.DEFAULT_DARK_THEME);
			mTheme.load();
		}
	}

	public ThemeData getTheme() {
		return mTheme;
	}

	public void setTheme(ThemeData theme) {
		if (theme.load()) {
			mTheme = theme;
			mSettings.setThemeFile(theme);
		}
	}

	public void store() {
		if (!mTheme.isEditable()) {
			mTheme = new ThemeFile(mContext, USER_THEME_FILE);
			mSettings.setThemeFile(mTheme);
		}
		mTheme.store();
	}
}
