/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus one named
 * accessor for each option. Each getter falls back to its default when a key is missing or holds
 * another type. The constructor first upgrades preferences written in older layouts. It reads the
 * stored layout number, runs every conversion step from that number up, then stores the current
 * number so the upgrade runs once. Each setter opens its own editor and applies it asynchronously,
 * so separate calls are not batched. Game ids, the deal counter, recent random numbers, the theme
 * choice and the last backup time are kept here too.
 */
package com.telsafen.android.solitaires;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telsafen.android.cards.CardData;
import com.telsafen.android.theme.BuildinTheme;
import com.telsafen.android.theme.ThemeData;
import com.telsafen.android.theme.ThemeFile;

import java.util.Scanner;

public class Settings
{
	private static final String SETTINGS_VERSION_KEY = "SETTINGS_VERSION";
	/**
	 * Layout numbers stored under SETTINGS_VERSION_KEY; a missing key reads as
	 * SETTINGS_VERSION_1_x_x (0), so every step runs.
	 */
	private static final int SETTINGS_VERSION_1_x_x = 0;
	private static final int SETTINGS_VERSION_2_0_0 = 1;
	private static final int SETTINGS_VERSION_2_0_2 = 2;
	private static final int SETTINGS_VERSION_2_1_0 = 3;
	private static final int SETTINGS_VERSION_3_0_0 = 4;
	/**
	 * A new layout needs its own constant, this value moved to it, and a matching case at the end
	 * of the constructor's switch.
	 */
	private static final int SETTINGS_VERSION = SETTINGS_VERSION_3_0_0;


	/**
	 * These defaults serve both the getters and the string-to-int conversion of old values.
	 */
	public static final int DEFAULT_ORIENTATION = 0;
	public static final int DEFAULT_AUTOPLAY = 1;
	public static final int DEFAULT_LANDSCAPE_TOOLBAR = 0;

	public static final String MOVE_BY_TAPPING_KEY = "MOVE_BY_TAPPING";
	public static final String DEAL_ANIMATION_KEY = "DealAnimation";
	public static final String ANIMATION_KEY = "Animation";
	public static final String MIRROR_LAYOUT_KEY = "MirrorLayout";
	public static final String HIDE_PACK_SIZE_KEY = "HIDE_PACK_SIZE";
	public static final String HIDE_TIMER_KEY = "HIDE_TIMER";
	public static final String HIDE_PACK_REDEAL_KEY = "HIDE_PACK_REDEAL";
	public static final String SOUND_LEVEL_KEY = "SOUND_LEVEL";
	private static final String MOVE_SOUND_KEY = "MOVEMENT_SOUND"; // Old key. Used for support previous versions
	public static final String DOUBLE_BACK_TO_EXIT_KEY = "DOUBLE_BACK_TO_EXIT";
	public static final boolean DOUBLE_BACK_TO_EXIT_DEFAULT = false;

	public static final String ORIENTATION_KEY = "Orientation";
	public static final String AUTOPLAY_KEY = "AUTOPLAY1_2";

	/**
	 * Values stored under AUTOPLAY_KEY.
	 */
	public static final int AUTOPLAY_OFF = 0;
	public static final int AUTOPLAY_ON = 1;
	public static final int AUTOPLAY_COLLECT_ALL = 2;

	public static final String LANDSCAPE_TOOLBAR_KEY = "LANDSCAPE_TOOLBAR";
	public static final String GAME_ITEM_CLICK_KEY = "GAME_ITEM_CLICK";
	public static final String LAST_DEAL_NUMBER_KEY = "LAST_DEAL_NUMBER";

	public static final String LANGUAGE = "LANGUAGE";

	public static final String VICTORY_SOUND_KEY = "VICTORY_SOUND";
	public static final String SELECT_VICTORY_SOUND_KEY = "SELECT_VICTORY_SOUND";

	public static final String BACKUP_STATISTICS_KEY = "BACKUP_STATISTICS";

	public static final String AD_TYPE_KEY = "AD_TYPE";

	public static final String CUSTOMIZATION_KEY = "CUSTOMIZATION";

	public static final String LAST_RAND_KEY = "LAST_RAND";

	public static final String THEME_FILE_KEY = "THEME_FILE";
	public static final String DARK_THEME_KEY = "DARK_THEME";

	/**
	 * Values stored under AD_TYPE_KEY.
	 */
	public static final int BANNER_ADS = 0;
	public static final int FULLSCREEN_ADS = 1;

