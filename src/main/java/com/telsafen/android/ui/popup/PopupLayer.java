/*
 * Keeps a stack of popups with the last one on top; show moves a popup to the top and lays it out,
 * and onDraw paints them from bottom to top. layout asks a popup for its content size within the
 * layer less padding and margins, builds the frame around it, lets the popup place it and then
 * pushes it back inside the layer. Touches go only to the top popup: a touchDown that returns true
 * makes it the captured popup, which then gets the moves and the release, and hide ends the
 * capture when it hides that popup.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

import java.util.Vector;

/**
 * A view over the pages that shows popups in a themed frame with their title. While a popup is
 * shown the layer takes every touch: inside the frame it goes to the popup, outside it cancels a
 * cancelable popup. With no popup the touches pass to the pages.
 */
public class PopupLayer extends View {
	private final Vector<PopupContent> mPopups = new Vector<PopupContent>();
	private final float mScale;
	private PopupContent mCaptured;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public PopupLayer(MainActivity activity) {
		super(activity);
		mScale = activity.getResources().getDisplayMetrics().density;
	}

	public void show(PopupContent popup) {
		// Removing first means that showing a popup again lifts it to the top rather than listing
		// it twice.
		mPopups.remove(popup);
		mPopups.add(popup);
		// Before the view has a size layout does nothing; onSizeChanged or onDraw lays the popup
		// out later.
		layout(popup);
		invalidate();
	}

	/** A popup that is not shown is left alone. */
	public void hide(PopupContent popup, boolean animate) {
		if (mPopups.remove(popup)) {
			if (mCaptured == popup)
				mCaptured = null;
			invalidate();
		}
	}

	public PopupContent getTopPopup() {
		return mPopups.isEmpty() ? null : mPopups.lastElement();
	}

	/** Sizes and places every popup again, e.g. after the theme changed a size. */
	public void rebuild() {
		for (PopupContent popup : mPopups)
			layout(popup);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rebuild();
	}

	private int getPadding(PopupContent popup) {
		// Padding plus border, scaled: padding 8 and border 2 at scale 2.0 give 20 pixels.
		return (int) ((Theme.POPUP_PADDING.getSize() + Theme.POPUP_BORDER.getSize()) * mScale);
	}

	private void initTitlePaint() {
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(Theme.POPUP_TEXT_SIZE.getSize() * mScale);
		mPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
	}

	private int getTitleHeight(PopupContent popup) {
		if (popup.getTitle() == null)
			return 0;
		initTitlePaint();
		Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		// Room for one line of title text plus one padding under it, where the separator is drawn.
		return metrics.descent - metrics.ascent + getPadding(popup);
	}

