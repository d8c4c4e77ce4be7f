package com.telsafen.android.theme;

/**
 * A theme the user can choose: a built-in one or a file. load puts its values into Theme.
 */
public interface ThemeData {
	String getName();

	boolean isEditable();

	/** What the settings keep to find the theme again. */
	String getFilename();

	boolean store();

	boolean load();

	void delete();
}
