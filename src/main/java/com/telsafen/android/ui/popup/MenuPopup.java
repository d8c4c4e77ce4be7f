/*
 * Draws a column of equal-height rows, each an optional icon and a text, and turns touches into a
 * command. resize measures the widest label to set the popup's size, draw paints each row with the
 * pressed one highlighted, and the touch methods keep mPressed in step from down through move to
 * up. A release over a row closes the popup and then sends that row's command. Subclasses set the
 * anchor and the callout to steer place.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.CommandListener;
import com.telsafen.android.ui.MainActivity;

import java.util.Vector;

/**
 * A list of commands with icons. A pick closes the popup and sends the command with the data to
 * the listener. With an anchor (layer coordinates) the popup is placed by the callout side: 0
 * below the anchor, 1 beside it, 3 above it; without one it is centred.
 */
public class MenuPopup extends PopupContent {
	/**
	 * The side read by place through getPrefferedCallout; any value other than 1 or 3 is placed as
	 * 0.
	 */
	protected int mCallout = 0;
	/**
	 * -1 in either anchor coordinate means no anchor, and place then centres the popup.
	 */
	protected int mAnchorX = -1;
	protected int mAnchorY = -1;

	private final CommandListener mListener;
	private final Object mData;
	private final Vector<MenuPopupItem> mItems = new Vector<MenuPopupItem>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mItemHeight, mIconSize;
	/**
	 * Index of the row under the finger, or -1 for none.
	 */
	private int mPressed = -1;

	public MenuPopup(MainActivity activity, CommandListener listener) {
		this(activity, listener, null);
	}

	public MenuPopup(MainActivity activity, CommandListener listener, Object data) {
		super(activity);
		mListener = listener;
		mData = data;
	}

	public void addItems(MenuPopupItem[] items) {
		for (MenuPopupItem item : items)
			mItems.add(item);
	}

	public void addItem(int command, int textId, int iconId) {
		mItems.add(new MenuPopupItem(command, textId, iconId));
	}

	public int getPrefferedCallout() {
		return mCallout;
	}

	private void initPaint() {
		// Called again in draw because the theme's size and colour can change between resize and
		// draw.
		mPaint.setTextSize(Theme.POPUP_TEXT_SIZE.getSize() * mScale);
		mPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
	}

	@Override
	public void resize(int minWidth, int maxWidth, int maxHeight) {
		initPaint();
		// Rows are 48 and icons 24 density units: at scale 2.0 that is 96 and 48 pixels.
		mItemHeight = (int) (48 * mScale);
		mIconSize = (int) (24 * mScale);
		int width = minWidth;
		for (MenuPopupItem item : mItems)
			width = Math.max(width, mIconSize * 3 / 2 + (int) mPaint.measureText(mActivity.getString(item.mTextId)));
		mWidth = Math.min(width, maxWidth);
		// Rows below maxHeight are cut off by the layer's clip; nothing here scrolls them into
		// view.
		mHeight = Math.min(mItems.size() * mItemHeight, maxHeight);
	}

	@Override
	public void draw(Canvas canvas, int left, int top) {
		initPaint();
		Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		for (int i = 0; i < mItems.size(); i++) {
			MenuPopupItem item = mItems.get(i);
			int y = top + i * mItemHeight;
			if (i == mPressed) {
				mPaint.setColor(Theme.HIGHLIGHT_COLOR.getColor());
				canvas.drawRect(left, y, left + mWidth, y + mItemHeight, mPaint);
				// The text colour comes back because the same paint draws this row's label next.
				mPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
			}
			if (item.mIconId != 0) {
				Drawable icon = mActivity.loadIcon(item.mIconId, Theme.POPUP_TEXT_COLOR.getColor());
				if (icon != null) {
					icon.setBounds(left, y + (mItemHeight - mIconSize) / 2, left + mIconSize, y + (mItemHeight + mIconSize) / 2);
					icon.draw(canvas);
				}
			}
			// This baseline centres the text in its row: with ascent -30, descent 8 and a 96-pixel
			// row it is (96 + 30 - 8) / 2 = 59 below the row's top.
			canvas.drawText(mActivity.getString(item.mTextId), left + mIconSize * 3 / 2,
					y + (mItemHeight - metrics.ascent - metrics.descent) / 2, mPaint);
		}
	}

	private int getItem(int x, int y) {
		// Rows are all the same height, so the index is y / mItemHeight: y 150 with 96-pixel rows
		// is row 1.
		return (x >= 0 && x < mWidth && y >= 0 && y < mItems.size() * mItemHeight) ? y / mItemHeight : -1;
	}

	@Override
	public boolean touchDown(int x, int y) {
		mPressed = getItem(x, y);
		// The touch is always taken, even off any row, so the move, release and cancel come back
		// here to clear mPressed.
		return true;
	}

	@Override
	public void touchMove(int x, int y) {
		mPressed = getItem(x, y);
	}

	@Override
	public void touchUp(int x, int y) {
		int index = getItem(x, y);
		mPressed = -1;
		if (index >= 0) {
			// The popup is hidden first, then the command goes out with the data given to the
			// constructor.
			mActivity.mPopupLayer.hide(this, true);
			mListener.doCommand(mItems.get(index).mCommand, mData);
		}
	}

	@Override
	public void touchCancel() {
		mPressed = -1;
	}

	@Override
	protected void place(Rect frame, int width, int height) {
		if (mAnchorX < 0 || mAnchorY < 0) {
			super.place(frame, width, height);
			return;
		}
		switch (getPrefferedCallout()) {
			case 1:
				// Beside: an anchor in the left half of the layer gets the popup on its right,
				// otherwise on its left, centred vertically on the anchor.
				frame.offsetTo(mAnchorX < width / 2 ? mAnchorX : mAnchorX - frame.width(), mAnchorY - frame.height() / 2);
				break;
			case 3:
				// Above: the frame's bottom edge sits on the anchor, centred across it.
				frame.offsetTo(mAnchorX - frame.width() / 2, mAnchorY - frame.height());
				break;
			default:
				frame.offsetTo(mAnchorX - frame.width() / 2, mAnchorY);
		}
	}
}
