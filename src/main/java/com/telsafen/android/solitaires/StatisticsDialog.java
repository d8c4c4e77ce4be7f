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
		// Resets the counters, then opens a new statistics dialog showing the zeroed values.
		public void onClick(DialogInterface dialog, int which) {
			GamePlay play = mGame;
			mGame.mLosses = 0;
			play.mWins  = 0; 
			mGame.mBestTime = 0;
			new StatisticsDialog(mGame, false);
		}
	};

	private DialogInterface.OnClickListener mClose =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	private DialogInterface.OnClickListener mStart =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mGame.Start();
		}
	};

	private DialogInterface.OnCancelListener mBack =
		new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			mGame.ResumeTime();			
		}
	};

	private DialogInterface.OnCancelListener mExitBack =
		new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			mGame.mActivity.finish();			
		}
	};
	  
	public StatisticsDialog(GamePlay game, boolean f_win_message) {
		mGame = game;

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(game.mActivity);
		mView = LayoutInflater.from(game.mActivity).inflate(R.layout.statistics_view, null);
				
		TextView text_view;
		text_view = (TextView)mView.findViewById(R.id.StatisticsGameName);
		text_view.setText(f_win_message ? R.string.win_message : R.string.statistics);
		
		// With total 0 the wins and losses fields keep their layout text.
		int total = game.mWins + game.mLosses;
		if(total > 0) {
			text_view = (TextView)mView.findViewById(R.id.StatisticsTotal);
			text_view.setText(Integer.toString(total));
	
			String wins_text, losses_text;
			if(game.mWins == 0) {
				wins_text = "0 (0.00%)"; //$NON-NLS-1$
				losses_text = String.format("%d (100.00%%)",game.mLosses); //$NON-NLS-1$
			} else if (game.mLosses == 0) {
				losses_text = "0 (0.00%)";  //$NON-NLS-1$
				wins_text = String.format("%d (100.00%%)", game.mWins); //$NON-NLS-1$
			} else {
				// percentage in hundredths, split into whole and fractional parts
				int percent = (game.mWins * 10000)/total;
				int fraction = percent % 100;
				percent = percent/100;
				wins_text = String.format("%d (%d.%02d%%)", game.mWins,percent,fraction); //$NON-NLS-1$
				percent = 100 - percent;
				if(fraction > 0) {
					--percent;
					fraction = 100 - fraction;
				}
				losses_text = String.format("%d (%d.%02d%%)",game.mLosses,percent,fraction); //$NON-NLS-1$
			}
	
			text_view = (TextView)mView.findViewById(R.id.StatisticsWins);
			text_view.setText(wins_text);
	
			text_view = (TextView)mView.findViewById(R.id.StatisticsLosses);
			text_view.setText(losses_text);
		}			
		// mBestTime is in seconds, e.g. 125 shows "2:05"; mCurrentTime below is in milliseconds.
		if(game.mBestTime > 0) {
			text_view =  (TextView)mView.findViewById(R.id.StatisticsBestTime);
			text_view.setText(String.format("%d:%02d",
					game.mBestTime/60,game.mBestTime % 60)); //$NON-NLS-1$
		}
		
		int time = (int)(game.mCurrentTime / 1000);		
		text_view =  (TextView)mView.findViewById(R.id.StatisticsCurrentTime);
		text_view.setText(String.format("%d:%02d",
				time/60,time % 60)); //$NON-NLS-1$
				    						
		builder.setView(mView);
		builder.setCancelable(true);
		builder.setTitle(game.mActivity.mGameName);
		// After a win, Start begins a new game and Back finishes the activity. Otherwise Back
		// resumes the paused timer.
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
