/*
 * Shows the game's win and loss statistics in a dialog, either as the victory message or as a
 * plain statistics view. The constructor inflates the layout, colors the listed text views and
 * fills the table. showVictoryMessage adds the elapsed time and start and exit buttons, and may
 * play a sound on a background thread. showStatistics hides the time row, offers close and clear,
 * and resumes the game clock on close. The sound thread and button clicks share the player through
 * synchronized blocks and mStopped.
 */
package com.telsafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.solitaires.GamePlay;
import com.telsafen.android.solitaires.Statistics;

public class StatisticsDialog implements
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable,
	Dialog.OnButtonClickListener, Dialog.OnCloseListener {

	/**
	 * Views the constructor gives the theme's text color.
	 */
	private static final int TEXT_IDS[] = {
		R.id.Statistics_Title,
		R.id.Statistics_WinsLabel,
		R.id.Statistics_Wins,
		R.id.Statistics_LossesLabel,
		R.id.Statistics_Losses,
		R.id.Statistics_TotalLabel,
		R.id.Statistics_Total,
		R.id.Statistics_CurrentSeriesLabel,
		R.id.Statistics_CurrentSeries,
		R.id.Statistics_BestSeriesLabel,
		R.id.Statistics_BestSeries,
		R.id.Statistics_CurrentTimeLabel,
		R.id.Statistics_CurrentTime,
		R.id.Statistics_BestTimeLabel,
		R.id.Statistics_BestTime,
		R.id.Statistics_AverageTimeLabel,
		R.id.Statistics_AverageTime};


	/**
	 * Player that run creates on the sound thread; it is stored and cleared under this object's
	 * lock.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Set by stopPlayer, so a player the background thread makes afterwards is released, not kept.
	 */
	private boolean mStopped;

	private final View mRootView;
	private final GamePlay mGame;
	private final boolean mVictoryMessage;

	@SuppressLint("DefaultLocale")
	private StatisticsDialog(GamePlay game, boolean victoryMessage) {
		mGame = game;
		mVictoryMessage = victoryMessage;
		LayoutInflater inflater = LayoutInflater.from(game.getActivity());
		mRootView = inflater.inflate(R.layout.statistics_view, null);

		final int textColor = game.getActivity().getUiTheme().getTextColor();

		for(int id : TEXT_IDS) {
			TextView view = mRootView.findViewById(id);
			view.setTextColor(textColor);
		}

		setTable();

		TextView titleView = mRootView.findViewById(R.id.Statistics_Title);

		if(victoryMessage) {
			if(titleView != null)
				titleView.setText(R.string.win_message);

			// Converts elapsed milliseconds to whole seconds; 3725 s shows as 1:02:05 and 125 s as
			// 2:05.
			int time = (int)(game.getTime() / 1000);

			setText(R.id.Statistics_CurrentTime, 
					(time >= 3600)  ? String.format("%d:%02d:%02d", time/3600, (time%3600)/60, time%60)
					                : String.format("%d:%02d", time/60, time%60));
		}
		else {
			if(titleView != null)
				titleView.setText(game.getGameInfo().getName());
			View view = mRootView.findViewById(R.id.Statistics_CurrentTimeRow);
			if(view != null)
				view.setVisibility(View.GONE);
		}
	}

	private void setTable() {
		// Also called after clearing, so the open dialog shows the reset numbers.
		Statistics statistics = mGame.mStatistics;

		setText(R.id.Statistics_Wins, statistics.getWins());
		setText(R.id.Statistics_Losses, statistics.getLosses());
		setText(R.id.Statistics_Total, statistics.getTotal());
		setText(R.id.Statistics_CurrentSeries, statistics.getCurrentSeries());
		setText(R.id.Statistics_BestSeries, statistics.getBestSeries());
		setText(R.id.Statistics_BestTime, statistics.getBestTime());
		setText(R.id.Statistics_AverageTime, statistics.getAverageTime());
	}

	private void setText(int viewId, String text) {
		TextView view = mRootView.findViewById(viewId);
		if(view != null)
			view.setText(text);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayer();
		// Returning false lets MediaPlayer go on to call onCompletion, whose second stopPlayer
		// finds mPlayer already null.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayer();		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only the prepareAsync path reaches here, and playback starts once the file is ready.
		mp.start();		
	}

	private synchronized void stopPlayer() {
		mStopped = true;
		if(mPlayer != null) {
			// stop can throw when the player never started; catching it lets reset and release
			// still run.
			try {
				mPlayer.stop();
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void run() {
		// Runs on the sound thread; a null sound setting plays nothing.
		GameActivity activity = mGame.getActivity();
		String fileName = activity.getSettings().getVictorySound();

		if(fileName != null) {
			MediaPlayer player = null;

			try {
				Thread.sleep(250);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// An empty setting means the bundled applause, and any other value is used as a
				// data source and prepared asynchronously.
				if(fileName.length() == 0) {
					player = MediaPlayer.create(activity, R.raw.applause);
					player.setOnPreparedListener(this);
					player.setOnCompletionListener(this);
					player.setOnErrorListener(this);
					// MediaPlayer.create returns an already prepared player, so onPrepared is not called
					player.start();
				}
				else {
					player = new MediaPlayer();
					player.setOnPreparedListener(this);
					player.setOnCompletionListener(this);
					player.setOnErrorListener(this);
					player.setDataSource(fileName);
					player.prepareAsync();
				}

				// Stored only once setup succeeded; on an exception mPlayer is left unchanged and the
				// player is released, as it is when a button stopped the sound meanwhile.
				synchronized(this) {
					if(mStopped)
						player.release();
					else
						mPlayer = player;
				}
			} catch(Exception e) {
				e.printStackTrace();
				if(player != null)
					player.release();
			}
		}
	}

	public static void showVictoryMessage(GamePlay game) {
		GameActivity activity = game.getActivity();

		StatisticsDialog dialog = new StatisticsDialog(game, true);

		Dialog dlg = new Dialog(activity, false);
		dlg.setView(dialog.mRootView);
		dlg.setStatisticsButtons(R.string.start_button, R.string.exit_button, dialog, false);
		dlg.show();

		// Sound plays only with the flag on and the ringer in normal mode, so silent and vibrate
		// modes stay quiet; run gets its own thread because it sleeps and may load a file.
		if(activity.getSettings().get(Flag.VICTORY_SOUND)) {
			final AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);						
			if(manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				Thread soundThread = new Thread(dialog, "Victory sound");
				soundThread.start();
			}
		}		
	}

	public static void showStatistics(GamePlay game) {
		StatisticsDialog dialog = new StatisticsDialog(game, false);

		Dialog dlg = new Dialog(game.getActivity(), true);
		dlg.setView(dialog.mRootView);
		dlg.setStatisticsButtons(R.string.close_button, R.string.clear_button, dialog, true);
		// Only this dialog gets a close listener, so only it resumes the game clock.
		dlg.setOnCloseListener(dialog);
		dlg.show();
	}

	@Override
	public void onDialogButtonClicked(int button) {
		if(mVictoryMessage) {
			// Any button stops the sound first; buttons other than 0 and 2 do nothing more.
			stopPlayer();

			switch(button) {
			case 0:	// start button
				mGame.newGame();
				break;
			case 2:	// exit button
				mGame.getActivity().pageBack();
				break;
			}
		}
		else {
			switch(button) {
			case 2:	// clear button
				GameActivity activity = mGame.getActivity();

				// Asks first; only button 0 clears, saves and refreshes the still-open table.
				Dialog.showQuestion(activity, R.string.clear_question, new Dialog.OnButtonClickListener() {
					@Override
					public void onDialogButtonClicked(int button) {
						if(button == 0) {
							mGame.mStatistics.clear();
							mGame.mStatistics.store(mGame);
							setTable();
						}				
					}
				});
				break;
			}
		}		
	}

	@Override
	public void onDialogClosed() {
		if(!mVictoryMessage)
			mGame.resumeTime();
	}
}
