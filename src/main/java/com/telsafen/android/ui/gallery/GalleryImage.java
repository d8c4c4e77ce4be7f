/*
 * Represents one image file with an optional MediaStore ID and a cached thumbnail bitmap. Files
 * whose name does not end in ".png" count as main images; compareTo puts these first and then
 * orders by path. createThumbnail prefers the MediaStore micro thumbnail and falls back to
 * decoding the file through Utils.loadBitmap. recycle frees the bitmap so that it can be created
 * again later.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.telsafen.android.solitaires.Utils;

import java.io.File;
import java.util.Locale;

public class GalleryImage implements Comparable<GalleryImage> {
    /**
     * Marks an image that has no MediaStore row; createThumbnail then decodes the file directly.
     */
    public static final int NONE_ID = -1;

    private final boolean mMainImage;
    private final long mImageId;
    private final String mFilePath;
    private final boolean mInternalStorage;
    private Bitmap mThumbnail = null;

    public GalleryImage(Context context, long imageId, boolean internal_storage, String path) {
        mImageId = imageId;
        mFilePath = path;
        mInternalStorage = internal_storage;
        // The last four characters, lowercased, decide the main flag: "photo.PNG" is not main,
        // while "photo.jpg" is.
        mMainImage = !mFilePath.substring(mFilePath.length() - 4).toLowerCase(Locale.getDefault()).equals(".png");
    }

    public GalleryImage(Context context, File file) {
        mFilePath = file.getAbsolutePath();
        mInternalStorage = false;

        long id = NONE_ID;

        // Looks up the ID by exact stored path in external media only. With no match, a failed
        // query or a missing column, the ID stays NONE_ID.
        String where = MediaStore.Images.Media.DATA + "=?";
        try {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, where, new String[]{mFilePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        id = cursor.getLong(idColumn);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mImageId = id;
        mMainImage = !mFilePath.substring(mFilePath.length() - 4).toLowerCase(Locale.getDefault()).equals(".png");
    }

    public boolean isMainImage() {
        return mMainImage;
    }

    public CreateThumbnailData createThumbnail(Context context, int width, int height, CreateThumbnailData data) {
        // An existing thumbnail is kept, and the call just returns the data object, so repeated
        // calls load nothing.
        if (mThumbnail == null) {
            if (data == null)
                data = new CreateThumbnailData();

            if (mImageId >= 0) {
                try {
                    mThumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mImageId, MediaStore.Images.Thumbnails.MICRO_KIND, data.mBitmapOptions);
                } catch (OutOfMemoryError error) {
                    System.gc();
                    try {
                        mThumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mImageId, MediaStore.Images.Thumbnails.MICRO_KIND, data.mBitmapOptions);
                    } catch (OutOfMemoryError error1) {
                        return data;
                    }
                }
                // A null MediaStore result falls through to decoding the file at the requested
                // size.
                if (mThumbnail != null)
                    return data;
            }

            mThumbnail = Utils.loadBitmap(mFilePath, width, height);
        }
        return data;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void recycle() {
        if (mThumbnail != null) {
            mThumbnail.recycle();
            mThumbnail = null;
        }
    }

    @Override
    public int compareTo(@NonNull GalleryImage another) {
        // Only the sign matters for sorting: main images sort before others, and images with equal
        // flags compare by path.
        if (mMainImage && !another.mMainImage)
            return Integer.MIN_VALUE;
        else if (!mMainImage && another.mMainImage)
            return Integer.MAX_VALUE;
        return mFilePath.compareTo(another.mFilePath);
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Holds decode options shared across calls, so a batch of thumbnails reuses one
     * BitmapFactory.Options.
     */
    static class CreateThumbnailData {
        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
    }
}
