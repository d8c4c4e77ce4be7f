/*
 * Parses one game record from the catalogue stream and orders games by name, placing a "10x"
 * variant after its lower-numbered siblings. Each record holds a 16-bit name offset, one packed
 * byte, a 32-bit Position and three 16-bit sizes, all little-endian.
 */
package com.telsafen.android.solitaires.select;

import android.content.res.Resources;

import com.telsafen.android.fav_solitaires.R;

import java.io.IOException;
import java.io.InputStream;

final class GamesGroupElement implements Comparable<GamesGroupElement> {
	final int Id;
	final int Type;
	final int Probability;
	final int Complexity;
	final int Position;
	final int RuleSize;
	final int DemoSize;
	final int HelpSize;
	final String Name;
	int Wins;
	int Losses;
	
	GamesGroupElement(Resources resources, InputStream stream, int id) throws IOException {
		Id = id;
		// names are stored as offsets from the base string resource id
		Name = resources.getString(R.string.game_text_000 + readWord(stream));
		int n = stream.read();
		// Bits 0-1 give Type, bits 2-3 Probability and bits 4-7 Complexity, so byte 0x37 yields 3,
		// 1 and 3.
		Type = n & 3;
		Probability = (n >> 2) & 3;
		Complexity = (n >> 4) & 15;		
		Position = readDword(stream);
		RuleSize = readWord(stream);
		DemoSize = readWord(stream);
		HelpSize = readWord(stream);
	}
	
	@Override
	public int compareTo(GamesGroupElement another) {
		// A plain comparison would put "Foo 10x" before "Foo 2x". Here, if the name up to one
		// character before "10x" prefixes the other name, and the other name has a digit from 2 to
		// 9 at the same index, the "10x" name sorts after it.
		int index = Name.indexOf("10x");
		if (index > 0) {
			if (another.Name.length() > index && another.Name.startsWith(Name.substring(0, index - 1))) {
				char ch = another.Name.charAt(index);
				if ((ch > '1') && (ch <= '9'))
					return ch - '1';
			}
		}
		else {
			index = another.Name.indexOf("10x");
			if (index > 0) {
				if (Name.length() > index && Name.startsWith(another.Name.substring(0, index - 1))) {
					char ch = Name.charAt(index);
					if ((ch > '1') && (ch <= '9'))
						return '1' - ch;
				}
			}			
		}
		
		return Name.compareToIgnoreCase(another.Name);
	}
	
	private final int readDword(InputStream stream) throws IOException {
		int dword = (stream.read() & 0xFF);
		
		dword |= ((stream.read() & 0xFF) << 8);
		dword |= ((stream.read() & 0xFF) << 16);
		dword |= (stream.read() << 24);

		return dword;
	}

	private final int readWord(InputStream stream) throws IOException {
		int word = (stream.read() & 0xFF);
		
		word |= ((stream.read() & 0xFF) << 8);

		return word;
	}
}