	private void layout(PopupContent popup) {
		int width = getWidth(), height = getHeight();
		if (width <= 0 || height <= 0)
			return;
		int padding = getPadding(popup);
		// Without vertical padding only the border lies between the content and the frame's top
		// and bottom.
		int vertical = popup.hasVerticalPadding() ? padding : (int) (Theme.POPUP_BORDER.getSize() * mScale);
		int title = getTitleHeight(popup);
		// An 8-unit margin stays free between the frame and each edge of the layer.
		int margin = (int) (8 * mScale);
		int minWidth = 0;
		if (popup.getTitle() != null) {
			initTitlePaint();
			// The title's width is the content's minimum width, so the frame is not narrower than
			// the title unless the layer leaves less room.
			minWidth = Math.min((int) mPaint.measureText(popup.getTitle()), width - 2 * (padding + margin));
		}
		// For example a 1000 by 1600 layer with padding 20 and margin 16 allows content up to 1000
		// - 2 * 36 = 928 pixels wide.
		popup.resize(minWidth, width - 2 * (padding + margin), height - title - 2 * (vertical + margin));
		// The frame starts at 0,0 as the content plus the padding on each side and the title;
		// place then moves it.
		popup.mFrame.set(0, 0, popup.mWidth + 2 * padding, popup.mHeight + title + 2 * vertical);
		popup.place(popup.mFrame, width, height);
		// kept inside the layer
		popup.mFrame.offset(Math.max(-popup.mFrame.left, Math.min(0, width - popup.mFrame.right)),
				Math.max(-popup.mFrame.top, Math.min(0, height - popup.mFrame.bottom)));
		// The content origin is set after the frame is pushed inside the layer, so drawing and
		// touches follow the frame's final place.
		popup.mContentLeft = popup.mFrame.left + padding;
		popup.mContentTop = popup.mFrame.top + vertical + title;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (PopupContent popup : mPopups) {
			// An empty frame means layout ran before the layer had a size.
			if (popup.mFrame.isEmpty())
				layout(popup);
			float radius = Theme.POPUP_RADIUS.getSize() * mScale;
			float border = Theme.POPUP_BORDER.getSize() * mScale;
			rect.set(popup.mFrame);
			// Inset by half the border so the stroke, centred on the rect, stays inside the frame.
			rect.inset(border / 2, border / 2);
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Theme.POPUP_COLOR.getColor());
			canvas.drawRoundRect(rect, radius, radius, mPaint);
			if (border > 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(border);
				mPaint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
				canvas.drawRoundRect(rect, radius, radius, mPaint);
			}
			String title = popup.getTitle();
			if (title != null) {
				int padding = getPadding(popup);
				// bottom is where the title band ends: the content's top, less the padding when
				// the popup has vertical padding.
				int bottom = popup.mContentTop - (popup.hasVerticalPadding() ? padding : 0);
				initTitlePaint();
				canvas.drawText(title, popup.mContentLeft, bottom - padding / 2 - mPaint.getFontMetricsInt().descent, mPaint);
				mPaint.setColor(Theme.POPUP_SEPARATOR.getColor());
				// The separator runs between the border lines, a quarter padding above the band's
				// end.
				canvas.drawLine(popup.mFrame.left + border, bottom - padding / 4, popup.mFrame.right - border, bottom - padding / 4, mPaint);
			}
			canvas.save();
			// Clipping to the frame keeps content that overflows its size inside the popup.
			canvas.clipRect(popup.mFrame);
			popup.draw(canvas, popup.mContentLeft, popup.mContentTop);
			canvas.restore();
		}
	}

	/** Back closes the top popup when it may be cancelled; true when a popup was shown. */
	public boolean onBackKey() {
		PopupContent popup = getTopPopup();
		if (popup == null)
			return false;
		// When onCancel returns true the popup stays open, but Back still counts as used.
		if (popup.isCancelable() && !popup.onCancel())
			hide(popup, true);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PopupContent popup = getTopPopup();
		if (popup == null)
			return false;
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts uncaptured, so moves and a release never reach a popup that
				// didn't take this gesture's touchDown.
				mCaptured = null;
				if (popup.mFrame.contains(x, y)) {
					// Coordinates become relative to the content's origin: a touch at 300,500 with
					// the origin at 100,200 arrives as 200,300.
					if (popup.touchDown(x - popup.mContentLeft, y - popup.mContentTop))
						mCaptured = popup;
				} else if (!popup.outsideTouchDownd(x, y) && popup.isCancelable() && !popup.onCancel())
					hide(popup, true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mCaptured != null)
					mCaptured.touchMove(x - mCaptured.mContentLeft, y - mCaptured.mContentTop);
				break;
			case MotionEvent.ACTION_UP:
				if (mCaptured != null) {
					PopupContent captured = mCaptured;
					// The capture ends before touchUp runs, so whatever touchUp does to the
					// popups, the gesture is finished.
					mCaptured = null;
					captured.touchUp(x - captured.mContentLeft, y - captured.mContentTop);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mCaptured != null)
					mCaptured.touchCancel();
				mCaptured = null;
				break;
		}
		invalidate();
		// Every touch is used while a popup is shown, so the pages beneath get none.
		return true;
	}
}
