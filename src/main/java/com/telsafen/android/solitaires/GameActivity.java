/*
 * Abstract base activity for a card game screen: onCreate reads the player's options, picks
 * fullscreen and animation step from the screen size, reads the game id, type and name from the
 * launching intent, loads three sound clips, lets the subclass build the game through createGame,
 * then finds the toolbars and the game view and binds to the report service. Once the binding
 * completes, onServiceConnected reports the start of a demo or a game by name. Subclasses must
 * supply createGame and redraw, and results from other screens either reload the options or
 * rebuild the background.
 */
package com.telsafen.android.solitaires;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.telsafen.android.background.Background;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.report.IServiceInterface;
import com.telsafen.android.report.ReportService;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.Toolbar;

import java.io.IOException;

public abstract class GameActivity extends MainActivity implements ServiceConnection {
	
	/**
	 * Values for mAutoplay; loadOptions parses them from a string preference whose default "1"
	 * gives AUTOPLAY_ON.
	 */
	static final int AUTOPLAY_OFF        = 0;
	static final int AUTOPLAY_ON         = 1;
	static final int AUTOPLAY_COLLECT_ALL = 2;
	  
	private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
	
	/**
	 * Indices into both SOUND_RES_ID and mSoundId, so they must stay below SOUND_COUNT and match
	 * the order of the resource array.
	 */
	private static final int TAKE_SOUND = 0;
	private static final int DROP_SOUND = 1;
	private static final int MOVE_SOUND = 2;
	
	private static final int SOUND_COUNT = 3;
	private static final int[] SOUND_RES_ID = {
		R.raw.take,
		R.raw.drop,
		R.raw.move
		};
	
	public static final String GAME_ID = "ID";
	public static final String GAME_TYPE = "Type";
	public static final String GAME_NAME = "Name";

	private Toolbar mToolbar, mRightToolbar;

	private SoundPool mSoundPool;
	/**
	 * Holds the ids that SoundPool.load returned, one per clip; playSound replaces an entry when
	 * it reloads that clip.
	 */
	private final int[] mSoundId = new int[SOUND_COUNT];
	private AudioManager mAudioManager;
	
	protected IServiceInterface mServiceInterface;	
	
	public GameView mView;
	int mGameId, mGameType;
	String mGameName;
	DataSource mSource;
	Background mBackground;
	/**
	 * onDestroy recycles this bitmap and clears the field when it is set.
	 */
	Bitmap mZBuffer = null;
	boolean mAnimation = true;
	boolean mDealAnimation = true;
	boolean mMirror = false;
	boolean mEnableKeyMode = false;
	boolean mEnableSound = true;
	boolean mHidePackSize = false;
	int mAutoplay = AUTOPLAY_ON;
	/**
	 * Stays 10 or is doubled once in onCreate on larger screens.
	 */
	int mAnimationStep = 10;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Runs before super.onCreate and before any view exists, so its updateToolbar call does
		// nothing here because mRightToolbar is still null; the call after createGame does the
		// real work.
		loadOptions();
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = Utils.getDisplayMetrics(this);
		// Goes fullscreen only when the screen is wider than tall, e.g. 800x480.
		if(dm.heightPixels < dm.widthPixels) 
			getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Example: 800x480 gives a longer side of 800 > 480, so the step becomes 20; on 480x320 it
		// stays 10.
		if(Math.max(dm.heightPixels, dm.widthPixels) > 480) 
			mAnimationStep *= 2;	
		
		mBackground = new Background(this, com.telsafen.android.theme.Background.BUILTIN_IDS);

		Intent intent = getIntent();		
		// Missing extras leave the id at -1, the type at 0 and the name null.
		mGameId = intent.getIntExtra(GAME_ID, -1);
		mGameType = intent.getIntExtra(GAME_TYPE, 0);
		mGameName = intent.getStringExtra(GAME_NAME);
		
		// On IOException only the trace is printed, mSource stays null and creation goes on.
		try {
			mSource = new DataSource(this, games.getGameById(mGameId));
		} catch (IOException e) {
			e.printStackTrace();
		}

		mSoundPool = new SoundPool(10, SOUND_COUNT, 0);
		for (int i = 0; i < SOUND_COUNT; i++)
			 mSoundId[i] = mSoundPool.load(this, SOUND_RES_ID[i], 1);
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		// Must come before the lookups below, because the toolbars and the game view belong to the
		// page that createGame shows; mView is only assigned after this call.
		createGame(mView);

		mToolbar = findViewById(R.id.GamePage_Toolbar);
		mRightToolbar = findViewById(R.id.game_right_toolbar);
		mView = (GameView) ((GamePage) getCurrentPage()).getGameView();

