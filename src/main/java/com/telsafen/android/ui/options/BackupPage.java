/*
 * Shows the backup options page: choosing a folder, automatic statistics backup, backing up now,
 * restoring from the backup file or from Downloads, and sharing the backup with another device.
 * Item taps arrive in onOptionKeyChanged keyed by the string constants, and most of them call
 * straight into the activity's Backup. Choosing a folder on Android M to P first needs storage
 * permission, asked for through an explanatory dialog. The outcome returns in onPermissionResult
 * under a request code, which refreshes the items and then resumes the matching action. The three
 * item fields hold the page state that is refreshed from the Backup and the stored last-backup
 * time.
 */
package com.telsafen.android.ui.options;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.telsafen.android.settings.Flag;
import com.telsafen.android.solitairelib.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.storage.Backup;
import com.telsafen.android.ui.ApiCompat;
import com.telsafen.android.ui.GameActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

class BackupPage extends OptionsListPage implements SelectFolderDialog.Listener {
	/**
	 * Each request code has its own case in onPermissionResult, so they must differ from one
	 * another and from Backup.DOWNLOADS_PERMISSION_REQUEST, or the switch there will not compile.
	 */
	private final static int FOLDER_PERMISSION_REQUEST = 4097;
	private final static int FLAG_PERMISSION_REQUEST = 4098;
	private final static int BACKUP_NOW_PERMISSION_REQUEST = 4099;
	private final static int RESTORE_PERMISSION_REQUEST = 4100;
	
	/**
	 * These keys come back as the key argument of onOptionKeyChanged and pick the action there.
	 */
	private final static String BACKUP_FOLDER_KEY = "BACKUP_FOLDER";
	private final static String BACKUP_NOW_KEY = "BACKUP_NOW";
	private final static String BACKUP_RESTORE_KEY = "RESTORE";
	private final static String BACKUP_RESTORE_FROM_DOWNLOADS_KEY = "RESTORE_FROM_DOWNLOADS";
	private final static String BACKUP_TRANSFER_KEY = "TRANSFER";
	
	/**
	 * Kept so the folder path, the last-backup text and the restore item's enabled state can be
	 * changed after the list is built.
	 */
	private OptionsItemCustom mBackupFolderItem, mBackupNowItem, mRestoreItem;
	
	BackupPage(GameActivity activity) {
		super(activity, R.string.backup_options_group, R.drawable.icon_backup);
	}

	@Override
	protected void createOptionsList() {
		addItem(mBackupFolderItem = new OptionsItemCustom(adapter, BACKUP_FOLDER_KEY, R.string.backup_folder));
		
		addItem(Flag.BACKUP_STATISTICS);
		
		addItem(mBackupNowItem = new OptionsItemCustom(adapter, BACKUP_NOW_KEY, R.string.backup_statistics_now));

		addItem(mRestoreItem = new OptionsItemCustom(adapter, BACKUP_RESTORE_KEY, R.string.restore_statistics));

		addItem(new OptionsItemCustom(adapter, BACKUP_RESTORE_FROM_DOWNLOADS_KEY, R.string.restore_from_downloads));

		addItem(new OptionsItemCustom(adapter, BACKUP_TRANSFER_KEY, R.string.backup_transfer, Utils.loadIcon(activity,R.drawable.icon_share, Color.WHITE)));
		
	      // Initial state: the current folder path is shown when one is set, and restore stays
	      // disabled while no backup exists.
	      Backup backup = activity.getBackup();
	        File folder = backup.getFolder();
	        if (folder != null)
	        	mBackupFolderItem.setSecondText(Utils.getPath(folder));
	        
	    if (!backup.isExists())
	    	mRestoreItem.setEnable(false);
	        
	    updateLastBackupTime();
	}

	@Override
	public void onOptionKeyChanged(String key, Object value) {
        Backup backup = activity.getBackup();

		// Only the custom item keys have cases here, so changes to the backup-statistics flag item
		// trigger no action on this page.
		switch (key) {
		case BACKUP_FOLDER_KEY -> selectBackupFolder();

		    case BACKUP_NOW_KEY -> {
				// The page is refreshed only when the backup succeeded: the time text is updated,
				// restore is enabled and the list is redrawn.
				if (backup.createNow()) {
					updateLastBackupTime();
					mRestoreItem.setEnable(true);
                    adapter.updateListView();
				}
			}
			case BACKUP_TRANSFER_KEY -> {
				// A fresh backup is written first, and the file is shared only if writing it
				// succeeded.
				if (backup.createNow())
					backupTransfer(backup);
			}
			case BACKUP_RESTORE_KEY -> backup.restore(backup.getBackupFile());
			
			case BACKUP_RESTORE_FROM_DOWNLOADS_KEY -> backup.restoreFromDownloads();
		}
	}

