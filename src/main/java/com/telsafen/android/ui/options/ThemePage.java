/*
 * Shows the theme choice in row 0 and the theme entries after it, so every position past 0 maps to
 * mEntries at position - 1. Colour entries show a sample and open a colour popup, size entries
 * show their size with one decimal and open a size popup, and any other type opens a text size
 * popup. Row 0 offers the built-in themes and the user's theme file when it exists, and a choice
 * sets the theme and applies it to the activity.
 */
package com.telsafen.android.ui.options;

import android.graphics.Bitmap;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.theme.BuildinTheme;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.theme.ThemeData;
import com.telsafen.android.theme.ThemeFile;
import com.telsafen.android.theme.ThemeManager;
import com.telsafen.android.theme.ThemeType;
import com.telsafen.android.ui.Dialog;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.popup.ColorPopup;
import com.telsafen.android.ui.popup.SizePopup;
import com.telsafen.android.ui.popup.TextSizePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The theme: which one (the built-in ones and the user's own), then its colours and sizes, each
 * edited in its popup. A change to a built-in theme makes it the user's own.
 */
public class ThemePage extends ThemeListPage {
	/** The colours and sizes; those of the background are on its page. */
	private static final List<Theme> mEntries = new ArrayList<Theme>();
	static {
		// An entry is kept only when it has a title, its type is at most TEXT_SIZE, and its name
		// doesn't start with BACKGROUND; the list is built once and shared by every page.
		for (Theme theme : Theme.values())
			if (theme.mAttr.TITLE_ID != 0 && theme.getType() <= ThemeType.TEXT_SIZE && !theme.name().startsWith("BACKGROUND"))
				mEntries.add(theme);
	}

	public ThemePage(MainActivity activity) {
		super(activity, R.string.theme);
	}

	@Override
	protected int getItemCount() {
		// One extra row, at position 0, for choosing the theme.
		return mEntries.size() + 1;
	}

	@Override
	protected String getItemName(int position) {
		return mActivity.getString(position == 0 ? R.string.theme : mEntries.get(position - 1).mAttr.TITLE_ID);
	}

	@Override
	protected String getItemText(int position) {
		if (position == 0)
			return mActivity.mThemeManager.getTheme().getName();
		Theme theme = mEntries.get(position - 1);
		// Colours return null, which hides the value line; a size of 1.5 shows as "1.5", or as
		// "1,5" where the default locale writes a comma.
		return theme.getType() == ThemeType.COLOR ? null : String.format(Locale.getDefault(), "%.1f", theme.getSize());
	}

	@Override
	protected Bitmap getItemImage(int position) {
		// Only colour entries get a sample; row 0 and the sizes show none.
		if (position == 0 || mEntries.get(position - 1).getType() != ThemeType.COLOR)
			return null;
		return getColorImage(mEntries.get(position - 1).getColor());
	}

	@Override
	protected void onItemClick(int position) {
		if (position == 0) {
			chooseTheme();
			return;
		}
		Theme theme = mEntries.get(position - 1);
		switch (theme.getType()) {
			case ThemeType.COLOR:
				mActivity.mPopupLayer.show(new ColorPopup(mActivity, theme));
				break;
			case ThemeType.SIZE:
				mActivity.mPopupLayer.show(new SizePopup(mActivity, theme));
				break;
			// Every other type that passed the filter opens the text size popup.
			default:
				mActivity.mPopupLayer.show(new TextSizePopup(mActivity, theme));
		}
	}

	private void chooseTheme() {
		final List<ThemeData> themes = new ArrayList<ThemeData>();
		// Built-in themes come first, by index, then the user's file, so an index in the dialog is
		// the same index in themes.
		for (int i = 0; i < BuildinTheme.THEME_COUNT; i++)
			themes.add(new BuildinTheme(mActivity, i));
		File user = new File(mActivity.getFilesDir(), ThemeManager.USER_THEME_FILE);
		if (user.exists())
			themes.add(new ThemeFile(mActivity, user.getPath()));
		CharSequence[] items = new CharSequence[themes.size()];
		// Stays -1 when no theme's file name matches the current one, and then no item is passed
		// as checked.
		int checked = -1;
		String current = mActivity.mThemeManager.getTheme().getFilename();
		for (int i = 0; i < items.length; i++) {
			items[i] = themes.get(i).getName();
			// Themes are matched by file name, not by display name.
			if (themes.get(i).getFilename().equals(current))
				checked = i;
		}
		Dialog.showSingleChoiceItems(mActivity, R.string.theme, items, checked, new Dialog.OnItemClickListener() {
			@Override
			public void onDialogItemClicked(int index) {
				mActivity.mThemeManager.setTheme(themes.get(index));
				// The manager changes before applyTheme runs, so the redraw that follows reads the
				// new theme.
				mActivity.applyTheme();
			}
		});
	}
}
