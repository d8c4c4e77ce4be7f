package com.telsafen.android.solitaires;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.options.CardBackChooser;

public class PlayActivity extends GameActivity 
	implements CardBackChooser.ChangeListener {	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		TextView title= (TextView) findViewById(R.id.game_title_text);
		title.setText(mGameName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared on each resume so the next pause saves again. A started game only resumes its
		// timer; a new one starts once the z-buffer exists.
		mGameSaved = false;
		GamePlay game_play = (GamePlay)mView.mGame;
		if(game_play.mStarted)
			game_play.ResumeTime();
		else
			new Handler().post(mGameStart);
	}
	
	private boolean mGameSaved = false;	
	
	@Override
	protected void onSaveInstanceState(Bundle save) {		
		// Stores synchronously and sets mGameSaved, so the following onPause skips its background
		// save.
		GamePlay game_play = (GamePlay)mView.mGame;

		game_play.resumeAllAction();
		game_play.Store();
		mGameSaved = true;
	}
		
	@Override
	protected void onPause() {		
		if(!mGameSaved) {
			GamePlay game_play = (GamePlay)mView.mGame;

			game_play.resumeAllAction();
			game_play.PauseTime();
			// Saving runs on its own thread so the pause is not delayed by Store.
			new Thread(new GamePlaySaving(game_play),"GamePlaySaving").start();			
		}
				
		super.onPause();
	}
	
	private class GamePlaySaving implements Runnable {
		private final GamePlay mGamePlay;
		
		GamePlaySaving(GamePlay game_play) {
			mGamePlay = game_play;
		}
		
		@Override
		public void run() {
			mGamePlay.Store();
		}		
	}
			
	@Override
	protected void onDestroy() {
		GamePlay game_play = (GamePlay)mView.mGame;
		if(game_play != null) game_play.resumeAllAction();
		super.onDestroy();
	}

	// waits until the z-buffer exists before starting the game
	private final Runnable mGameStart = new Runnable() {
		@Override
		public void run() {
			// Reposts itself on the main thread until mZBuffer has been created.
			if(mZBuffer == null)
				new Handler().post(mGameStart);
			else
				((GamePlay)mView.mGame).Start();			
		}
	};
			
	@Override
	protected void createGame(GameView view) {
		GamePlay game;
		
		// Type 0, 1 and 2 select the game class; any other type leaves the view without a game.
		switch(mGameType) {
		case 0: game = new GamePlay_Type0(this, view, mSource); break;
		case 1: game = new GamePlay_Type1(this, view, mSource); break;
		case 2: game = new GamePlay_Type2(this, view, mSource); break;
		default: return;
		}

		view.setGame(this, game);
	}

	@Override
	protected void loadOptions() {		
		boolean f_old_mirror = mMirror;
		boolean f_old_hide_pack_size = mHidePackSize;

		super.loadOptions();
	
		if((mMirror != f_old_mirror) 
		|| (f_old_hide_pack_size != mHidePackSize)) {
			// During onCreate, mView is still null, so option changes redraw only once the view
			// exists.
			if(mView != null) {
				mView.mGame.setScreenSize(mZBuffer.getWidth(), mZBuffer.getHeight());
				mView.mGame.RedrawZBufferAndInvalidateView();
			}
		}
	}

	@Override
	public void redraw() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mView.mGame.RedrawZBufferAndInvalidateView(); 						
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Utils.createMenu(this,menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		GamePlay game = (GamePlay)mView.mGame;
		game.isEnableEvent();
		return Utils.onMenuItemSelected(this,item,this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)){
			GamePlay game = (GamePlay)mView.mGame;
			game.isEnableEvent();
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean isTrialFinish() {return false;}

	@Override
	public void onCardBackChanged(int number) {
		mView.mGame.mCardData.setBackNumber(number,true);
		mView.mGame.RedrawZBufferAndInvalidateView();
	}

}
