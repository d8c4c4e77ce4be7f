/*
 * Watches logcat for error lines of one process and, once a run of them ends, asks the user
 * whether to email that process's recent lines. Clients bind, call Start(pid) to launch the reader
 * thread running run, and set an optional title line with startGame, startDemo or startSelection.
 * Stop, also called from onDestroy, clears mRunning and joins the thread. run keeps the last 256
 * matching lines in the ring buffer mLog and posts the dialog to the main thread; its buttons send
 * the report or turn the preference off.
 */
package com.telsafen.android.report;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.telsafen.android.fav_solitaires.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReportService extends Service implements Runnable {
	private static final String TAG = "ReportService";
	
	private Thread mThread;
	/**
	 * Written by binder threads in Stop and read by the reader thread, hence volatile.
	 */
	private volatile boolean mRunning;
	private String[] mLog;
	/**
	 * Ring buffer state: mCurrent is the next slot to write, mCount the number of lines ever
	 * stored, which may exceed mLogSize and then shows the buffer has wrapped.
	 */
	private int mLogSize, mCurrent, mCount;
	/**
	 * Read for every line, so a later Start with a new pid redirects the running thread.
	 */
	private int mPid = 0;
	private String mReportTitle = null;
		
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			mIBinder.Stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mIBinder;
	}

	private final IServiceInterface.Stub mIBinder = new IServiceInterface.Stub() {
		@Override
		public void Stop() throws RemoteException {
			// The reading thread sees this only after its blocking readLine returns, so the join
			// waits for the next log line or the end of the stream; this error line is that line.
			mRunning = false;
			Log.e(TAG, ".");
			if (mThread != null) {
				try {
					mThread.join();
				} catch (InterruptedException e) {
				}
			}
		} //Stop

		@Override
		public void Start(int pid) throws RemoteException {
			mPid = pid;
			// A repeated Start while the thread runs only changes mPid.
			if (mThread == null) {
				mThread = new Thread(ReportService.this);
				mThread.start();
			}
		} //Start

		@Override
		public void startGame(String gameTitle) throws RemoteException {
			mReportTitle = "Game: " + gameTitle;
		} //startGame
		
		@Override
		public void startDemo(String gameTitle) throws RemoteException {
			mReportTitle = "Demo: " + gameTitle;
		} //startDemo

		@Override
		public void startSelection() throws RemoteException {
			mReportTitle = null;
		} //startSelection
	}; //IServiceInterface

	@Override
	public void run() {
		BufferedReader reader = null;		
		Level watch_level = Level.E;

		mRunning = true;
		mLogSize = 256;
		// The buffer is kept across thread restarts, so lines from earlier runs stay in later
		// reports.
		if (mLog == null || mLog.length != mLogSize) {
			mLog = new String[mLogSize];
			mCount = mCurrent;
		}

		Process logcat_proc = null;
		try {
			// With the "*:E" filter logcat emits only lines of error priority and above, so the
			// buffer holds just those of the watched process.
			logcat_proc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-b", "main", "*:" + watch_level});
			reader = new BufferedReader(new InputStreamReader(logcat_proc.getInputStream()), 1024);			
			
			boolean last_line_error = false;
			while(mRunning) {
				String line = reader.readLine();
				if (!mRunning || line == null)
					break;
				if (line.length() == 0)
					continue;
				
				boolean error_line = false;
				int pid = 0;
				// In "-v time" output the date and time are the first two space-separated fields,
				// so the character after the second space is the priority letter.
				int pos = line.indexOf(' ');
				if (pos > 0) {
					pos = line.indexOf(' ', pos + 1);
					if (pos > 0) {
						pos++;
						if (line.charAt(pos) == 'E')
							error_line = true;
					}
					// The pid is the digit run just before "): ": walking back over digits turns
					// "E/Tag( 1234): msg" into 1234.
					int end = line.indexOf("): ", pos);
					if (end > 0) {
						pos = end - 1;
						while(pos > 0) {
							if (line.charAt(pos - 1) < '0' || line.charAt(pos - 1) > '9') 
								break;
							pos--;
						}
						pid = Integer.parseInt(line.substring(pos, end));
					}
				}
				
				// only errors of the watched process count
				if (pid == 0 || pid != mPid)
					error_line = false;
				
				// A report fires when a run of error lines ends, so consecutive errors give one
				// report; the line ending the run is stored only afterwards and is not in it.
				if (last_line_error && !error_line) {
					StringBuilder writer = new StringBuilder();
					
					if (mReportTitle != null) {
						writer.append(mReportTitle);
						writer.append('\r');
						writer.append('\n');
					}

					int count, index;
					// Until the buffer wraps the oldest line is slot 0, afterwards it is mCurrent;
					// e.g. after 300 lines mCurrent is 44 and slots 44..255 then 0..43 are read.
					if (mCount <= mLogSize) {
						count = mCount;
						index = 0;
					} else {
						count = mLogSize;
						index = mCurrent;
					}

					for(int i = 0; i < count; i++) {
						writer.append(mLog[index]);
						writer.append('\r');
						writer.append('\n');
						index = (index + 1) % mLogSize;
					} 

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					if (prefs.getBoolean(getString(R.string.pref_send_crash_report), true)) {
						String report = writer.toString();
						AlertDialog.Builder dlg = new AlertDialog.Builder(this);
						dlg.setMessage(R.string.crash_question);
						dlg.setCancelable(true);
						dlg.setNegativeButton(R.string.cancel_button, null);
						dlg.setNeutralButton(R.string.never_button, new NeverSendButtonListener());
						dlg.setPositiveButton(R.string.send_button, new SendButtonListener(report));
						// A service has no window of its own: the question is shown over the app
						// from the main thread.
						new Handler(Looper.getMainLooper()).post(() -> {
							AlertDialog dialog = dlg.create();
							// This overlay window type needs the app to hold the
							// draw-over-other-apps permission.
							dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
							dialog.show();
						});
					}
				} //if

				last_line_error = error_line;
				
				if (pid == mPid) {
					mLog[mCurrent] = line;
					mCurrent = (mCurrent + 1)  % mLogSize;
					mCount++;
				}
			} // while
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the stream and destroying logcat keeps the child process from outliving the
			// thread.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (logcat_proc != null)
				logcat_proc.destroy();
		}

		// Lets a later Start create a fresh thread.
		mThread = null;
	} //run

	private class SendButtonListener implements DialogInterface.OnClickListener {
		private final String mReport;

		SendButtonListener(String report) {
			mReport = report;
		} //SendButtonListener

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "crash-reports@mail.example", "" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "250+ Solitaire collection Crash report");
			emailIntent.putExtra(Intent.EXTRA_TEXT, mReport);
			emailIntent.setType("text/plain");
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
			// context.
			startActivity(Intent.createChooser(emailIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} //onClick
	} //SendButtonListener

	/**
	 * Turns off the preference checked in run, so later error runs show no dialog.
	 */
	private class NeverSendButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ReportService.this).edit();
			edit.putBoolean(ReportService.this.getString(R.string.pref_send_crash_report), false);
			edit.commit();
		} //onClick
	} //NeverSendButtonListener
} //ReportService
