/*
 * Log priorities in rising order, each with a numeric value, an ARGB color and a title; getByValue
 * maps a value back and returns null when none matches.
 */
package com.telsafen.android.report;

public enum Level {
	/**
	 * Constant names match logcat priority letters; ReportService builds its "*:E" filter from the
	 * name.
	 */
	V(0, 0xFF121212, "verbose"),
	D(1, 0xFF00006C, "debug"),
	I(2, 0xFF20831B, "info"),
	W(3, 0xFFFD7916, "warning"),
	E(4, 0xFFFD0010, "error"),
	F(5, 0xFFff0066, "fatal");
	
	private final int mValue, mColor;
	private final String mTitle;
	
	private Level(int value, int color, String title) {
		mValue = value;
	    mColor = color;
	    mTitle = title;
	} //Level
	
	public int getColor() {
		return mColor;
	} //getColor
	
	public int getValue() {
		return mValue;
	} //getValue
	
	public static Level getByValue(int value) {
		for(Level level : Level.values()) {
			if (level.getValue() == value)
				return level;
		}
		return null;
	} //getByValue
	
	public String getTitle() {
		return mTitle;
	}//getTitle
} //Level
