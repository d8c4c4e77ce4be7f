/*
 * Theme source for the two themes bundled with the app, selected by index. The dark default loads
 * by restoring every Theme entry to its default. The light theme loads by parsing the light.theme
 * asset through the inherited stream loader. Neither theme can be edited, stored or deleted.
 */
package com.telsafen.android.theme;

import android.content.Context;

import com.telsafen.android.fav_solitaires.R;

import java.io.IOException;
import java.io.InputStream;

public class BuildinTheme extends ThemeLoader implements ThemeData {
	
	public static final int DEFAULT_DARK_THEME = 0;
	public static final int LIGHT_THEME = 1;
	
	public static final int THEME_COUNT = 2;
	
	public static final char MARKER = '*';
	
	private final Context mContext;
	private final int mThemeIndex;

	public BuildinTheme(Context context, int theme_index) {
		mContext = context;
		mThemeIndex = theme_index;
	}
	
	@Override
	public String getName() {
		String result = null;
		// An index other than 0 or 1 gives a null name, and load returns false for it.
		switch (mThemeIndex) {
			case DEFAULT_DARK_THEME:
				result = mContext.getString(R.string.theme_default);
				break;
			case LIGHT_THEME:
				result = mContext.getString(R.string.theme_light);
				break;
		}
		
		return result;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public String getFilename() {
		// Gives "*0" for the dark theme and "*1" for the light one.
		return MARKER + Integer.toString(mThemeIndex);
	}

	@Override
	public boolean store() {
		return false;
	}

	@Override
	public boolean load() {
		boolean result = false;

		switch (mThemeIndex) {
			case DEFAULT_DARK_THEME:
				for (Theme theme : Theme.values())
					theme.restoreDefault();
				result = true;
				break;
			case LIGHT_THEME:
				try {
					InputStream stream = mContext.getAssets().open("light.theme");
					result = load(stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		
		return result;
	}

	@Override
	public void delete() {
	}
}
