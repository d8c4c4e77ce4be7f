/*
 * Builds a folder picker as a scrolling column of text rows. show creates the instance, fills the
 * column for the root through open, and then wraps the column in a dialog. A click on a folder row
 * calls open again, which clears and refills the same column, so the dialog keeps one view while
 * the user moves between folders. The choose row dismisses the dialog and hands the folder being
 * shown to the listener.
 */
package com.telsafen.android.ui.options;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsafen.android.solitairelib.R;
import com.telsafen.android.ui.Dialog;
import com.telsafen.android.ui.GameActivity;

import java.io.File;
import java.util.Arrays;

/**
 * A dialog that walks the folders from root: ".." goes up, a folder opens, and the button chooses
 * the folder shown.
 */
class SelectFolderDialog {
	interface Listener {
		void onFolderSelected(File folder);
	}

	private final GameActivity mActivity;
	private final Listener mListener;
	private final LinearLayout mLayout;
	private Dialog mDialog;

	private SelectFolderDialog(GameActivity activity, Listener listener) {
		mActivity = activity;
		mListener = listener;
		mLayout = new LinearLayout(activity);
		mLayout.setOrientation(LinearLayout.VERTICAL);
	}

	static void show(GameActivity activity, Listener listener, File root) {
		SelectFolderDialog dialog = new SelectFolderDialog(activity, listener);
		dialog.open(root);
		ScrollView view = new ScrollView(activity);
		view.addView(dialog.mLayout);
		// mDialog is set only here, after open has built the rows; the choose row's click needs it
		// in order to dismiss.
		dialog.mDialog = Dialog.showView(activity, R.string.backup_folder, view);
	}

	private TextView addRow(String text, int color, View.OnClickListener click) {
		TextView row = new TextView(mActivity);
		// Padding scales with density: at scale 2.0 the 10 becomes 20 pixels on every side.
		int padding = (int) (10 * mActivity.getScale());
		row.setPadding(padding, padding, padding, padding);
		row.setTextSize(16);
		row.setText(text);
		row.setTextColor(color);
		row.setOnClickListener(click);
		mLayout.addView(row);
		return row;
	}

	private void open(final File folder) {
		mLayout.removeAllViews();
		int textColor = mActivity.getUiTheme().getTextColor();
		// This row has no listener, so it only shows which folder is open.
		addRow(folder.getAbsolutePath(), mActivity.getUiTheme().getDisabledTextColor(), null);
		addRow(mActivity.getString(R.string.select_folder), mActivity.getUiTheme().getIconColor(), v -> {
			mDialog.dismiss();
			mListener.onFolderSelected(folder);
		});
		final File parent = folder.getParentFile();
		// A folder with no parent gets no ".." row.
		if (parent != null)
			addRow("..", textColor, v -> open(parent));
		// listFiles gives null when the folder can't be listed; then only the path, choose and
		// ".." rows appear.
		File[] folders = folder.listFiles(File::isDirectory);
		if (folders != null) {
			// Sorting compares paths, and within one folder this orders the rows by name.
			Arrays.sort(folders);
			for (final File child : folders)
				addRow(child.getName() + "/", textColor, v -> open(child));
		}
	}
}
