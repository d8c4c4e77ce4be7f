package com.telsafen.android.ui.popup;

/**
 * One row of a MenuPopup: the command it sends, its text and its icon (0 for none).
 */
public class MenuPopupItem {
	public final int mCommand;
	public final int mTextId;
	public final int mIconId;

	public MenuPopupItem(int command, int text_id, int icon_id) {
		mCommand = command;
		mTextId = text_id;
		mIconId = icon_id;
	}
}
