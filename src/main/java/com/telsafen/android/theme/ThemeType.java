/*
 * Integer codes for the kind of value a theme entry holds, with -1 for unknown.
 */
package com.telsafen.android.theme;

public interface ThemeType {
	public static final int UNKNOWN = -1;
	public static final int COLOR = 0;
	public static final int SIZE = 1;
	public static final int TEXT_SIZE = 2;
	public static final int IMAGE_PATH = 3;
	public static final int PATH = 4;
}
