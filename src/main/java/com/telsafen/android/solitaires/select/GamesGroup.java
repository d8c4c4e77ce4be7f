/*
 * Reads one game group record from the catalogue stream and holds its sorted games; groups are
 * ordered by case-insensitive name.
 */
package com.telsafen.android.solitaires.select;

import android.content.res.Resources;

import com.telsafen.android.fav_solitaires.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

final class GamesGroup implements Comparable<GamesGroup> {
	final int Id;
	final GamesGroupElement [] Game;
	final String Name;
	
	GamesGroup(Resources resources, InputStream stream, int number) throws IOException {
		Id = number << 8;
		// The name offset is a little-endian 16-bit value; it is followed by a one-byte game count
		// and that many element records.
		int k = stream.read() & 0xFF;
		k = k + ((stream.read() & 0xFF) << 8);
		// names are stored as offsets from the base string resource id
		Name = resources.getString(R.string.game_text_000 + k);
		int count = stream.read();
		Game = new GamesGroupElement[count];
		for (int i = 0; i < count; i++)
			Game[i] = new GamesGroupElement(resources, stream, Id | i);
		
		Arrays.sort(Game);
	}

	@Override
	public int compareTo(GamesGroup another) {
		return Name.compareToIgnoreCase(another.Name);
	}
}
