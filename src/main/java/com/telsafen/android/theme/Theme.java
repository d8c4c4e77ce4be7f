package com.telsafen.android.theme;

import com.telsafen.android.fav_solitaires.R;

/**
 * The values of the current theme: colours and sizes (in display units) of the table and the
 * popups, the table background and the cards. Each entry's default is the dark theme. A path
 * entry holds "*n" for built-in item n or a file path; an empty path means none.
 */
public enum Theme {
	NORMAL_TEXT_COLOR(ThemeType.COLOR, R.string.theme_normal_text_color, 0xFFFFFFFF, 0),
	NORMAL_COLOR(ThemeType.COLOR, R.string.theme_normal_color, 0xFF303030, 0),
	HIGHLIGHT_COLOR(ThemeType.COLOR, R.string.theme_highlight_color, 0xFFFFA000, 0),
	POPUP_TEXT_COLOR(ThemeType.COLOR, R.string.theme_popup_text_color, 0xFFFFFFFF, 0),
	POPUP_COLOR(ThemeType.COLOR, R.string.theme_popup_color, 0xE0202020, 0),
	POPUP_BORDER_COLOR(ThemeType.COLOR, R.string.theme_popup_border_color, 0xFFB0B0B0, 0),
	POPUP_SEPARATOR(ThemeType.COLOR, R.string.theme_popup_separator, 0xFF606060, 0),
	POPUP_BORDER(ThemeType.SIZE, R.string.theme_popup_border, 0, 1.5f),
	POPUP_RADIUS(ThemeType.SIZE, R.string.theme_popup_radius, 0, 6f),
	POPUP_PADDING(ThemeType.SIZE, R.string.theme_popup_padding, 0, 8f),
	POPUP_TEXT_SIZE(ThemeType.TEXT_SIZE, R.string.theme_popup_text_size, 0, 18f),
	CARDS_BORDER(ThemeType.SIZE, R.string.theme_cards_border, 0, 3f),
	CARDS_BORDER_COLOR(ThemeType.COLOR, R.string.theme_cards_border_color, 0xFFFFD600, 0),
	BACKGROUND_COLOR1(ThemeType.COLOR, R.string.background_color1, 0xFF007F00, 0),
	BACKGROUND_COLOR2(ThemeType.COLOR, R.string.background_color2, 0xFF000000, 0),
	/** The gradient type (background.GradientType id) kept as a size. */
	BACKGROUND_PATTERN(ThemeType.SIZE, R.string.fill_pattern, 0, 0f),
	BACKGROUND_IMAGE(ThemeType.IMAGE_PATH, R.string.background_image, ""),
	CARD_BACK(ThemeType.IMAGE_PATH, R.string.card_back, "*0"),
	CARD_FACES(ThemeType.PATH, R.string.card_faces, "*0"),
	/** Old-style icons in the menus; a size entry whose nonzero value means on. */
	OLD_THEME(ThemeType.SIZE, 0, 0, 0f);

	/** What the entry holds and how it is named. */
	public static final class Attr {
		public final int TYPE;
		public final int TITLE_ID;

		Attr(int type, int title_id) {
			TYPE = type;
			TITLE_ID = title_id;
		}
	}

	public final Attr mAttr;
	private final int defaultColor;
	private final float defaultSize;
	private final String defaultPath;
	private int color;
	private float size;
	private String path;

	Theme(int type, int titleId, int color, float size) {
		this(type, titleId, color, size, null);
	}

	Theme(int type, int titleId, String path) {
		this(type, titleId, 0, 0f, path);
	}

	Theme(int type, int titleId, int color, float size, String path) {
		mAttr = new Attr(type, titleId);
		defaultColor = color;
		defaultSize = size;
		defaultPath = path;
		restoreDefault();
	}

	public int getType() { return mAttr.TYPE; }

	public int getColor() { return color; }

	public void setColor(int color) { this.color = color; }

	public float getSize() { return size; }

	public void setSize(float size) { this.size = size; }

	public String getPath() { return path; }

	public void setPath(String path) { this.path = path; }

	public boolean getBoolean() { return size != 0f; }

	public void restoreDefault() {
		color = defaultColor;
		size = defaultSize;
		path = defaultPath;
	}
}