	private void backupTransfer(Backup backup) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.backup_options_group));
		intent.putExtra(Intent.EXTRA_TEXT, "Save the \"backup.250bak\" to \"Downloads\" folder. Then start a file manager on the new phone (I recommend \"Total commander\") -> select the \"backup.250bak\" file -> select \"Open with ...\" item in the file menu -> select the \"" + activity.getAppName() + "\" app");
				
		// getUriForFile throws IllegalArgumentException unless a FileProvider with the authority
		// packageName + ".provider" covers the backup file's location.
		final Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", backup.getBackupFile());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.backup_transfer)));
	}

	private void selectBackupFolder() {
		// From Android Q on, the folder cannot be chosen and the tap does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return;

		final Backup backup = activity.getBackup();
		// This unbraced if guards the whole permission block, so below M the method goes straight
		// to the folder dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		if (ApiCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			final int theme = activity.getUiTheme().isDarkTheme() ?  android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
            // Once a request has been made (the flag is set), a false rationale result means the
            // system will not show the prompt again. In that case the dialog sends the user to the
            // app's system settings page instead.
            if (activity.get(Flag.PERMISSION_REQUEST) && !ApiCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				CharSequence message = activity.getString(R.string.backup_folder_info) + "\n\n" + activity.getString(R.string.backup_permission_dont_ask);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.system_settings, (dialogInterface, i) -> {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));					
					
					activity.startActivity(intent);
				});
				
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.cancel_button,null);
			} else {
				builder.setMessage(R.string.backup_folder_info);
				// The flag is set before the request, so the next refusal can be told apart from a
				// first-time ask. The result returns under FOLDER_PERMISSION_REQUEST.
				builder.setPositiveButton(R.string.ok_button, (dialog, arg1) -> {
					activity.settings.set(Flag.PERMISSION_REQUEST, true);
					backup.requestPermission(FOLDER_PERMISSION_REQUEST);
				});
			}
			builder.show();
		    // The dialog finishes the work later through onPermissionResult, so the folder dialog
		    // must not open now.
		    return;
		}

		// Browsing starts at the current backup folder, or at the external storage root when no
		// folder is set.
		File root = backup.getFolder();
		if (root == null)
			root = Environment.getExternalStorageDirectory();
		if (root != null)
			SelectFolderDialog.show(activity, this, root);
	}
	
	private void updateLastBackupTime() {
		long time = activity.settings.getLastBackupTime();
		// A stored time of 0 means none was recorded, so the backup file's modification time is
		// used if the file exists.
		if (time == 0) {
			final File file = activity.getBackup().getBackupFile();
			if ((file != null) && file.exists())
				time = file.lastModified();
		}
		
		String str = null;
		// Example: with no stored time and no backup file, time stays 0, str stays null, and both
		// items lose their second line.
		if (time > 0) {
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(time);
			str = activity.getString(R.string.last_backup) + " " + DateFormat.getDateTimeInstance().format(date.getTime());
		}
		mBackupNowItem.setSecondText(str);
		mRestoreItem.setSecondText(str);
	}
	

	@Override
	public void onFolderSelected(File folder) {
		// A null folder, as from a cancelled dialog, leaves the current folder and text unchanged.
		if (folder != null) {
			activity.getBackup().setFolder(folder);
			mBackupFolderItem.setSecondText(Utils.getPath(folder));
            adapter.updateListView();
        }
	}

	@Override
	public void onPermissionResult(int requestCode, String permission, boolean isGranted) {
		// A refused permission changes nothing and resumes no action.
		if (!isGranted)
			return;

		// The page is refreshed the same way as in createOptionsList, since access to the folder
		// may have changed what can be read.
		Backup backup = activity.getBackup();
		File folder = backup.getFolder();
		if (folder != null)
			mBackupFolderItem.setSecondText(Utils.getPath(folder));

		if (!backup.isExists())
			mRestoreItem.setEnable(false);

		updateLastBackupTime();
		adapter.updateListView();
		
		switch (requestCode) {
		// Resumes folder selection, starting at the current folder or the external storage root.
		case FOLDER_PERMISSION_REQUEST:
			if (folder == null)
				folder = Environment.getExternalStorageDirectory();
			if (folder != null)
				SelectFolderDialog.show(activity, this, folder);
			break;

		case BACKUP_NOW_PERMISSION_REQUEST:
			// Same success-only refresh as the backup-now tap.
			if (backup.createNow()) {
				updateLastBackupTime();
				mRestoreItem.setEnable(true);
                adapter.updateListView();
			}
			break;

		case RESTORE_PERMISSION_REQUEST:
			// The restore runs only if a backup file exists now that it can be read.
			if (backup.isExists())
				backup.restore(backup.getBackupFile());
			break;

		case FLAG_PERMISSION_REQUEST:
			// The automatic-backup flag is switched on only after the permission it needs has been
			// granted.
			activity.settings.set(Flag.BACKUP_STATISTICS, true);
            adapter.updateListView();
            break;

		// restore from the Downloads folder
		case Backup.DOWNLOADS_PERMISSION_REQUEST:
			backup.restoreFromDownloads();
			break;
		}
	}
}
