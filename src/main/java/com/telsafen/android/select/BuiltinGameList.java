/*
 * Loads the built-in games, grouped as stored in the games_list resource, and keeps them sorted
 * both by group and as one flat list. It routes start, rules and demo commands to the game
 * activity. It also holds each game's customization value, which is persisted through the activity
 * settings as one string. That string is rewritten on every change and re-applied at construction.
 */
package com.telsafen.android.select;

import android.content.res.Resources;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.ui.BaseActivity;
import com.telsafen.android.ui.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.Vector;

public class BuiltinGameList extends GameManager implements Command.Listener {
	public final Vector<BuiltinGameInfo> mAllGames;
	public final GamesGroup[] mGroups;

	final BaseActivity mActivity;

	public BuiltinGameList(BaseActivity activity) throws IOException {

		mActivity = activity;
		Resources res = activity.getResources();
		GamesGroup[] groups;
		try (InputStream stream = res.openRawResource(R.raw.games_list)) {
			// The first byte is the group count. Each GamesGroup then reads its own part of the
			// same stream in turn, so groups are built in file order before sorting.
			int n = stream.read();
			groups = new GamesGroup[n];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = new GamesGroup(res, stream, i);
			}
		}

		Arrays.sort(groups);

		mGroups = groups;

		mAllGames = new Vector<BuiltinGameInfo>();

		for (GamesGroup group : mGroups) {
			for (BuiltinGameInfo game : group.Games) {
				mAllGames.add(game);
			}
		}

		// Sorted by BuiltinGameInfo's natural ordering, separately from the group order.
		Collections.sort(mAllGames);

		// Saved customizations are applied only after mAllGames is filled, since parsing resets
		// every game and looks games up.
		String data = activity.settings.getCustomizationData();
		if (data != null)
			setCustomizationData(data);
	}

	public Vector<BuiltinGameInfo> getAllGames() {
		return mAllGames;
	}

	@Override
	public GameManager.Group[] getGroups() {
		return mGroups;
	}

	public BuiltinGameInfo getGameById(int id) {
		// The group is matched by the id's high byte, e.g. id 0x0305 is looked for in the group
		// whose Id is 0x0300. The loop stops after that group even when the game isn't in it.
		int group_id = id & 0xFF00;

		for (GamesGroup group : mGroups) {
			if (group.Id == group_id) {
				for (BuiltinGameInfo game : group.Games) {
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
	public void doCommand(Command command, Object data) {
		// Commands that don't carry a BuiltinGameInfo, and other commands, are ignored.
		if (data instanceof BuiltinGameInfo && mActivity instanceof GameActivity) {
			BuiltinGameInfo game = (BuiltinGameInfo) data;
			GameActivity activity = (GameActivity) mActivity;
			switch (command) {
			case START:
				activity.startGame(game, true, false);
				break;
			case RULES:
				activity.showRules(game);
				break;
			case DEMO:
				activity.startDemo(game);
				break;
			}
		}
	}

	public boolean isFavorite(int game_id) {
		GameInfo game = getGameById(game_id);
		return game != null && mActivity.getFavorites().isInFavorites(game);
	}
	
	public void setCustomization(int game_id, int customization) {
		BuiltinGameInfo game = getGameById(game_id);
		setCustomization(game, customization);
	}

	public void setCustomization(BuiltinGameInfo game, int customization) {
		// Settings are rewritten only when the value actually changes; a null game is ignored.
		if (game != null && game.getCustomization() != customization) {
			game.setCustomization(customization);
			mActivity.settings.setCustomizationData(getCustomizationData());
		}
	}

	/**
	 * The format is id,customization; for each game with a non-zero value, e.g. "773,2;" for game
	 * 773 set to 2. Returns null when every value is 0.
	 */
	private String getCustomizationData() {
		StringBuilder result = new StringBuilder();

		for (BuiltinGameInfo game : mAllGames) {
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
		// Every game is reset first, so games absent from the string go back to 0.
		for (BuiltinGameInfo game : mAllGames)
			game.setCustomization(0);

		Scanner scan = new Scanner(data);
		scan.useDelimiter(";");
		while (scan.hasNext()) {
			String value = scan.next();
			int idx = value.indexOf(',');
			// Entries with no comma, or a comma in first place, are skipped. Bad numbers are
			// logged and skipped, and unknown ids are ignored.
			if (idx > 0) {
				try {
					int key = Integer.parseInt(value.substring(0, idx));
					int customization = Integer.parseInt(value.substring(idx + 1));

					BuiltinGameInfo game = getGameById(key);
					if (game != null)
						game.setCustomization(customization);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
