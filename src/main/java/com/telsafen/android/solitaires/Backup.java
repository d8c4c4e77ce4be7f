/*
 * Saves the program's statistics to a file in the home folder and reads them back. A save can run
 * on a background thread or as a direct call. The file starts with a fixed tag plus one version
 * byte, then the data from Storage.backupSave. restore checks the tag, accepts versions 1 up to
 * the current one and passes the rest of the stream to Storage.backupRestore. A scheduled backup
 * starts once a day has passed since the last backup time kept in Settings, which create updates
 * only after the new file is in place.
 */
package com.telsafen.android.solitaires;

import android.content.Context;

import com.telsafen.android.ui.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Backup implements Runnable
{
	private static String BACKUP_FILE = "statistics.backup";
	private static byte VERSION = 2;
	/**
	 * The last byte is the format version, which restore reads back as the version of the data
	 * that follows.
	 */
	private static byte[] BACKUP_HEADER = {'s', 't', 'a', 't', 's', VERSION};

	private final GameActivity mActivity;
	
	private Backup(GameActivity activity)
	{  mActivity = activity;  }

	@Override
	public void run()
	{ create(mActivity); }

	/**
	 * The caller does not wait, and the boolean result of create is dropped.
	 */
	public static void start(GameActivity activity)
	{ new Thread(new Backup(activity), "Backup").start(); }

	/**
	 * Returns null when the home folder is null or looking it up throws IOException.
	 */
	public static File getBackupFile()
	{
		File file = null;

		try {
			File home_folder = Utils.getHomeFolder();
			if (home_folder != null)
				file = new File(home_folder, BACKUP_FILE);
		} catch (IOException e) { e.printStackTrace(); }

		return file;
	}

	public static boolean isBackupExists(Context context)
	{
		File backup_file = getBackupFile();
		return (backup_file != null) && backup_file.exists();
	}

	public static void backupBySchedule(GameActivity activity)
	{
		Settings settings = activity.mSettings;
		if (settings.isBackupEnabled()) {
			// one day in milliseconds
			long schedule_time = settings.getLastBackupTime() + 86400000L;
			// With a last backup at T ms, a new one starts at T + 86400000 or later; with no
			// recorded time (0) it starts at once.
			if (System.currentTimeMillis() >= schedule_time)
				start(activity);
		}
	}

	public static boolean create(GameActivity activity)
	{
		boolean is_ok = false;
		try {
			File file = getBackupFile();
			if (file == null)
				return false;

			// Written beside the old backup, which is replaced only by a whole new one.
			File temp = new File(file.getPath() + ".new");
			temp.createNewFile();
			FileOutputStream output = new FileOutputStream(temp);
			try {
				output.write(BACKUP_HEADER);
				Storage.backupSave(activity, output);
			} finally { output.close(); }

			// If the rename fails after this delete, false is returned and the new data stays in
			// the ".new" file.
			if (file.exists())
				file.delete();
			if (!temp.renameTo(file))
				return false;

			// The time is recorded only after the header and data were written, the stream
			// closed without an IOException and the file put in place.
			activity.mSettings.setLastBackupTime(System.currentTimeMillis());
			is_ok = true;
		} catch (IOException e) { e.printStackTrace(); }

		return is_ok;
	}

	public static boolean restore(Context context)
	{
		boolean is_ok = false;
		try {
			File file = getBackupFile();
			if (file != null && file.exists()) {
				FileInputStream input = new FileInputStream(file);
				try {
					byte[] header = new byte[BACKUP_HEADER.length];
					input.read(header);

					// The last header byte is left out of this loop because it holds the version.
					for (int i = 0; i < BACKUP_HEADER.length - 1; i++)
						if (header[i] != BACKUP_HEADER[i])
							return false;

					byte version = header[BACKUP_HEADER.length - 1];
					// Version 0, a negative byte, or anything above VERSION (2) gives false.
					if (version < 1 || version > VERSION)
						return false;

					is_ok = Storage.backupRestore(context, input, version);
				} finally { input.close(); }
			}
		} catch (IOException e) { e.printStackTrace(); }

		return is_ok;
	}
}
