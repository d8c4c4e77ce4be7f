package com.telsafen.android.theme;

/**
 * The values of the current theme: colours and sizes (in display units) of the table and the
 * popups. Each entry's default is the dark theme.
 */
public enum Theme {
	NORMAL_TEXT_COLOR(ThemeType.COLOR, 0xFFFFFFFF, 0),
	NORMAL_COLOR(ThemeType.COLOR, 0xFF303030, 0),
	HIGHLIGHT_COLOR(ThemeType.COLOR, 0xFFFFA000, 0),
	POPUP_TEXT_COLOR(ThemeType.COLOR, 0xFFFFFFFF, 0),
	POPUP_COLOR(ThemeType.COLOR, 0xE0202020, 0),
	POPUP_BORDER_COLOR(ThemeType.COLOR, 0xFFB0B0B0, 0),
	POPUP_SEPARATOR(ThemeType.COLOR, 0xFF606060, 0),
	POPUP_BORDER(ThemeType.SIZE, 0, 1.5f),
	POPUP_RADIUS(ThemeType.SIZE, 0, 6f),
	POPUP_PADDING(ThemeType.SIZE, 0, 8f),
	CARDS_BORDER(ThemeType.SIZE, 0, 3f),
	CARDS_BORDER_COLOR(ThemeType.COLOR, 0xFFFFD600, 0),
	/** Old-style icons in the menus; a size entry whose nonzero value means on. */
	OLD_THEME(ThemeType.SIZE, 0, 0f);

	private final int type;
	private final int defaultColor;
	private final float defaultSize;
	private int color;
	private float size;

	Theme(int type, int color, float size) {
		this.type = type;
		defaultColor = color;
		defaultSize = size;
		restoreDefault();
	}

	public int getType() { return type; }

	public int getColor() { return color; }

	public void setColor(int color) { this.color = color; }

	public float getSize() { return size; }

	public void setSize(float size) { this.size = size; }

	public boolean getBoolean() { return size != 0f; }

	public void restoreDefault() {
		color = defaultColor;
		size = defaultSize;
	}
}
