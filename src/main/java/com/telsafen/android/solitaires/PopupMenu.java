/*
 * Call setTitle and addItem before show, since show reads the title and the rows then. All rows
 * live in one vertical LinearLayout, which show hands to the dialog as its view.
 */
package com.telsafen.android.solitaires;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu of commands under a title, each row an icon and a text; a tap closes the menu and hands
 * the row's command to the listener.
 */
public class PopupMenu
{
	public interface Listener
	{
		void onPopupMenuSelect(int command);
	}

	private final Context mContext;
	private final Listener mListener;
	private final LinearLayout mItems;
	private String mTitle;
	private AlertDialog mDialog;

	public PopupMenu(Context context, Listener listener)
	{
		mContext = context;
		mListener = listener;
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
	}

	public void addItem(final int command, int text_id, int icon_id)
	{
		TextView item = new TextView(mContext);
		item.setText(text_id);
		item.setTextSize(18);
		// 12 dp turned into pixels by display density, e.g. density 2 gives 24 px. It pads every
		// side and spaces the icon from the text.
		int padding = (int)(12 * Utils.getScale(mContext));
		item.setPadding(padding, padding, padding, padding);
		item.setCompoundDrawablePadding(padding);
		item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon_id, 0, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialog is set only by show, and rows are tappable only once shown. Dismissing
				// first closes the menu before the command runs.
				mDialog.dismiss();
				mListener.onPopupMenuSelect(command);
			}
		});
		mItems.addView(item);
	}

	public void setTitle(String title)
	{ mTitle = title; }

	public void show()
	{ mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setView(mItems).show(); }
}