		// Now that the right toolbar may be found, this call applies the toolbar preference.
		updateToolbar();
		// onDestroy unbinds this connection.
		bindService(new Intent(this, ReportService.class), this, BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		// The pool is set to null after release, so a later playSound call skips playback instead
		// of using a released pool.
		unbindService(this);
		mSoundPool.release();
		mSoundPool = null;
		if (mZBuffer != null) {
			mZBuffer.recycle();
			mZBuffer = null;
		}
		
		super.onDestroy();
	}

	protected abstract void createGame(GameView view);

	public final void playSound(int id) {
		try {
			if (mEnableSound && (mSoundPool != null)) {
				// Scales by the current music-stream level over its maximum; e.g. level 6 of 15
				// plays at 0.4 on both channels, with no loop and normal rate.
				float volume = (float) mAudioManager.getStreamVolume(AUDIO_STREAM) / mAudioManager.getStreamMaxVolume(AUDIO_STREAM);
				mSoundPool.play(mSoundId[id], volume, volume, 0, 0, 1);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// reload the sound after a playback failure
			mSoundPool.unload(mSoundId[id]);
			mSoundId[id] = mSoundPool.load(this, SOUND_RES_ID[id], 1);
		}
	}

	public final void playTakeSound() {
		playSound(TAKE_SOUND);
	}

	public final void playDropSound() {
		playSound(DROP_SOUND);
	}
	
	public final void playMoveSound() {
		playSound(MOVE_SOUND);
	}

	protected void loadOptions() {
		Resources res = getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each group of options has its own try block, so one unreadable value leaves its old
		// field values and does not stop the others; sound defaults to off here although the field
		// starts as true.
		try {
			mDealAnimation = prefs.getBoolean(res.getString(R.string.pref_deal_animation), true);
			mAnimation = prefs.getBoolean(res.getString(R.string.pref_animation), true);
			mMirror = prefs.getBoolean(res.getString(R.string.pref_mirror), false);
			mEnableSound = prefs.getBoolean(res.getString(R.string.pref_sound), false);
			mHidePackSize = prefs.getBoolean(res.getString(R.string.pref_hide_pack_size), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A non-numeric stored value makes parseInt throw, which keeps the previous mAutoplay.
			String value = prefs.getString(res.getString(R.string.pref_autoplay), "1"); //$NON-NLS-1$
			mAutoplay = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// "1" maps to portrait, "2" to landscape, "3" (the default) to sensor and any other
			// number to unspecified; the orientation is requested only when it differs from the
			// current one.
			String value = prefs.getString(res.getString(R.string.pref_orientation), "3");
			int new_orientation;

			switch (Integer.parseInt(value)){
				case 1:
					new_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case 2:
					new_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case 3 :
					new_orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					break;
				default:
					new_orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
					break;
			}
			if(getRequestedOrientation() != new_orientation)
				setRequestedOrientation(new_orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This has no effect until mRightToolbar has been found in onCreate.
		updateToolbar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1001 reloads the options, and 1002 builds a new Background and redraws; other codes
		// are ignored.
		switch(requestCode) {
		case 1001:
			loadOptions();
			break;

		case 1002:
			mBackground = new Background(this, com.telsafen.android.theme.Background.BUILTIN_IDS);
			redraw();
			break;
		}
	}
	
	public abstract void redraw();
							
	/**
	 * mRightToolbar is null when the layout has none, so only the main toolbar is used then.
	 */
	public void invalidateToolbar() 
	{
		mToolbar.postInvalidate();
		if(mRightToolbar != null) mRightToolbar.postInvalidate();
	}
		
	public void setToolbarData(Command[][] toolbar_data) 
	{		
		// Both toolbars get the same commands, so switching which one is visible keeps the buttons
		// the same.
		mToolbar.setButtons(toolbar_data);
		if(mRightToolbar != null) mRightToolbar.setButtons(toolbar_data);
	}
	
	public void updateToolbar() {
		if(mRightToolbar != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The value "0" (the default) shows the main toolbar and hides the right one; any
			// other value does the reverse.
			if(prefs.getString(getString(R.string.pref_landscape_toolbar_key), "0").equals("0")) {
				mToolbar.setVisibility(View.VISIBLE);
				mToolbar.requestLayout();

				mRightToolbar.setVisibility(View.GONE);
			} else {			
				mToolbar.setVisibility(View.GONE);
				mRightToolbar.setVisibility(View.VISIBLE);
				mRightToolbar.requestLayout();
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Runs when the binding completes: a DemoActivity reports a demo start and any other
		// subclass a game start, under mGameName; a RemoteException is only printed.
		mServiceInterface = IServiceInterface.Stub.asInterface(service);
		try {
			if(this instanceof DemoActivity)
				mServiceInterface.startDemo(mGameName);
			else
				mServiceInterface.startGame(mGameName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The interface is null before the connection and after a disconnect, so callers must
		// check it.
		mServiceInterface = null;
	} 
}
