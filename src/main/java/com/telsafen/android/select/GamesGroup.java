package com.telsafen.android.select;

import android.content.res.Resources;

import com.telsafen.android.fav_solitaires.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Record: a two-byte little-endian name offset, one byte with the game count, then each game's
 * record. A game record with RuleSize 0 only holds its place in the id numbering.
 */
final class GamesGroup extends GameManager.Group {
	final int Id;
	final BuiltinGameInfo [] Games;
	final String Name;

	GamesGroup(Resources resources, InputStream stream, int number) throws IOException {
		// The id comes from the group's position in the stream, so it does not change after
		// sorting.
		Id = number << 8;
		int nameIndex = stream.read() & 0xFF;
		nameIndex = nameIndex + ((stream.read() & 0xFF) << 8);
		// names are stored as offsets from the base string resource id
		Name = resources.getString(R.string.game_text_000 + nameIndex);
		int count = stream.read();
		Vector<BuiltinGameInfo> games = new Vector<>();
		for (int i = 0; i < count; i++) {
			BuiltinGameInfo game = new BuiltinGameInfo(resources, stream, Id | i);
			if (game.RuleSize != 0)
				games.add(game);
		}
		Games = games.toArray(new BuiltinGameInfo[0]);

		Arrays.sort(Games);
	}

	@Override
	public int getId() {
		return Id;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public GameInfo[] getGames() {
		return Games;
	}
}
