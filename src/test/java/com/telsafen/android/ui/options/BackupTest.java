/*
 * Robolectric tests of backing up and restoring: the rows of the options Backup page, the stream
 * that Backup writes and reads, the scheduled backup after a win, the older solitaires Storage and
 * Backup classes working on a legacy games.db, and choosing a backup folder below Android 10.
 * MainActivity is driven through OptionsTest's start, tapRow, choose and idle helpers, so queued
 * main-looper work has run before each assertion. Storage is filled directly, a backup is taken,
 * the data is cleared, and a restore must bring back the values that were stored.
 */
package com.telsafen.android.ui.options;

import static com.telsafen.android.ui.options.OptionsTest.choose;
import static com.telsafen.android.ui.options.OptionsTest.idle;
import static com.telsafen.android.ui.options.OptionsTest.start;
import static com.telsafen.android.ui.options.OptionsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.telsafen.android.settings.Flag;
import com.telsafen.android.solitaires.GamePlay;
import com.telsafen.android.storage.Backup;
import com.telsafen.android.storage.Storage;
import com.telsafen.android.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Expected values as well as stored ones; comparing them with freshly loaded copies through
     * assertEquals needs Statistics and StateV2 to compare by value.
     */
    private static final Storage.Statistics PLAYED = new Storage.Statistics(3, 1, 95, 2, 2, 300, 3);
    private static final Storage.StateV2 SAVED = new Storage.StateV2("A0:ab,P:cd,$:", 4, 61000);

    /** FileProvider keeps the folders of the first test that shared a file; each test has others. */
    @Before
    @After
    public void forgetSharedFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void backUpNowRestoreAndTransferThroughTheBackupPage() throws IOException {
        MainActivity activity = start();
        Storage storage = activity.getStorage();
        storage.storeStatistics(256, PLAYED);
        storage.storeStateV2(2320, -1, SAVED);
        activity.showOptionsPage();
        tapRow(activity, "Backup");

        // The file is absent before the first tap, so its existence afterwards comes from "Back up
        // now" alone.
        File file = activity.getBackup().getBackupFile();
        assertFalse(file.exists());
        tapRow(activity, "Back up now");
        assertTrue(file.exists());

        // Both records are removed so that only the restore can make the next two assertions pass.
        storage.clearStatistics(256);
        storage.deleteStateV2(2320, -1);
        tapRow(activity, "Restore the backup");
        assertEquals(PLAYED, storage.getStatistics(256));
        assertEquals(SAVED, storage.loadStateV2(2320, -1));

        // The share goes out as a chooser that wraps an ACTION_SEND, whose stream is a content URI
        // under the FileProvider authority "<package>.provider" and ends in the backup file's
        // name.
        tapRow(activity, "Transfer to another phone");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/backup.250bak"));

        // the file brought to another phone's Downloads
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public Downloads folder is not present in the test environment until it is created,
        // and Files.copy would fail without it.
        downloads.mkdirs();
        Files.copy(file.toPath(), new File(downloads, "backup.250bak").toPath());
        // Only statistics are cleared, so the restore from Downloads is the only thing that can
        // refill them.
        storage.clearStatistics(256);
        tapRow(activity, "Restore from Downloads");
        assertEquals(PLAYED, storage.getStatistics(256));
    }

    @Test
    public void aBackupHoldsStatisticsAndSavedGamesAndOnlyAWholeOneIsRestored() throws Exception {
        MainActivity activity = start();
        Storage storage = activity.getStorage();
        Backup backup = activity.getBackup();
        storage.storeStatistics(513, PLAYED);
        storage.storeStateV2(513, 4, SAVED);
        storage.setCurrentPuzzle(513, 4);
        // The backup is written to memory, so the corrupted variants below can be built from the
        // same bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        backup.write(out);
        byte[] data = out.toByteArray();

        storage.clearStatistics(513);
        storage.deleteStateV2(513, 4);
        storage.setCurrentPuzzle(513, -1);
        // a cut file and a file of another kind change nothing
        assertThrows(EOFException.class, () -> backup.read(new ByteArrayInputStream(Arrays.copyOf(data, data.length - 3))));
        // Changing the sixth byte still leaves a complete stream, and read rejects it by returning
        // false instead of throwing; the asserts after it show that neither this attempt nor the
        // cut stream restored anything.
        byte[] other = data.clone();
        other[5] = 2;
        assertFalse(backup.read(new ByteArrayInputStream(other)));
        assertEquals(0, storage.getStatistics(513).getTotal());
        assertNull(storage.loadStateV2(513, 4));

        // A whole stream restores statistics, the saved state and the current puzzle together.
        assertTrue(backup.read(new ByteArrayInputStream(data)));
        assertEquals(PLAYED, storage.getStatistics(513));
        assertEquals(SAVED, storage.loadStateV2(513, 4));
        assertEquals(4, storage.getCurrentPuzzle(513));

        // a win backs up only with the flag on and when the last backup is a day old
        File file = backup.getBackupFile();
        // With the flag off, no backup may be made, whatever the time of the last one.
        activity.getSettings().set(Flag.BACKUP_STATISTICS, false);
        backup.backupBySchedule();
        activity.getSettings().set(Flag.BACKUP_STATISTICS, true);
        // One hour ago (3600000 ms) is less than a day, so even with the flag on this call must
        // not back up.
        activity.getSettings().setLastBackupTime(System.currentTimeMillis() - 3600000L);
        backup.backupBySchedule();
        // The sleep gives any work started by the two calls time to finish, so the file check
        // cannot pass just by running too early.
        Thread.sleep(300);
        assertFalse(file.exists());
        // 86400001 ms is one millisecond past 24 hours (86400000 ms), so the last backup now
        // counts as more than a day old.
        long dayAgo = System.currentTimeMillis() - 86400001L;
        activity.getSettings().setLastBackupTime(dayAgo);
        GamePlay play = activity.games.getGameById(256).createGamePlay(activity, -1);
        play.mStatistics.setGameStartedFlag();
        play.mStatistics.win(play, 100);
        // Polls at most 50 times 100 ms, which is 5 s, until the last backup time moves away from
        // dayAgo; that change shows that the win triggered the backup.
        for (int i = 0; i < 50 && activity.getSettings().getLastBackupTime() == dayAgo; i++)
            Thread.sleep(100);
        assertTrue(file.exists());
    }

    /** The older screens' database: a version 3 table is carried over; a failed backup or restore says so. */
    @Test
    public void theOlderStatisticsOutliveAnUpgradeAndAFailedBackupOrRestore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A version 3 table with one row is built by hand and the database version is set to 3, so
        // the older Storage opens it as an existing database.
        SQLiteDatabase db = context.openOrCreateDatabase("games.db", 0, null);
        db.execSQL("CREATE TABLE games_v3 (id INTEGER PRIMARY KEY, game_id INTEGER, wins INTEGER, losses INTEGER, best_time INTEGER,"
                + " series INTEGER, best_series INTEGER, is_stored INTEGER, stored_version INTEGER, stored TEXT)");
        db.execSQL("INSERT INTO games_v3 VALUES (1, 256, 3, 1, 95, 2, 2, 1, 3, 'A0:ab')");
        db.setVersion(3);
        db.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.telsafen.android.solitaires.Storage.backupSave(context, out);
        byte[] data = out.toByteArray();
        // The exact length pins the format of a save that holds one row.
        assertEquals(37, data.length);
        // A stream that fails every write must surface as an IOException from backupSave.
        assertThrows(IOException.class, () -> com.telsafen.android.solitaires.Storage.backupSave(context, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("no space"); }
        }));

        // External storage must report mounted before the older Backup class can resolve its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = com.telsafen.android.solitaires.Backup.getBackupFile();
        out.reset();
        // A file made of a six-byte header and a save cut short by two bytes must make restore
        // return false.
        out.write(new byte[] {'s', 't', 'a', 't', 's', 2});
        out.write(data, 0, data.length - 2);
        Files.write(file.toPath(), out.toByteArray());
        assertFalse(com.telsafen.android.solitaires.Backup.restore(context));
        out.reset();
        // Saving again and comparing with the first save shows that the failed restore left the
        // database unchanged.
        com.telsafen.android.solitaires.Storage.backupSave(context, out);
        assertTrue(Arrays.equals(data, out.toByteArray()));
    }

    @Test
    public void belowAndroid10TheFolderIsChosenAfterThePermissionIsGranted() {
        // SDK_INT is forced to P so the permission path is taken; the finally block sets it back
        // so that later tests run with the newer level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MainActivity activity = start();
            File root = new File(activity.getFilesDir(), "phone");
            new File(root, "Saves").mkdirs();
            // The folder picker starts at this fake root, so its Saves subfolder is offered as a
            // choice.
            activity.getBackup().setFolder(root);
            activity.showOptionsPage();
            tapRow(activity, "Backup");
            tapRow(activity, "Backup folder");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The positive button of the explanation dialog leads to the permission request and
            // sets the PERMISSION_REQUEST flag.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.getSettings().get(Flag.PERMISSION_REQUEST));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(4097, request.requestCode);

            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant is made in the shadow application, and then the result callback is called
            // directly with the same request code.
            activity.onRequestPermissionsResult(4097, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            idle();
            choose("Saves/");
            choose("Choose this folder");
            // After the folder is chosen, the backup file is expected inside Saves under the usual
            // file name.
            assertEquals(new File(new File(root, "Saves"), "backup.250bak"), activity.getBackup().getBackupFile());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
