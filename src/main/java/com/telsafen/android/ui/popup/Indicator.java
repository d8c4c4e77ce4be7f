/*
 * Renders a bordered five-sided marker into a cached bitmap. With up true, the flat edge is at the
 * top and the point at the bottom; otherwise the shape is reversed. update must run before draw,
 * which draws nothing while no bitmap exists. getWidth and getHeight report the size with the
 * border included.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;

public class Indicator {
    private Bitmap mBitmap;
    private int mWidth, mHeight;
    private final Paint paint = new Paint();

    public void update(int width, int height, float borderW, boolean up) {
        // The border is added on each side, so 16x16 with border 2 becomes 20x20.
        width += (int) (2 * borderW);
        height += (int) (2 * borderW);

        mWidth = width;
        mHeight = height;

        // A bitmap is reused only at the same size; otherwise it is recycled and recreated.
        if ((mBitmap != null) && (mBitmap.getWidth() != mWidth || mBitmap.getHeight() != mHeight)) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mBitmap == null) {
            mBitmap = Utils.createBitmap(mWidth, mHeight);
            // If creation fails, the sizes are already updated, but mBitmap stays null and draw
            // skips it.
            if (mBitmap == null)
                return;

            // Cleared to transparent so the corners outside the path stay see-through.
            mBitmap.eraseColor(0);
        }

        // The path is inset by half the border so the centered stroke stays inside the bitmap.
        float d = borderW / 2;

        Path path = new Path();

        if (up) {
            path.moveTo(d, d);
            path.lineTo(width - d, d);
            path.lineTo(width - d, height / 2);
            path.lineTo(width / 2, height - d);
            path.lineTo(d, height / 2);
        } else {
            path.moveTo(width / 2, d);
            path.lineTo(width - d, height / 2);
            path.lineTo(width - d, height - d);
            path.lineTo(d, height - d);
            path.lineTo(d, height / 2);
        }
        path.close();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.POPUP_COLOR.getColor());

        // Fill first and stroke second, so the border lies over the fill's edge.
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderW);
        paint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
        canvas.drawPath(path, paint);
        paint.reset();
    }

    public void draw(Canvas canvas, int x, int y) {
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, x, y, paint);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
