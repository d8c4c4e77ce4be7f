/*
 * A menu popup for one game that offers play, demo and rules items, is titled with the game's name
 * and is anchored at the given point.
 */
package com.telsafen.android.ui.popup;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.BuiltinGameInfo;
import com.telsafen.android.ui.CommandListener;
import com.telsafen.android.ui.MainActivity;

public class SelectGamePopup extends MenuPopup {
	
	public SelectGamePopup(MainActivity activity, CommandListener commandListener, BuiltinGameInfo gameInfo, int x, int y) {
		super(activity, commandListener, gameInfo);
		addItem(102, R.string.play_menu_item, R.drawable.icon_start);
		addItem(109, R.string.demo_menu_item, R.drawable.icon_demo);
		addItem(110, R.string.rules, R.drawable.icon_rules);
		setTitle(gameInfo.getName());
		mAnchorY = y;
		mAnchorX = x;
	}

	@Override
	public int getPrefferedCallout() {
		
		// Returns 1 when the display diagonal is at least 6.0 or the popup layer is wider than it
		// is tall, and 0 otherwise.
		if (mActivity.getDisplayDiagonal() >= 6.0f)
			return 1;
		
		if (mActivity.mPopupLayer.getWidth() > mActivity.mPopupLayer.getHeight())
			return 1;
			
		return 0;
	}
}
