/*
 * Lists fonts for the card values in a spinner: five built-in typefaces, then the .ttf files found
 * in /system/fonts. It also stores the chosen font in Settings. Ids 0 to 4 are the system fonts,
 * and higher ids index the TTF list in directory-listing order. A TTF choice is saved as the
 * marker id SYSTEM_FONTS.length plus its absolute path, and the constructor restores it by
 * matching that path while scanning. Spinner positions are the same ids, so getItem, getView and
 * setCurrentId all agree.
 */
package com.telsafen.android.cards;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Settings;
import com.telsafen.android.ui.MainActivity;

import java.io.File;
import java.util.Vector;

public class ValueFontManager implements SpinnerAdapter {
	private static final String VALUE_FONT_KEY = "VALUE_FONT";
	private static final String VALUE_FONT_PATH_KEY = "VALUE_FONT_PATH";

	private static final Typeface [] SYSTEM_FONTS = new Typeface[] {
			Typeface.DEFAULT, 
			Typeface.DEFAULT_BOLD,
			Typeface.MONOSPACE,
			Typeface.SANS_SERIF,
			Typeface.SERIF }; 

	private static final String [] SYSTEM_FONT_NAMES = {
		"Default",
		"Bold",
		"Monospace",
		"Sans serif",
		"Serif" };
	
	/**
	 * Loading can throw, and the constructor then skips the file; the name drops its last four
	 * characters, the ".ttf" checked before.
	 */
	private static class TtfFont {
		final Typeface mFont; 
		final String mPath;
		final String mName;
		
		TtfFont(File path) {
			mFont = Typeface.createFromFile(path);
			mPath = path.getAbsolutePath();
			String name = path.getName();
			mName = name.substring(0, name.length() - 4); 
		}
	}
	
	/**
	 * Position here plus SYSTEM_FONTS.length is the font's id; this depends on listing order,
	 * which is why the path is saved rather than the id.
	 */
	private final Vector<TtfFont> mTtfFonts = new Vector<TtfFont>();  
	
	private final Vector<DataSetObserver> mDataSetObserver = new Vector<DataSetObserver>();
	
	private final MainActivity mActivity;	
	private Typeface mCurrent;
	private int mCurrentId;
	
	public ValueFontManager(MainActivity activity) {
		mActivity = activity;
		String current_path = null;
		
		// An id outside the system range (setCurrentId stores SYSTEM_FONTS.length) means a TTF;
		// the default font remains if its path isn't found.
		int id = mActivity.mSettings.getInt(VALUE_FONT_KEY, 0);
		if (id >= 0 && id < SYSTEM_FONTS.length) {
			mCurrent = SYSTEM_FONTS[id];
			mCurrentId = id;			
		} else {
			mCurrent = SYSTEM_FONTS[0];
			mCurrentId = 0;
			current_path = mActivity.mSettings.getString(VALUE_FONT_PATH_KEY);
		}

		File font_dir = new File("/system/fonts"); 
		File [] fonts = font_dir.listFiles();	
		
		if (fonts != null) for (File file : fonts) {
			String name = file.getName();
			// Names shorter than four characters can't end in ".ttf".
			if (file.isDirectory() || name.length() < 4)
				continue;
			if (name.substring(name.length() - 4).equalsIgnoreCase(".ttf")) {
				try {
					TtfFont font = new TtfFont(file);
					if (current_path != null && current_path.equals(font.mPath)) {
						mCurrent = font.mFont;
						// Taken before adding, so the third TTF found gets id 5 + 2 = 7.
						mCurrentId = SYSTEM_FONTS.length + mTtfFonts.size();
					}
					mTtfFonts.add(font);					
				} catch(Exception e) {					
				}
			}
		}
	}

	/**
	 * Counts only the system fonts, not the TTFs; getCount includes both.
	 */
	public int getFontCount() {
		return SYSTEM_FONTS.length;
	}

	private Typeface getFontById(int id) {
		if (id >= 0 && id < SYSTEM_FONTS.length) 
			return SYSTEM_FONTS[id]; 
		
		id -= SYSTEM_FONTS.length;

		if (id >= 0 && id < mTtfFonts.size()) 			
			return mTtfFonts.get(id).mFont;
		 
		// Unknown ids fall back to the default typeface, just as getNameById falls back to "".
		return Typeface.DEFAULT; 
	}
	
	private String getNameById(int id) {
		if (id >= 0 && id < SYSTEM_FONTS.length) 
			return SYSTEM_FONT_NAMES[id]; 

		id -= SYSTEM_FONTS.length;
		
		if (id >= 0 && id < mTtfFonts.size()) 
			return mTtfFonts.get(id).mName;
		
		return "";
	}
	
	public Typeface getCurrent() {
		return mCurrent;
	}
	
	public int getCurrentId() {
		return mCurrentId;
	}
	
	/**
	 * Negative ids and ids past the TTF list are ignored, leaving the current font unchanged.
	 */
	public void setCurrentId(final int id) {
		if (id < 0)
			return;
		
		Settings settings = mActivity.mSettings;		
		if (id < SYSTEM_FONTS.length) {
			mCurrent = SYSTEM_FONTS[id];
			mCurrentId = id;
			settings.putInt(VALUE_FONT_KEY, id);
			// Clears the stored path so that only the system id remains saved.
			settings.remove(VALUE_FONT_PATH_KEY);
			return;
		}
			
		int i = id - SYSTEM_FONTS.length;		
		if (i < mTtfFonts.size()) {
			TtfFont font = mTtfFonts.get(i);
			mCurrent = font.mFont;
			mCurrentId = id;
			// Saves the marker id, not the real one, so a different listing order next time still
			// finds the font by path.
			settings.putInt(VALUE_FONT_KEY, SYSTEM_FONTS.length);
			settings.putString(VALUE_FONT_PATH_KEY, font.mPath);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Never empty, because the five system fonts are always listed.
		return false;
	}

	@Override
	public int getCount() {
		return SYSTEM_FONTS.length + mTtfFonts.size();
	}

	@Override
	public Object getItem(int position) {
		return getFontById(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) 
			view = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.spinner_text, null);
		else
			view = (TextView)convertView;
		
		view.setText(getNameById(position)); 
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) 
			view = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.dropdown_text, null);
		else 
			view = (TextView)convertView;		

		view.setText(getNameById(position));
		// Each drop-down entry is shown in its own typeface, while the closed spinner view keeps
		// the layout's font.
		view.setTypeface(getFontById(position));
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObserver.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObserver.remove(observer);
	}
}
