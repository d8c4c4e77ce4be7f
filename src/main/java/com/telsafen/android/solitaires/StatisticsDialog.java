/*
 * Shows the game's statistics in an alert dialog right from the constructor, either as plain
 * statistics or as the win message. It fills in the total games, wins and losses with percentages,
 * the best time and the time of the current game. In the win form, Start dismisses the dialog and
 * begins a new game, while Exit or back cancels it and finishes the activity. In the plain form,
 * Close or back cancels it and resumes the game timer, and Clear resets the counters and opens a
 * fresh dialog.
 */
package com.telsafen.android.solitaires;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;

class StatisticsDialog
{
	private final GamePlay mGame;	
	private final View mView;

	private DialogInterface.OnClickListener mClear =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The button closes this dialog by dismissing it, not cancelling it, so the timer
			// stays paused until the new dialog is cancelled.
			mGame.mStatistics.mLosses = 0;
			mGame.mStatistics.mWins  = 0; 
			mGame.mStatistics.mBestTime = 0;
			new StatisticsDialog(mGame, false);
		}
	};

	private DialogInterface.OnClickListener mClose =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Cancelling rather than dismissing runs the cancel listener, which either finishes
			// the activity or resumes the timer.
			dialog.cancel();
		}
	};

	private DialogInterface.OnClickListener mStart =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing does not trigger mExitBack, so the activity stays open for the new game.
			dialog.dismiss();
			mGame.newGame();
		}
	};

	private DialogInterface.OnCancelListener mBack =
		new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			mGame.resumeTime();			
		}
	};

	private DialogInterface.OnCancelListener mExitBack =
		new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			mGame.activity.finish();			
		}
	};
	  
	public StatisticsDialog(GamePlay game, boolean f_win_message) {
		mGame = game;

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(game.activity);
		mView = LayoutInflater.from(game.activity).inflate(R.layout.statistics_view, null);
				
		TextView text_view;
		text_view = mView.findViewById(R.id.Statistics_Title);
		text_view.setText(f_win_message ? R.string.win_message : R.string.statistics);
		
		int total = game.mStatistics.mWins + game.mStatistics.mLosses;
		// With no games played, the total, win and loss fields keep their layout text.
		if(total > 0) {
			text_view = mView.findViewById(R.id.Statistics_Total);
			text_view.setText(Integer.toString(total));
	
			String wins_text, losses_text;
			if(game.mStatistics.mWins == 0) {
				wins_text = "0 (0.00%)"; //$NON-NLS-1$
				losses_text = String.format("%d (100.00%%)",game.mStatistics.mLosses); //$NON-NLS-1$
			} else if (game.mStatistics.mLosses == 0) {
				losses_text = "0 (0.00%)";  //$NON-NLS-1$
				wins_text = String.format("%d (100.00%%)", game.mStatistics.mWins); //$NON-NLS-1$
			} else {
				// percentage in hundredths, split into whole and fractional parts
				int percent = (game.mStatistics.mWins * 10000)/total;
				int fraction = percent % 100;
				percent = percent/100;
				wins_text = String.format("%d (%d.%02d%%)", game.mStatistics.mWins,percent,fraction); //$NON-NLS-1$
				percent = 100 - percent;
				if(fraction > 0) {
					--percent;
					fraction = 100 - fraction;
				}
				losses_text = String.format("%d (%d.%02d%%)",game.mStatistics.mLosses,percent,fraction); //$NON-NLS-1$
			}
	
			text_view = mView.findViewById(R.id.Statistics_Wins);
			text_view.setText(wins_text);
	
			text_view = mView.findViewById(R.id.Statistics_Losses);
			text_view.setText(losses_text);
		}			
		if(game.mStatistics.mBestTime > 0) {
			text_view =  mView.findViewById(R.id.Statistics_BestTime);
			// The best time is in seconds, e.g. 125 shows as "2:05"; 0 means none and leaves the
			// field unchanged.
			text_view.setText(String.format("%d:%02d",
					game.mStatistics.mBestTime/60,game.mStatistics.mBestTime % 60)); //$NON-NLS-1$
		}
		
		// getTime is in milliseconds and is cut to whole seconds.
		int time = (int)(game.getTime() / 1000);		
		text_view =  mView.findViewById(R.id.Statistics_CurrentTime);
		text_view.setText(String.format("%d:%02d",
				time/60,time % 60)); //$NON-NLS-1$
				    						
		builder.setView(mView);
		builder.setCancelable(true);
		builder.setTitle(game.gameInfo.getName());
		if(f_win_message) {
			builder.setPositiveButton(R.string.start_button,mStart);
			builder.setNegativeButton(R.string.exit_button,mClose);	
			builder.setOnCancelListener(mExitBack);
		} else {		
			builder.setPositiveButton(R.string.clear_button,mClear);
			builder.setNegativeButton(R.string.close_button,mClose);
			builder.setOnCancelListener(mBack);
		}
		
		builder.show();
	}
}
