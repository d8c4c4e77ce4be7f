/*
 * Shows a progress dialog while a task runs on a new background thread. Then, through the
 * activity's handler, it dismisses the dialog and runs the finish task.
 */
package com.telsafen.android.ui;

import android.app.ProgressDialog;

import com.telsafen.android.fav_solitaires.R;

public class WaitDialog implements Runnable {
	private final MainActivity mActivity;
	private final Runnable mProcess;
	private final Runnable mFinish;

	private ProgressDialog mDialog;
	
	private WaitDialog(MainActivity activity, Runnable process, Runnable finish) {
		mActivity = activity;
		mProcess = process;
		mFinish = finish;
	}

	private void start() {
		// The dialog is created before the thread starts, so mDialog is set by the time the posted
		// runnable uses it.
		mDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.start_menu_item));
		Thread thread = new Thread(this, "WaitDialog");
		thread.start();
	}
	
	public static WaitDialog show(MainActivity activity, Runnable process, Runnable finish) {
		WaitDialog dialog = new WaitDialog(activity, process, finish);
		dialog.start();
		return dialog;
	}

	@Override
	public void run() {
		mProcess.run();
		
		// Dismissal and the finish task run through the activity's handler rather than on the
		// worker thread.
		mActivity.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mDialog.dismiss();
				mFinish.run();
			}
		});
	}
	
}
