/*
 * Builds the game catalogue from a packed raw resource, shows a fixed favorites list, and lets the
 * user play, watch a demo or read the rules of a tapped game through a popup menu. Tapping a row
 * stores the game in mCurrentItem. showMenu then offers commands 102, 110 and 111, and
 * onPopupMenuSelect sends them to Play, Demo or Rules. The activity also keeps a report service
 * bound for its lifetime, reapplies the orientation preference, and reopens the About dialog after
 * the activity is recreated.
 */
package com.telsafen.android.solitaires.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.report.IServiceInterface;
import com.telsafen.android.report.ReportService;
import com.telsafen.android.solitaires.DemoActivity;
import com.telsafen.android.solitaires.GameActivity;
import com.telsafen.android.solitaires.PlayActivity;
import com.telsafen.android.solitaires.PopupMenu;
import com.telsafen.android.solitaires.RulesDialog;
import com.telsafen.android.solitaires.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FavoriteSelectActivity extends Activity implements PopupMenu.Listener, ServiceConnection, GameList {
	/**
	 * Request code for PlayActivity; onActivityResult checks it to decide whether to reapply the
	 * orientation preference.
	 */
	static final int PLAY_ACTIVITY = 5 << 8;
	protected static final int ABOUT_COMMAND = 100;

	/**
	 * Dialog codes saved under DIALOG_CODE_KEY; 16 * 256 + 1 is 4097, so an absent key, read as 0,
	 * matches neither code.
	 */
	final static int ABOUT_DIALOG = 16 * 256 + 1;
	final static int MENU_DIALOG = 16 * 256 + 2;
	
	/**
	 * Game ids pack the group number into the high byte and the element index into the low byte,
	 * so 0x50E is element 14 of group 5; Favorites.setDefault drops any id that has no matching
	 * game.
	 */
	private final static int [] mFavoritesIds = {0x100,0xD02,0x201,0x50E,0xD09,0x711,0x712,0x910,0xC0A,0xC0D,0xD0E,0x408};
	
	/**
	 * Groups sorted by name; getGameById searches these.
	 */
	GamesGroup [] mGames;
	/**
	 * Every element of every group, flattened into one array and sorted in element order.
	 */
	GamesGroupElement [] mAllGames;
	final Favorites mFavorites = new Favorites();
	private IServiceInterface mServiceInterface;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Applies the orientation preference before the superclass sets the activity up.
    	setOrientation();
        super.onCreate(savedInstanceState);
        // The bind happens before loading, so onDestroy's unbindService has a matching bind even
        // when loading fails below.
        bindService(new Intent(this, ReportService.class), this, BIND_AUTO_CREATE);

        try {
        	CreateGameTree();
		} 
        catch (IOException e) {
			// On a read failure the activity is left without content, and the list is never built.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return;
		}
        
        setContentView(R.layout.list_page);
        
        // The three-argument init fills the list from mFavoritesIds rather than from stored
        // preferences; it looks games up in mGames, so it must run after CreateGameTree.
        mFavorites.init(this, this, mFavoritesIds); 
        ListView list_view = findViewById(R.id.ListPage_List);
        list_view.setAdapter(new FavoritesAdapter(this, mFavorites));
        list_view.setOnItemClickListener(FavoritesOnItemClick);
        
        if (savedInstanceState != null) {
	        // getInt yields 0 when the key is absent, which matches no case, so only a saved About
	        // dialog is reopened.
	        switch (savedInstanceState.getInt(DIALOG_CODE_KEY)) {
	        case ABOUT_DIALOG:
	        	showAbout();
	        }
        }
    }
    
    protected static final String DIALOG_CODE_KEY = "DIALOG_CODE";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// mAboutDialog is non-null only while About is showing, because its dismiss listener
		// clears it.
		if (mAboutDialog != null) 
			outState.putInt(DIALOG_CODE_KEY, ABOUT_DIALOG);
  }


	@Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(this);
        super.onDestroy();
    }

	protected GamesGroupElement mCurrentItem = null;
	
    private void showMenu() {
		if (mCurrentItem != null) {
	    	PopupMenu menu = new PopupMenu(this, this);
			// HVGA screens get their own icon set; the command ids are the same in both branches.
			if (Utils.isHVGA(this)) {
				menu.addItem(102, R.string.play_menu_item, R.drawable.icon_hvga_start);
				// The demo entry appears only for games that have demo data.
				if (mCurrentItem.DemoSize > 0)
					menu.addItem(110, R.string.demo_menu_item, R.drawable.icon_hvga_demo);
				menu.addItem(111, R.string.rules, R.drawable.icon_hvga_rules);				
			} 
			else {
				menu.addItem(102, R.string.play_menu_item, R.drawable.icon_start);
				if (mCurrentItem.DemoSize > 0)
					menu.addItem(110, R.string.demo_menu_item, R.drawable.icon_demo);
				menu.addItem(111, R.string.rules, R.drawable.icon_rules);
			}
			
	    	menu.setTitle(mCurrentItem.Name);
	    	menu.show();
    	}            	
    }
    
    private final AdapterView.OnItemClickListener FavoritesOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // The adapter's item id is used as the game id; if no game matches, mCurrentItem
	        // becomes null and showMenu does nothing.
	        mCurrentItem = getGameById((int)id);
	        showMenu();
		}
    };
    
	private void CreateGameTree() throws IOException {
		InputStream stream = getResources().openRawResource(R.raw.games_list);
		// The first byte is the group count. Each GamesGroup then reads its own record from the
		// same stream, so groups must be read in file order.
		int count = stream.read();
		int total_count = 0;
		Resources resources = getResources();
		mGames = new GamesGroup[count];

		try {
			for (int i = 0; i < count; i++) {
				// The read index i becomes the group number, so ids stay fixed even though the
				// array is sorted below.
				mGames[i] = new GamesGroup(resources, stream, i);
				total_count += mGames[i].Game.length;
			}
		} finally {
			stream.close();
		}
		
		Arrays.sort(mGames);
		
		int n = 0;
		// total_count is the sum of all group sizes; for example, groups of 3 and 5 games give an
		// 8-slot array.
		mAllGames = new GamesGroupElement[total_count];
		for (int i = 0; i < mGames.length; i++)
			for (int k = 0; k < mGames[i].Game.length; k++)	
				mAllGames[n++] = mGames[i].Game[k];
		
		Arrays.sort(mAllGames);
	}
	
	protected void Play(GamesGroupElement element) {
		Intent intent = new Intent(this, PlayActivity.class);

		intent.putExtra(GameActivity.GAME_ID, element.Id).putExtra(GameActivity.GAME_TYPE, element.Type)
				.putExtra(GameActivity.GAME_NAME, element.Name);		
		
		startActivityForResult(intent, PLAY_ACTIVITY);
	}

	protected final void Rules(GamesGroupElement element) {		                
		// Help text follows the rule and demo data, so its offset skips both: Position 1000,
		// RuleSize 200 and DemoSize 50 give offset 1250, with length HelpSize.
		int off = element.Position + element.RuleSize + element.DemoSize;
		RulesDialog dialog = new RulesDialog(this, element.Name, off, element.HelpSize);
		dialog.show();
	}

	protected final void Demo(GamesGroupElement element) {
		Intent intent = new Intent(this, DemoActivity.class);

		intent.putExtra(GameActivity.GAME_ID, element.Id).putExtra(GameActivity.GAME_TYPE, element.Type)
				.putExtra(GameActivity.GAME_NAME, element.Name);
		
		startActivity(intent);
	}
	
	@Override
	public GamesGroupElement getGameById(int id) {
		// Masking keeps the group part, so id 0x50E looks in group 0x500 for element 0x50E; null
		// means there is no such group, or no such element in it.
		int group_id = id & 0xFF00;

		for (int i = 0; i < mGames.length; i++)
			if (mGames[i].Id == group_id) {
				for (int k = 0; k < mGames[i].Game.length; k++)
					if (mGames[i].Game[k].Id == id) 
						return mGames[i].Game[k];
				return null;
			}
		return null;
	}

	@Override
	public void onPopupMenuSelect(int command) {

		if (mCurrentItem != null) {
			// The command ids match those added in showMenu; any other id is ignored.
			switch (command) {
			case 102:
				Play(mCurrentItem);
				break;

			case 110:
				Demo(mCurrentItem);
				break;

			case 111:
				Rules(mCurrentItem);
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from play reapplies the orientation preference. Every result, whatever its
		// request code, then calls startSelection on the report service if it is connected.
		if (requestCode == PLAY_ACTIVITY) 
			setOrientation();
		
		if (mServiceInterface != null)
			try {
				mServiceInterface.startSelection();
			} 
		catch (RemoteException e) {
				e.printStackTrace();
			}
	}
	
	protected void setOrientation() {
		try {
			Resources res = getResources(); 
							
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference key is itself a string resource; a missing value defaults to "3",
			// which selects sensor orientation below.
			String value = prefs.getString(res.getString(R.string.pref_orientation), "3");
			
			int new_orientation;
			switch (Integer.parseInt(value)) {
			case 1: new_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
			case 2: new_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
			case 3: new_orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR; break;
			// Any other number leaves the orientation unspecified. A non-numeric value throws, is
			// caught below, and leaves the orientation unchanged.
			default: new_orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}

			// A change is requested only when it differs from the current request.
			if (getRequestedOrientation() != new_orientation)
				setRequestedOrientation(new_orientation);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Utils.createMenu(this, menu);
		return true;
	}

	private Dialog mAboutDialog = null;
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item 112 opens About here so that the dialog can be tracked for restoring; all other
		// items go to the shared handler.
		if (item.getItemId() == 112) {
			showAbout();
			return true;
		}
		else
			return Utils.onMenuItemSelected(this, item, null);
	}

	private void showAbout() {
		mAboutDialog = Utils.About(this);
		mAboutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAboutDialog = null;
			}
		});
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder in the service interface and reports this process id to it.
		// mServiceInterface stays null until this runs, and other calls check for that.
		mServiceInterface = IServiceInterface.Stub.asInterface(service);
		try {
			mServiceInterface.Start(android.os.Process.myPid());
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so that later calls skip the service.
		mServiceInterface = null;
	}

}