	/**
	 * Values stored under GAME_ITEM_CLICK_KEY.
	 */
	public static final int GAME_ITEM_CLICK_MENU = 0;
	public static final int GAME_ITEM_CLICK_START = 1;

	public static final String DONT_ASK_RESTART_KEY = "DONT_ASK_RESTART";
	public static final String DONT_ASK_REDEAL_KEY = "DONT_ASK_REDEAL";
	public static final String DONT_ASK_START_KEY = "DONT_ASK_START";
	public static final String HIDE_DONT_ASK_CHECKBOX_KEY = "HIDE_DONT_ASK_CHECKBOX";

	private static final String LAST_GAME_START_COUNTER = "LAST_GAME_START_COUNTER";
	private static final String LAST_GAME_ID_KEY = "LAST_GAME_ID";
	private static final String CURRENT_GAME_ID_KEY = "CURRENT_GAME_ID";

	/**
	 * Holds a time in milliseconds from System.currentTimeMillis, as set by setLastBackupTime.
	 */
	private static final String LAST_BACKUP_DATE = "LAST_BACKUP_DATE";

	private final SharedPreferences mPreferences;

	public Settings(Context context)
	{
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Any exception during the upgrade is printed and swallowed, so construction always
		// completes and the version marker is left unwritten.
		try {
			int version = getInt(SETTINGS_VERSION_KEY, SETTINGS_VERSION_1_x_x);
			// A fresh install also runs every step, which does no harm because each step touches
			// only keys that exist. Example: a stored 2 runs the orientation and font steps, then
			// writes 4.
			if (version != SETTINGS_VERSION) {
				String str_value;
				
				SharedPreferences.Editor editor = mPreferences.edit();

				// each step falls through to the later ones
				switch(version) {

					case SETTINGS_VERSION_1_x_x:
						convertStringKeyToInt(editor, AUTOPLAY_KEY, DEFAULT_AUTOPLAY);
						convertStringKeyToInt(editor, LANDSCAPE_TOOLBAR_KEY, DEFAULT_LANDSCAPE_TOOLBAR);
						convertStringKeyToInt(editor, GAME_ITEM_CLICK_KEY, GAME_ITEM_CLICK_MENU);
						// An old false switch becomes sound level 0; a true one leaves SOUND_LEVEL
						// unset, so its default of 5 applies. The old key is removed even when it
						// held another type.
						if (mPreferences.contains(MOVE_SOUND_KEY)) {
							try {
								if (!mPreferences.getBoolean(MOVE_SOUND_KEY, false))
									editor.putInt(SOUND_LEVEL_KEY, 0);
							} catch (ClassCastException e) { e.printStackTrace(); }
							editor.remove(MOVE_SOUND_KEY);
						}

					case SETTINGS_VERSION_2_0_0:
						editor.remove("NORMAL_VALUE_FONT");

					case SETTINGS_VERSION_2_0_2:
						convertStringKeyToInt(editor, ORIENTATION_KEY, DEFAULT_ORIENTATION);

					// Reads go to the stored preferences, not the pending editor, so a value
					// removed by an earlier step is still seen here.
					case SETTINGS_VERSION_2_1_0:
						try {
							str_value = mPreferences.getString("NORMAL_VALUE_FONT", null);
							editor.remove("NORMAL_VALUE_FONT");
							if (str_value != null)
								editor.putInt("NORMAL_VALUE_FONT", CardData.normalizeFontSize(Integer.parseInt(str_value) / Utils.getScale(context)));
						} catch (Exception error) { error.printStackTrace(); }
				}
				// The marker goes into the same editor, so the converted keys and the new version
				// are applied together.
				editor.putInt(SETTINGS_VERSION_KEY, SETTINGS_VERSION);	
				editor.apply();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Turns a number stored as a string into an int under the same key; absent keys are left
	 * alone. "2" becomes 2, "abc" becomes default_value, a value already stored as int is kept
	 * unchanged, and any other type is replaced by default_value.
	 */
	private void convertStringKeyToInt(SharedPreferences.Editor editor, String key, int default_value)
	{
		if (mPreferences.contains(key)) {

			int int_value = default_value;

			try {
				String str_value = mPreferences.getString(key, null);
				if (str_value != null) {
					try {
						int_value = Integer.parseInt(str_value);
					}
					catch (NumberFormatException error) {
						error.printStackTrace();
					}

				}
			}
			catch (ClassCastException error) {
				// already stored as int
				try {
					// Reading succeeds only when the value is already an int, and in that case
					// nothing is rewritten.
					mPreferences.getInt(key, default_value);
					return;
				}
				catch (ClassCastException error2) {
					error2.printStackTrace();
				}

			}
			catch (Exception error) {
				error.printStackTrace();
			}

			editor.remove(key);
			editor.putInt(key, int_value);	
		}
	}

    public String getString(String key)
    {  return getString(key, null);  }

    /**
     * A ClassCastException, or any other exception from the read, yields default_str.
     */
    public String getString(String key, String default_str)
    {
        try {  default_str = mPreferences.getString(key, default_str);  }
        catch(Exception e) {}
        return default_str;
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        if(value !=null)
            editor.putString(key, value);
        else editor.remove(key);
        editor.apply();
    }

    /**
     * A value stored with another type returns def_value.
     */
    public int getInt(String key, int def_value)
    {
        try {  def_value = mPreferences.getInt(key, def_value);  }
        catch(Exception e) {}
        return def_value;
    }

    public void putInt(String key, int value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

	public long getLong(String key, long def_value)
	{
		try {  def_value = mPreferences.getLong(key, def_value);  }
		catch(Exception e) {}
		return def_value;
	}

	public void putLong(String key, long value)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public boolean getBoolean(String key, boolean def_value)
    {
        try {  def_value = mPreferences.getBoolean(key, def_value);  }
        catch(Exception e) {}
        return def_value;
    }

    public void putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The caller must apply or commit this editor itself.
     */
    public SharedPreferences.Editor getEditor()
    {  return mPreferences.edit();  }

    public void remove(String key)
    {  
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public boolean isDealAnimation()
    {  return getBoolean(DEAL_ANIMATION_KEY, true);  }

    public boolean isAnimation()
    {  return getBoolean(ANIMATION_KEY, true);  }

    public boolean isMirrorLayout()
    {  return getBoolean(MIRROR_LAYOUT_KEY, false);  }

	public boolean isHidePackSize()
	{  return getBoolean(HIDE_PACK_SIZE_KEY, false);  }

    public boolean isHideTimer()
    {  return getBoolean(HIDE_TIMER_KEY, false);  }

    public boolean isHidePackRedeal()
    {  return getBoolean(HIDE_PACK_REDEAL_KEY, false);  }

    public boolean isMoveByTapping()
    {  return getBoolean(MOVE_BY_TAPPING_KEY, false);  }

    public boolean isDoubleBackToExit()
    {  return getBoolean(DOUBLE_BACK_TO_EXIT_KEY, DOUBLE_BACK_TO_EXIT_DEFAULT);  }

    /**
     * With no stored level the default of 5 counts as on.
     */
    public boolean isEnableMovementSound()
    {  return getSoundLevel() > 0;  }

    public int getOrientation()
    {  return getInt(ORIENTATION_KEY, Settings.DEFAULT_ORIENTATION);  }

    public int getSoundLevel()
    {  return getInt(SOUND_LEVEL_KEY, 5);  }

    public int getAutoplay()
    {  return getInt(AUTOPLAY_KEY, Settings.DEFAULT_AUTOPLAY);  }

	public int getGameItemClickAction()
	{  return getInt(GAME_ITEM_CLICK_KEY, GAME_ITEM_CLICK_MENU);  }

	public int getLandscapeToolbar()
	{  return getInt(LANDSCAPE_TOOLBAR_KEY, DEFAULT_LANDSCAPE_TOOLBAR);  }

    /**
     * Returns null when the victory-sound switch is off, and "" when it is on but no sound was
     * chosen.
     */
    public String getVictorySound()
    {  return getBoolean(VICTORY_SOUND_KEY, false) ? getString(SELECT_VICTORY_SOUND_KEY, "").trim() : null;  }

	public boolean isBackupEnabled()
	{  return getBoolean(BACKUP_STATISTICS_KEY, true);  }

    /**
     * 0 means no backup is recorded, which makes a scheduled backup due at once.
     */
    public long getLastBackupTime()
    {
		long result = 0;
		try {  result = mPreferences.getLong(LAST_BACKUP_DATE, 0);  }
		catch(Exception e) {}
		
		return result;
    }			

	public void setLastBackupTime(long time)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(LAST_BACKUP_DATE, time);
        editor.apply();
	}

	/**
	 * Fills last_rand from the stored ";"-separated list and returns how many entries were filled,
	 * up to the array length. An item that fails to parse is skipped and uses no slot. For
	 * "12;7;x;5;" and an array of 3, the result is [12, 7, 5] and the return value is 3.
	 */
	public int getLastRand(int[] last_rand)
	{
		int size = 0;
		String list = getString(LAST_RAND_KEY, null);
		if (list != null) {
			Scanner scan = new Scanner(list);
			scan.useDelimiter(";");
			while (scan.hasNext() && (size < last_rand.length))
				try {
					last_rand[size] = Integer.parseInt(scan.next());
					size++;
				}
			catch(NumberFormatException e) { e.printStackTrace(); }
		}

		return size;
	}

	/**
	 * Writes values up to the first zero, each followed by ';'. For [12, 7, 0, 5] it stores
	 * "12;7;". If the first value is zero or the array is empty, nothing is written and the old
	 * list stays.
	 */
	public void putLastRand(int[] last_rand)
	{
		StringBuilder result = new StringBuilder();
		for (int rand : last_rand) {
			if (rand == 0)
				break;

			result.append(rand);
			result.append(';');	
		}
		
		if (result.length() > 0)
			putString(LAST_RAND_KEY, result.toString());
		
	}

	/**
	 * Returns the stored counter and saves it plus one; the first call returns 1.
	 */
	public int getNextRandNumber()
	{
		int count = getInt(LAST_DEAL_NUMBER_KEY, 1);
		putInt(LAST_DEAL_NUMBER_KEY, count + 1);
		return count;
	}

	public String getCustomizationData()
    {  return getString(CUSTOMIZATION_KEY, null);  }

    /**
     * A null value removes the key.
     */
    public void setCustomizationData(String data)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (data == null)
        	editor.remove(CUSTOMIZATION_KEY);
        else editor.putString(CUSTOMIZATION_KEY, data);
        editor.apply();
    }

	/**
	 * A stored "*n" selects built-in theme n for n of 0 or 1, and any other name opens a
	 * ThemeFile. A missing key, a number that fails to parse, or n out of range falls back to the
	 * default dark built-in theme.
	 */
	public ThemeData getThemeFile(Context context)
	{
		String filename = getString(THEME_FILE_KEY, null);
		ThemeData result = null;
		if (filename != null) {
			filename = filename.trim();
			// "*<n>" selects a builtin theme
			if (filename.charAt(0) == '*')
			{
				try {
					int n = Integer.parseInt(filename.substring(1));
					if ((n >= 0) && (n < 2))
						result = new BuildinTheme(context, n);
				} catch (NumberFormatException e) { e.printStackTrace(); }
			} else result = new ThemeFile(context, filename);
		}

		return (result == null) ? new BuildinTheme(context, BuildinTheme.DEFAULT_DARK_THEME) : result;
	}

	/**
	 * Stores the theme's getFilename() for getThemeFile to read back; null clears the key, so the
	 * default theme applies.
	 */
	public void setThemeFile(ThemeData theme_data)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		if (theme_data == null)
			editor.remove(THEME_FILE_KEY);
		else editor.putString(THEME_FILE_KEY, theme_data.getFilename());
		editor.apply();
	}

	public void setCurrentGameId(int game_id)
	{  putInt(CURRENT_GAME_ID_KEY, game_id);  }

	public void deleteCurrentGameId()
	{  remove(CURRENT_GAME_ID_KEY);  }

	/**
	 * -1 when no id is stored.
	 */
	public int getCurrentGameId()
	{  return getInt(CURRENT_GAME_ID_KEY, -1);  }

	public void setLastGameId(int game_id)
	{  putInt(LAST_GAME_ID_KEY, game_id);  }

	/**
	 * -1 when no id is stored.
	 */
	public int getLastGameId()
	{  return getInt(LAST_GAME_ID_KEY, -1);  }

	public void deleteLastGameId()
	{  remove(LAST_GAME_ID_KEY);  }

	public void setLastGameCounter(int counter)
	{  putInt(LAST_GAME_START_COUNTER, counter);  }

	/**
	 * 0 when no counter is stored.
	 */
	public int getLastGameCounter()
	{  return getInt(LAST_GAME_START_COUNTER, 0);  }
}
