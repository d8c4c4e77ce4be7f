/*
 * Builds the gallery's list of image folders on a background thread. run first reads image paths
 * from the MediaStore, internal storage before external. It then walks the external storage tree
 * breadth-first and adds the PNG and JPEG files it finds on disk. Both passes go through
 * getGalleryFolder, so each directory gets a single GalleryFolder in mAllFolders, and folders
 * holding at least one non-PNG image are also kept in mMainFolders. Changes to the shared lists
 * happen under mScanSync. The listener receives the index of each updated folder within the list
 * that setShowAll selected.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class GalleryFolderVector implements Runnable, Iterable<GalleryFolder> {

    /**
     * Each extension is stored as upper/lower pairs per letter, so the filter can test one
     * character against both cases; half the array length is the extension length.
     */
    private static final char[][] EXTS = {{'P', 'p', 'N', 'n', 'G', 'g'},
            {'J', 'j', 'P', 'p', 'G', 'g'},
            {'J', 'j', 'P', 'p', 'E', 'e', 'G', 'g'}};

    private final Context mContext;
    private final Vector<GalleryFolder> mMainFolders = new Vector<>();
    private final Vector<GalleryFolder> mAllFolders = new Vector<>();
    /**
     * Public lock that guards the folder lists during both scan passes; callers can hold it to
     * read a consistent state.
     */
    public final Object mScanSync = new Object();

    private boolean mShowAll;
    /**
     * Points at either mAllFolders or mMainFolders; getCount, get and iterator read through it.
     */
    private Vector<GalleryFolder> mCurrentFolders;

    private Thread mThread;
    private int mThumbWidth;
    private int mThumbHeight;

    private GalleryFolder.LoadCompleteListener mListener;

    public GalleryFolderVector(Context context, boolean showAll) {
        mContext = context;
        mShowAll = showAll;
        mCurrentFolders = showAll ? mAllFolders : mMainFolders;
    }

    /**
     * Also updates every folder, so each one's visible image count switches between main-only and
     * all images.
     */
    public void setShowAll(boolean showAll) {
        mShowAll = showAll;
        mCurrentFolders = showAll ? mAllFolders : mMainFolders;
        for (GalleryFolder folder : mAllFolders)
            folder.setShowAll(showAll);
    }

    /**
     * Stores the thumbnail size and listener for run to use, then starts a new scan thread on each
     * call.
     */
    public void startScan(int thumbWidth, int thumbHeight, GalleryFolder.LoadCompleteListener listener) {
        mThumbWidth = thumbWidth;
        mThumbHeight = thumbHeight;
        mListener = listener;
        mThread = new Thread(this, "Gallery scan thread");
        mThread.start();
    }

    /**
     * Linear search by File equality. A new folder takes the current show-all flag and is appended
     * to mAllFolders only.
     */
    private GalleryFolder getGalleryFolder(File dir) {
        for (GalleryFolder folder : mAllFolders)
            if (folder.getFolder().equals(dir))
                return folder;

        GalleryFolder folder = new GalleryFolder(mContext, dir);
        folder.setShowAll(mShowAll);
        mAllFolders.add(folder);
        return folder;
    }

    public void scanGallery(boolean internalStorage) {
        try {
            Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(),
                    internalStorage ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                        // absent; that ends this pass, and the cursor is still closed below.
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                        do {
                            long imageId = cursor.getLong(idColumn);
                            String path = cursor.getString(pathColumn);
                            // Rows with a negative ID or no path are skipped.
                            if ((imageId >= 0) && (path != null)) {
                                File file = new File(path);

                                GalleryFolder folder = getGalleryFolder(file.getParentFile());
                                folder.addImage(mContext, file, imageId, internalStorage);

                                // A folder joins mMainFolders once, on its first main image, and
                                // gets its cover at that point. In show-all mode, folders without
                                // main images request a cover on every row, but an image that
                                // already has a thumbnail is not loaded again.
                                if (folder.getMainCount() > 0) {
                                    if (!mMainFolders.contains(folder)) {
                                        mMainFolders.add(folder);
                                        folder.createThumbnail(mContext, mThumbWidth, mThumbHeight);
                                    }
                                } else if (mShowAll)
                                    folder.createThumbnail(mContext, mThumbWidth, mThumbHeight);
                            }
                        } while (cursor.moveToNext());
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        synchronized (mScanSync) {
            scanGallery(true);
            scanGallery(false);
        }

        // Index 0 signals that the MediaStore pass has finished before the slower disk walk
        // starts.
        if (mListener != null)
            mListener.onLoadComplete(0);

        try {
            Vector<File> folders = new Vector<>();
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null)
                folders.add(dir);
            else {
                // Used only when the platform returns no external storage directory.
                dir = new File("/emmc");
                if (dir.exists() && dir.isDirectory())
                    folders.add(dir);
            }

            DirFilter dirFilter = new DirFilter();
            ImageFileFilter fileFilter = new ImageFileFilter();

            // Removing from the front and appending subdirectories at the back visits the tree
            // level by level. DirFilter skips any directory whose name contains THUMB in any case.
            while (folders.size() > 0) {
                dir = folders.remove(0);
                File[] dirs = dir.listFiles(dirFilter);
                if (dirs != null)
                    Collections.addAll(folders, dirs);

                File[] files = dir.listFiles(fileFilter);
                if ((files != null) && (files.length > 0)) {
                    // Only directories with matching files take the lock, so listing and filtering
                    // do not block readers.
                    synchronized (mScanSync) {
                        GalleryFolder folder = getGalleryFolder(dir);
                        folder.addImages(mContext, files);
                        if (folder.getMainCount() > 0) {
                            if (!mMainFolders.contains(folder))
                                mMainFolders.add(folder);
                            // Unlike the MediaStore pass, this requests the cover on every update,
                            // because addImages re-sorts the folder and index 0 may now be a
                            // different image.
                            folder.createThumbnail(mContext, mThumbWidth, mThumbHeight);
                        } else if (mShowAll)
                            folder.createThumbnail(mContext, mThumbWidth, mThumbHeight);

                        // In main-only mode, folders without main images are not reported because
                        // they are not in the visible list.
                        if (mListener != null) {
                            if (mShowAll)
                                mListener.onLoadComplete(mAllFolders.indexOf(folder));
                            else if (folder.getMainCount() > 0)
                                mListener.onLoadComplete(mMainFolders.indexOf(folder));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            // Running out of memory ends the walk; folders found so far stay in the lists.
            System.gc();
        }
        // Cleared on every exit from run, whether it ends normally or after a caught error.
        mThread = null;
    }

    public int getCount() {
        return mCurrentFolders.size();
    }

    public GalleryFolder get(int index) {
        return mCurrentFolders.get(index);
    }

    @Override
    public Iterator<GalleryFolder> iterator() {
        return mCurrentFolders.iterator();
    }

    private static class DirFilter implements FileFilter {
        private Locale locale = Locale.getDefault();

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory()
                    && !pathname.getName().toUpperCase(locale).contains("THUMB");
        }
    }

    private static class ImageFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            if (pathname.isFile()) {
                String filename = pathname.getName();
                int dot_index = filename.lastIndexOf('.');
                // dot_index > 0 rejects names with no dot and names such as ".png" whose only dot
                // is the first character.
                if (dot_index > 0) {
                    int start = dot_index + 1;
                    int length = filename.length() - start;

                    for (char[] ext : EXTS) {
                        // Example: "a.JpG" gives start 2 and length 3. PNG also has length 3 but
                        // fails at 'J'. JPG matches 'J', 'p' and 'G' pairwise and returns true.
                        // JPEG is skipped because 8 / 2 is 4.
                        if (ext.length / 2 == length) {
                            int j = 0;
                            for (int i = 0; i < length; i++) {
                                char symbol = filename.charAt(start + i);
                                if ((symbol != ext[j]) && (symbol != ext[j + 1]))
                                    break;
                                j += 2;
                                // Reached only after every character has matched one case of its
                                // letter.
                                if (i == (length - 1))
                                    return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }
}
