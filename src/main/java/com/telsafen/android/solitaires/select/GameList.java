/*
 * Looks up a catalogue game by its packed group-and-index id.
 */
package com.telsafen.android.solitaires.select;

public interface GameList {
	GamesGroupElement getGameById(int id);
}
