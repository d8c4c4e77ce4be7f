/*
 * Keeps the favorite games as a sorted list of catalogue elements, looked up through a GameList
 * and saved in the default shared preferences as a digit string. The two-argument init reads that
 * string and falls back to mDefaultIds when nothing is stored. The three-argument init always uses
 * the ids it is given. addAndStore adds a new game, re-sorts, saves the list and refreshes the
 * list view on screen.
 */
package com.telsafen.android.solitaires.select;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;

import java.util.Collections;
import java.util.Vector;

public class Favorites extends Vector<GamesGroupElement> {
	private static final long serialVersionUID = 3642954620429686679L;
	private static final String FAVORITES_KEY = "Favorites";
	private final static int [] mDefaultIds = {0xD02,0x201,0x50E,0xD09,0x712,0x910,0xC0A,0x408};
	
	private Activity mActivity;
	private GameList mGameList;
	
	public void init(Activity activity, GameList game_list) {
		mActivity = activity;
		mGameList = game_list;
		String favorites = PreferenceManager.getDefaultSharedPreferences(activity).getString(FAVORITES_KEY, null);
		if (favorites != null) {
            // Each favorite takes four digits, two for the group number and two for the element
            // index, so "0514" becomes id (5 << 8) + 14 = 0x50E; trailing characters short of four
            // are ignored.
            int count = favorites.length()/4;
            clear();
            // A stored empty string leaves the list empty and does not fall back to the defaults.
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                	int group_id = (favorites.charAt(i*4) - '0') * 10 + (favorites.charAt(i*4 + 1) - '0');
                	int game_id = (favorites.charAt(i*4 + 2) - '0') * 10 + (favorites.charAt(i*4 + 3) - '0');
                    GamesGroupElement game = mGameList.getGameById((group_id << 8) + game_id);
                    // Ids that are no longer in the catalogue are skipped.
                    if (game != null)
                        this.add(game);
                }
            
                Collections.sort(this);
                return;
            }
        } else 
            setDefault();			
	}
	
	public void init(Activity activity, GameList game_list, int [] defaultIds) {
		mActivity = activity;
		mGameList = game_list;			
		setDefault(defaultIds);
	}
	
	public void setDefault() {
		setDefault(mDefaultIds);
	}
	
	public void setDefault(int [] defaultIds) {
		clear();
		
		for (int i = 0; i < defaultIds.length; i++) {
            GamesGroupElement game = mGameList.getGameById(defaultIds[i]);
            if (game != null)
                add(game);			
		}
		
		Collections.sort(this);			
	}
	
	public void store() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = settings.edit();
		StringBuilder builder = new StringBuilder();
		
		for (GamesGroupElement favorite : this) {			
			// Each byte is written as two decimal digits, the reverse of init; this round-trips
			// only for values below 100.
			int n = (favorite.Id >> 8) & 0xFF;
			builder.append((char)((n / 10) + '0'));
			builder.append((char)((n % 10) + '0'));
			n = favorite.Id & 0xFF;
			builder.append((char)((n / 10) + '0'));
			builder.append((char)((n % 10) + '0'));
		}
		
		editor.putString(FAVORITES_KEY, builder.toString());
		editor.commit();
	}
	
	public void addAndStore(GamesGroupElement e) {
		for (GamesGroupElement favorite : this) {
			// Duplicates are detected by id; a toast reports them, and nothing is saved.
			if (favorite.Id == e.Id) {
				Utils.Toast(mActivity, R.string.already_in_favorites, e.Name);
				return;
			}
		}
		
		add(e);
		
		Collections.sort(this);			
		
		store();
		
		// The activity's layout must contain ListPage_List.
		ListView list_view = mActivity.findViewById(R.id.ListPage_List);
		list_view.invalidateViews();
		Utils.Toast(mActivity, R.string.added_to_favorites, e.Name);
	}
}
