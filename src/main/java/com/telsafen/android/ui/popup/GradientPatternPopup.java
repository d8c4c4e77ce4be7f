/*
 * Shows a single row of five gradient fill samples, drawn with the current background's two
 * colors, and highlights the active gradient type. resize sets the cell size and border, and both
 * draw and touchMove depend on them, so it must run first. A touch-down starts tracking. Each move
 * picks the cell under x and, if it differs from the current one, makes it the background gradient
 * and refreshes the options page and the popup layer. A touch-up applies the final position and
 * hides the popup.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.theme.Background;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.options.BackgroundPage;

public class GradientPatternPopup extends PopupContent {
    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    private final Rect rect2 = new Rect();

    private final BackgroundPage mPage;
    private int mCellSize;
    private int mCellBorder;
    private boolean mTouchDown = false;

    public GradientPatternPopup(BackgroundPage page) {
        super(page.mActivity, R.string.fill_pattern);
        mPage = page;
    }

    @Override
    public void resize(int minWidth, int maxWidth, int maxHeight) {
        // Each cell is a square sample with a border on both sides, and both scale with mScale; at
        // mScale 2 the border is 8, the cell 96, and the width (16 + 96) * 5 = 560.
        mCellBorder = (int) (4 * mScale);
        mCellSize = (int) (48 * mScale);
        mWidth = (mCellBorder * 2 + mCellSize) * 5;
        // When clamped, the width is fixed and the cell is a fifth of it less both borders; for
        // example, maxWidth 500 with border 8 gives a cell of 100 - 16 = 84.
        if (mWidth > maxWidth) {
            mWidth = maxWidth;
            mCellSize = (maxWidth / 5) - (mCellBorder * 2);
        } else if (mWidth < minWidth) {
            mWidth = minWidth;
            mCellSize = (minWidth / 5) - (mCellBorder * 2);
        }
        mHeight = mCellBorder * 2 + mCellSize;
    }

    @Override
    public void draw(Canvas canvas, int dx, int dy) {
        Background background = mActivity.mBackground;
        // Pitch from one cell to the next: the sample plus both borders.
        int step = mCellSize + 2 * mCellBorder;
        int left = dx + mCellBorder;
        int top = dy + mCellBorder;
        int current = background.getGradientType();
        int color1 = background.getColor1();
        int color2 = background.getColor2();
        for (int i = 0; i < 5; i++) {
            // The highlight fills the full pitch-sized square behind the sample, so only the
            // border strips show its color.
            if (i == current) {
                paint.reset();
                paint.setColor(Theme.HIGHLIGHT_COLOR.getColor());
                paint.setStyle(Paint.Style.FILL);
                rect.set(left - mCellBorder, dy, left - mCellBorder + step, dy + step);
                canvas.drawRect(rect, paint);
            }
            rect.set(left, top, left + mCellSize, top + mCellSize);
            Background.drawGradientSample(canvas, rect, color1, color2, i, paint, rect2);
            // Reset before outlining so no paint setting from the sample call carries into the
            // stroke.
            paint.reset();
            paint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawRect(rect, paint);

            left += step;
        }
    }

    @Override
    public boolean touchDown(int x, int y) {
        // The flag must be set before touchMove, which ignores input while it is false.
        mTouchDown = true;
        touchMove(x, y);
        return true;
    }

    @Override
    public void touchUp(int x, int y) {
        touchMove(x, y);
        mTouchDown = false;
        mActivity.mPopupLayer.hide(this, true);
    }

    @Override
    public void touchMove(int x, int y) {
        if (mTouchDown) {
            // The cell index is x divided by the pitch; with pitch 112 and x 250 it is 2. Negative
            // or past-the-end indexes fail the range check below.
            int value = x / (mCellSize + 2 * mCellBorder);
            Background background = mActivity.mBackground;
            // Skipping the current type avoids repeating the update on every move inside one cell.
            if (value >= 0 && value < 5 && value != background.getGradientType()) {
                background.setGradient(value, background.getColor1(), background.getColor2());
                mPage.updatePatternBitmap();
                mPage.mList.invalidateViews();
                mActivity.mPopupLayer.invalidate();
            }
        }
    }

    @Override
    public void touchCancel() {
        mTouchDown = false;
    }
}
