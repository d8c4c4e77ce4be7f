/*
 * Base for slider popups. It builds the top and bottom indicators once at construction and holds
 * the text paint and slider size shared with subclasses. A subclass calls resize here to get the
 * default slider width, then works out its own height and layout.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Paint;
import android.graphics.Rect;

import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

public abstract class SliderPopup extends PopupContent {
    protected final Indicator mTopIndicator = new Indicator();
    protected final Indicator mBottomIndicator = new Indicator();
    protected final Paint mTextPaint = new Paint();
    protected int mSliderHeight;
    protected int mSliderWidth;
    protected final Rect rect = new Rect();

    public SliderPopup(MainActivity activity, int titleId) {
        super(activity, titleId);
        // Both indicators are 16 scaled units square with a border of Utils.getScale pixels; one
        // points down and the other up.
        int size = (int) (16 * mScale);
        float d = Utils.getScale(mActivity);
        mTopIndicator.update(size, size, 1 * d, true);
        mBottomIndicator.update(size, size, 1 * d, false);
    }

    protected void initTextPaint() {
        // Reset first so any earlier settings on the shared paint are dropped.
        mTextPaint.reset();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(18 * mScale);
        mTextPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
    }

    @Override
    public void resize(int minWidth, int maxWidth, int maxHeight) {
        // Only the default width is set; subclasses may shrink it and must set mSliderHeight.
        mSliderWidth = (int) (240 * mScale);
    }
}
