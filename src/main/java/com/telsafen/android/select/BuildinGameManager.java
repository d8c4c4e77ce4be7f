package com.telsafen.android.select;

import android.content.res.Resources;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.ui.CommandListener;
import com.telsafen.android.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.Vector;

/**
 * Loads all built-in games from games_list, grouped and sorted, and keeps their per-game
 * customization in the settings.
 */
public class BuildinGameManager implements CommandListener {
	public final Vector<BuildinGameInfo> mAllGames;
	public final GamesGroup[] mGroups;

	final MainActivity mActivity;

	public BuildinGameManager(MainActivity activity) throws IOException {

		mActivity = activity;
		Resources res = activity.getResources();
		InputStream stream = res.openRawResource(R.raw.games_list);

		int n = stream.read();
		GamesGroup[] groups = new GamesGroup[n];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new GamesGroup(res, stream, i);
		}

		// Groups and the flat game list are sorted before any lookup or saving, so saved data
		// follows the sorted order.
		Arrays.sort(groups);

		mGroups = groups;

		mAllGames = new Vector<BuildinGameInfo>();

		for (GamesGroup group : mGroups) {
			for (BuildinGameInfo game : group.Game) {
				mAllGames.add(game);
			}
		}

		Collections.sort(mAllGames);

		// This must run after mAllGames and mGroups are filled, because restoring looks games up
		// in both.
		String data = activity.mSettings.getCustomizationData();
		if (data != null)
			setCustomizationData(data);
	}

	public BuildinGameInfo getGameById(int id) {
		// Group ids keep only the high byte, so id 0x0305 is searched for only in group 0x0300.
		int group_id = id & 0xFF00;

		for (GamesGroup group : mGroups) {
			if (group.Id == group_id) {
				for (BuildinGameInfo game : group.Game) {
					if (game.getId() == id) {
						return game;
					}
				}
				break;
			}
		}

		return null;
	}

	@Override
	public void doCommand(int command, Object data) {
		// Commands that don't carry a BuildinGameInfo, and unknown command numbers, are ignored.
		if (data instanceof BuildinGameInfo) {
			BuildinGameInfo game = (BuildinGameInfo) data;
			switch (command) {
			case 102:
				mActivity.startGame(game, true);
				break;
			case 110:
				mActivity.showRules(game);
				break;
			case 109:
				mActivity.startDemo(game);
				break;
			}
		}
	}

	public boolean isFavorite(int game_id) {
		for (GameListElement game : mActivity.mFavorites) {
			if (game.getId() == game_id)
				return true;
		}

		return false;
	}
	
	public void setCustomization(int game_id, int customization) {
		BuildinGameInfo game = getGameById(game_id);
		setCustomization(game, customization);
	}

	public void setCustomization(BuildinGameInfo game, int customization) {
		// A null game or an unchanged value writes nothing to the settings.
		if (game != null && game.getCustomization() != customization) {
			game.setCustomization(customization);
			mActivity.mSettings.setCustomizationData(getCustomizationData());
		}
	}

	/**
	 * The format is "id,customization;" for each game with a non-zero value, for example "773,2;".
	 * It gives null when every value is 0.
	 */
	private String getCustomizationData() {
		StringBuilder result = new StringBuilder();

		for (BuildinGameInfo game : mAllGames) {
			if (game.getCustomization() != 0) {
				result.append(game.getId());
				result.append(',');
				result.append(game.getCustomization());
				result.append(';');
			}
		}

		return result.length() == 0 ? null : result.toString();
	}

	private void setCustomizationData(String data) {
		// Reset first, so games missing from the string go back to 0.
		for (BuildinGameInfo game : mAllGames)
			game.setCustomization(0);

		Scanner scan = new Scanner(data);
		scan.useDelimiter(";");
		while (scan.hasNext()) {
			String value = scan.next();
			int idx = value.indexOf(',');
			// Entries with an empty id or no comma are skipped. Bad numbers and unknown ids leave
			// that game at 0.
			if (idx > 0) {
				try {
					int key = Integer.parseInt(value.substring(0, idx));
					int customization = Integer.parseInt(value.substring(idx + 1));

					BuildinGameInfo game = getGameById(key);
					if (game != null)
						game.setCustomization(customization);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
