/*
 * Shows a menu popup whose anchor point is the centre of a given view, expressed in the popup
 * layer's coordinates. It is built only through show, which creates it and hands it to the
 * activity's popup layer. The anchor is recomputed on each resize, so it follows the view's
 * current position.
 */
package com.telsafen.android.ui.popup;

import android.graphics.Rect;
import android.view.View;

import com.telsafen.android.ui.CommandListener;
import com.telsafen.android.ui.MainActivity;

public class ButtonMenuPopup extends MenuPopup {
	
	private final View mAnchorView;
	private final Rect rect = new Rect();
	

	private ButtonMenuPopup(MainActivity activity, MenuPopupItem command_list[], CommandListener listener, View anchor_view) {
		super(activity, listener);
		
		mAnchorView = anchor_view;
		mCallout = 3;
		
		addItems(command_list);
	}
	
	@Override
	public void resize(int min_width, int max_width, int max_height) {
		super.resize(min_width, max_width, max_height);
		
		mAnchorView.getGlobalVisibleRect(rect);
		// Take the view centre in screen coordinates, then shift it by the layer's origin; e.g.
		// view (100, 200, 140, 240) with the layer at (0, 50) gives (120, 170).
		mAnchorX = (rect.left + rect.right) / 2;
		mAnchorY = (rect.top + rect.bottom) / 2;
		
		mActivity.mPopupLayer.getGlobalVisibleRect(rect);
		mAnchorX -= rect.left;
		mAnchorY -= rect.top;
	}
	
	public static void show(MainActivity activity, MenuPopupItem command_list[], CommandListener listener, View anchor_view) {
		
		ButtonMenuPopup popup = new ButtonMenuPopup(activity, command_list, listener, anchor_view);
		activity.mPopupLayer.show(popup);
	}
}
