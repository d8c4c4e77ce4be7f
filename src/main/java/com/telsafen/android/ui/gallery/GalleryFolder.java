/*
 * Groups the images of one directory and hands out their thumbnails by index. Images arrive
 * through addImage from a media query or through addImages from a directory listing. Each non-PNG
 * image raises mMainCount, and getImageCount returns that count unless show-all is set, so callers
 * see only the leading part of the list. Thumbnail 0 serves as the folder cover.
 * createAllThumbnails fills in the rest on a background ThumbnailLoader, which walks mImages,
 * reports each index to a listener and clears mLoader when it is done.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class GalleryFolder implements Comparable<GalleryFolder> {
    private final File mFolder;
    /**
     * Kept in insertion order by addImage and re-sorted by addImages, so that main images come
     * first and then sort by path.
     */
    private final Vector<GalleryImage> mImages = new Vector<>();
    /**
     * Number of images whose isMainImage is true. With show-all off this is the visible size,
     * which lines up with the first entries only after sorting.
     */
    private int mMainCount;
    private boolean mShowAll;
    /**
     * Non-null only while a loader thread runs; the loader sets it back to null when it finishes
     * or is stopped.
     */
    private ThumbnailLoader mLoader;

    public GalleryFolder(Context context, File dir) {
        mFolder = dir;
    }

    public interface LoadCompleteListener {
        /**
         * @param index            - номер загруженного изображения
         */
        void onLoadComplete(int index);
    }

    @Override
    public int compareTo(@NonNull GalleryFolder another) {
        // Folders order by directory name only, so two directories with the same name in different
        // parents compare equal.
        return mFolder.getName().compareTo(another.mFolder.getName());
    }

    public void addImage(Context context, File file, long imageId, boolean internal_storage) {
        GalleryImage image = new GalleryImage(context, imageId, internal_storage, file.getAbsolutePath());

        mImages.add(image);
        if (image.isMainImage())
            mMainCount++;
    }

    /**
     * Skips files whose absolute path is already present, so a listing after the media query adds
     * only new files. For example, if the folder holds a.jpg and the listing returns a.jpg and
     * b.png, only b.png is added and mMainCount stays unchanged.
     */
    public void addImages(Context context, File[] files) {
        Vector<GalleryImage> add = new Vector<>();
        for (File file : files) {
            String path = file.getAbsolutePath();

            boolean exists = false;
            for (GalleryImage image : mImages)
                if (image.getFilePath().equals(path)) {
                    exists = true;
                    break;
                }

            if (!exists)
                add.add(new GalleryImage(context, file));
        }

        // New images are appended after the whole listing has been checked, so the duplicate test
        // above compares only against images that existed before this call.
        for (GalleryImage image : add) {
            mImages.add(image);
            if (image.isMainImage())
                mMainCount++;
        }

        Collections.sort(mImages);
    }

    public int getMainCount() {
        return mMainCount;
    }

    public void setShowAll(boolean showAll) {
        mShowAll = showAll;
    }

    public void createThumbnail(Context context, int width, int height) {
        // Uses the first image as the cover; after sorting, this is a main image whenever the
        // folder has one. Passing null data makes the image allocate its own decode options.
        mImages.get(0).createThumbnail(context, width, height, null);
    }

    public void createAllThumbnails(Context context, int width, int height, LoadCompleteListener listener) {
        // A call made while a loader is running does nothing, and no thread starts when every
        // image already has a thumbnail.
        if (mLoader == null) {
            for (GalleryImage image : mImages)
                if (image.getThumbnail() == null) {
                    mLoader = new ThumbnailLoader(context, width, height, listener) ;
                    mLoader.start();
                    break;
                }
        }
    }

    public void stopLoader() {
        if (mLoader != null) {
            // terminate blocks until the worker thread has exited.
            mLoader.terminate();
        }

    }

    /**
     * Stops the loader first so it cannot create bitmaps while they are being recycled. With all
     * set to false, the cover at index 0 is kept.
     */
    public void recycleThumbnails(boolean all) {
        if (mLoader != null) {
            mLoader.terminate();
        }
        int count = mImages.size();
        for (int i = (all) ? 0 : 1; i < count; i++) {
            mImages.get(i).recycle();
        }
    }

    public Bitmap getThumbnail() {
        return mImages.get(0).getThumbnail();
    }

    public int getImageCount() {
        return mShowAll ? mImages.size() : mMainCount;
    }

    public Bitmap getImageThumbnail(int index) {
        try {
            // Vector.get throws ArrayIndexOutOfBoundsException for a bad index, so an out-of-range
            // request yields null.
            return mImages.get(index).getThumbnail();
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    public String getImagePath(int index) {
        try {
            return mImages.get(index).getFilePath();
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    public String getName() {
        return mFolder.getName();
    }

    public File getFolder() {
        return mFolder;
    }

    private class ThumbnailLoader implements Runnable {
        private final Context mContext;
        private final int mWidth;
        private final int mHeight;
        private final LoadCompleteListener mListener;
        private Thread mThread;

        ThumbnailLoader(Context context, int width, int height, LoadCompleteListener listener) {
            mContext = context;
            mWidth = width;
            mHeight = height;
            mListener = listener;
        }

        void start() {
            mThread = new Thread(this, "Thumbnail load thread");
            mThread.start();
        }

        /**
         * Clearing mThread is the stop signal that run checks before each image; join then waits
         * for the current image to finish.
         */
        void terminate() {
            if (mThread != null) {
                Thread thread = mThread;
                mThread = null;

                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        @SuppressWarnings("unused")
        boolean isComplete() {
            return mThread == null;
        }

        @Override
        public void run() {
            GalleryImage.CreateThumbnailData data = null;
            int index = 0;
            for (GalleryImage image : mImages) {
                if (mThread == null) {
                    mLoader = null;
                    return;
                }
                // The same data object is passed from image to image, so one set of decode options
                // serves the whole pass.
                data = image.createThumbnail(mContext, mWidth, mHeight, data);
                // index moves forward only when a listener exists, and it matches the image's
                // position in mImages.
                if (mListener != null)
                    mListener.onLoadComplete(index++);
            }
            mLoader = null;
        }
    }
}
