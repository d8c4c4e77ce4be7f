/*
 * Keeps one editable theme in a file and links the ThemeData calls to ThemeLoader: store writes
 * every Theme value into the file, and load reads the file into Theme. Both report an IOException
 * as false.
 */
package com.telsafen.android.theme;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A theme the user edits, kept in a file; the name is the file name without ".theme".
 */
public class ThemeFile extends ThemeLoader implements ThemeData {
	private final File mFile;

	/** A relative name is taken from the app's files folder. */
	public ThemeFile(Context context, String filename) {
		File file = new File(filename);
		// getFilename then returns this full path.
		mFile = file.isAbsolute() ? file : new File(context.getFilesDir(), filename);
	}

	@Override
	public String getName() {
		String name = mFile.getName();
		// Drops the six characters of ".theme": "dark.theme" gives "dark".
		return name.endsWith(".theme") ? name.substring(0, name.length() - 6) : name;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public String getFilename() {
		return mFile.getPath();
	}

	@Override
	public boolean store() {
		try {
			mFile.getParentFile().mkdirs();
			OutputStream stream = new FileOutputStream(mFile);
			try {
				store(stream);
			} finally {
				// Closes the stream even when writing throws; the exception still reaches the
				// catch below and gives false.
				stream.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean load() {
		try {
			InputStream stream = new FileInputStream(mFile);
			try {
				// ThemeLoader resets Theme to defaults before it reads, so a file that cannot be
				// opened leaves Theme unchanged.
				return load(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void delete() {
		mFile.delete();
	}
}
