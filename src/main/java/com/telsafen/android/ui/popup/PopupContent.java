package com.telsafen.android.ui.popup;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.telsafen.android.ui.MainActivity;

/**
 * What a popup shows inside the frame the PopupLayer draws around it. resize sets mWidth and
 * mHeight; draw and the touches get content coordinates.
 */
public abstract class PopupContent {
	protected final MainActivity mActivity;
	protected final float mScale;
	protected int mWidth;
	protected int mHeight;
	private String mTitle;
	/** The frame on the layer and the origin of the content, set by the layer. */
	final Rect mFrame = new Rect();
	int mContentLeft, mContentTop;

	public PopupContent(MainActivity activity, int titleId) {
		this(activity);
		mTitle = titleId != 0 ? activity.getString(titleId) : null;
	}

	public PopupContent(MainActivity activity) {
		mActivity = activity;
		mScale = activity.getResources().getDisplayMetrics().density;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public abstract void resize(int minWidth, int maxWidth, int maxHeight);

	public abstract void draw(Canvas canvas, int left, int top);

	/** True when the popup takes the touch; it then gets the moves and the end. */
	public boolean touchDown(int x, int y) {
		return false;
	}

	public void touchMove(int x, int y) {
	}

	public void touchUp(int x, int y) {
	}

	public void touchCancel() {
	}

	/** Back or a touch outside a cancelable popup; false lets the layer close it. */
	public boolean onCancel() {
		return false;
	}

	public boolean hasVerticalPadding() {
		return true;
	}

	public boolean isCancelable() {
		return true;
	}

	/** A touch outside the frame, in layer coordinates; true when the popup used it. */
	public boolean outsideTouchDownd(int x, int y) {
		return false;
	}

	/** Moves the frame to its place on a layer of the given size; centred by default. */
	protected void place(Rect frame, int width, int height) {
		frame.offsetTo((width - frame.width()) / 2, (height - frame.height()) / 2);
	}
}
