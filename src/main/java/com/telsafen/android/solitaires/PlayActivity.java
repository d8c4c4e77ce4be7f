package com.telsafen.android.solitaires;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.options.CardBackChooser;
import com.telsafen.android.theme.Theme;

public class PlayActivity extends GameActivity 
	implements CardBackChooser.ChangeListener {	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		TextView title= findViewById(R.id.PageTitle_Text);
		title.setText(mGameName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared on each resume so the next pause saves again. A started game only resumes its
		// timer; a new one starts once the table has a size.
		mGameSaved = false;
		GamePlay game_play = (GamePlay)mView.getGame();
		if(!game_play.screen.isEmpty())
			game_play.resumeTime();
		else
			new Handler().post(mGameStart);
	}
	
	private boolean mGameSaved = false;	
	
	@Override
	protected void onSaveInstanceState(Bundle save) {		
		// Stores synchronously and sets mGameSaved, so the following onPause skips its background
		// save. Where it runs after onPause, that save already has the game.
		GamePlay game_play = (GamePlay)mView.getGame();

		if(!mGameSaved)
			game_play.storeState();
		mGameSaved = true;
	}
		
	@Override
	protected void onPause() {		
		if(!mGameSaved) {
			GamePlay game_play = (GamePlay)mView.getGame();

			game_play.pauseTime();
			// Saving runs on its own thread so the pause is not delayed by Store.
			new Thread(new GamePlaySaving(game_play),"GamePlaySaving").start();			
			mGameSaved = true;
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
			mGamePlay.storeState();
		}		
	}
			
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// waits until the table has a size before starting the game
	private final Runnable mGameStart = new Runnable() {
		@Override
		public void run() {
			// Reposts itself on the main thread until the table has a size.
			if(((GamePlay)mView.getGame()).screen.isEmpty())
				new Handler().post(mGameStart);
			else
				((GamePlay)mView.getGame()).start(false);			
		}
	};
			
	@Override
	protected void createGame(GameView view) {
		GamePlay game;
		
		// Type 0, 1 and 2 select the game class; any other type leaves the view without a game.
		switch(mGameType) {
		case 0: game = new GamePlayType0(this, games.getGameById(mGameId), -1); break;
		case 1: game = new GamePlayType1(this, games.getGameById(mGameId), -1); break;
		case 2: game = new GamePlayType2(this, games.getGameById(mGameId), -1); break;
		default: return;
		}

		game.page.init();
		showPage(game.page, false);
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
				mView.getGame().setScreenSize(mView.getWidth(), mView.getHeight());
				mView.getGame().correctAndRedraw(true);
			}
		}
	}

	@Override
	public void redraw() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mView.getGame().correctAndRedraw(true); 						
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
		return Utils.onMenuItemSelected(this,item,this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean isTrialFinish() {return false;}

	@Override
	public void onCardBackChanged(int number) {
		Theme.CARD_BACK.setPath("*" + number);
		mThemeManager.store();
		applyTheme();
	}

}
