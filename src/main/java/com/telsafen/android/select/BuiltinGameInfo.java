/*
 * Describes one built-in solitaire from a fixed-size record of the games list, and reads that
 * game's blocks from the games_data resource on demand. The constructor consumes one record: a
 * name string offset, a packed byte holding type, probability and complexity, the data position
 * and three block sizes. In games_data, each game's rules, demo and help blocks lie back to back
 * from Position, so each reader skips to its block's start. Type picks which GamePlay class is
 * built. The help block is read as a purpose string id followed by the rules sections.
 */
package com.telsafen.android.select;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.BitStack;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.solitaires.Demo;
import com.telsafen.android.solitaires.DemoV1;
import com.telsafen.android.solitaires.GamePlay;
import com.telsafen.android.solitaires.GamePlayType0;
import com.telsafen.android.solitaires.GamePlayType1;
import com.telsafen.android.solitaires.GamePlayType2;
import com.telsafen.android.solitaires.GamePreview;
import com.telsafen.android.solitaires.GameView;
import com.telsafen.android.solitaires.Rules;
import com.telsafen.android.ui.BaseActivity;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.RulesTextBuilder;

import java.io.IOException;
import java.io.InputStream;

public final class BuiltinGameInfo extends GameInfo {
	public final int Type;
	public final int Probability;
	public final int Complexity;
	public final int Position;
	public final int RuleSize;
	public final int DemoSize;
	public final int HelpSize;

	private final int mId;
	private final String mName;
	/**
	 * Customization value, 0 by default; BuiltinGameList saves only games whose value is non-zero.
	 */
	private int mCustomization = 0; 
	private final Resources mResources;
	/**
	 * Cached puzzle count; -1 means it has not yet been read from the rules.
	 */
	private int mPuzzleCount = -1;

	/**
	 * Reads exactly one 13-byte record in this order: a 2-byte name offset, 1 packed byte, a
	 * 4-byte position, then three 2-byte sizes. The stream must sit at the record's start and is
	 * left at the next record.
	 */
	BuiltinGameInfo(Resources res, InputStream stream, int id) throws IOException {
		mId = id;
		mResources = res;
		// string ids in the data are offsets from the first game string resource
		mName = res.getString(R.string.game_text_000 + readWord(stream));
		
		// Bit fields of the packed byte: Type in bits 0-1, Probability in bits 2-3, Complexity in
		// bits 4-7. For example, 0x29 gives Type 1, Probability 2 and Complexity 2.
		int value = stream.read();
		Type = value & 0x3;
		Probability = (value >> 2) & 0x3;
		Complexity = (value >> 4) & 0xF;
		Position = readDword(stream);
		RuleSize = readWord(stream);
		DemoSize = readWord(stream);
		HelpSize = readWord(stream);
	}

	/**
	 * Little-endian 32-bit read: bytes 01 02 03 04 give 0x04030201.
	 */
	private final int readDword(InputStream stream) throws IOException {
		int result = stream.read() & 0xFF;
		result |= (stream.read() & 0xFF) << 8;
		result |= (stream.read() & 0xFF) << 16;
		return result | (stream.read() << 24);
	}

	/**
	 * Little-endian 16-bit read: bytes 34 12 give 0x1234.
	 */
	private final int readWord(InputStream stream) throws IOException {
		int result = stream.read() & 0xFF;
		return result | ((stream.read() & 0xFF) << 8);
	}
	
	/**
	 * The group number is bits 8-11 of the id, so id 0x0305 is in group 3 and counts as a carpet
	 * game.
	 */
	public int getGroupNumber() {
		return (mId >> 8) & 0xF;
	}
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public boolean isCarpetType() {
		return getGroupNumber() == 3;
	}

	@Override
	public boolean isPyramidType() {
		return getGroupNumber() == 9;
	}

	@Override
	public boolean isCustomizable() {
		return true;
	}

	@Override
	public int getCustomization() {
		return mCustomization;
	}

	@Override
	public void setCustomization(int customization) {
		mCustomization = customization;
	}
	
	@Override
	public GamePlay createGamePlay(GameActivity activity, int puzzleNumber) {
		GamePlay play = null;
		switch (Type) {
			case 0:
				play = new GamePlayType0(activity, this, puzzleNumber);
				break;
			case 1:
				play = new GamePlayType1(activity, this, puzzleNumber);
				break;
			case 2:
				play = new GamePlayType2(activity, this, puzzleNumber);
				break;
		}
		// A Type outside 0..2 gives null, and no page is initialised.
		if (play != null)
			play.page.init();
		return play;
	}

	@Override
	public Demo createDemo(GameActivity activity) {
		Demo demo = null;
		
		try {
			// Any IOException while building or initialising the demo is logged, and null is
			// returned.
			demo = new DemoV1(activity, this);
			demo.getPage().init();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return demo;
	}

	@Override
	public boolean hasDemo(BaseActivity activity) {
		// A zero demo size means the game has no demo block.
		return DemoSize > 0;
	}

	/**
	 * The demo block follows the rules block in games_data.
	 */
	public BitStack getDemoStack(GameActivity activity) throws IOException {
		try (InputStream stream = activity.getResources().openRawResource(R.raw.games_data)) {
			stream.skip(Position + RuleSize);
			byte[] data = new byte[DemoSize];
			// A short read throws instead of building a stack from a partly filled buffer.
			if (stream.read(data) != DemoSize)
				throw new IOException("games_data ends inside the demo of " + mId);
			return new BitStack(data);
		}
	}

	@Override
	public GamePreview createPreview(GameActivity activity, GameView view, boolean sketch) throws IOException {
		return new GamePreview(activity, view, this, sketch);
	}

	/**
	 * The rule Puzzles of the game's rules block; 0 for a game without puzzles.
	 */
	@Override
	public int getPuzzleCount() {
		// The count is read once and cached; a failed read stores 0 so later calls don't retry.
		if (mPuzzleCount < 0) {
			try {
				mPuzzleCount = Rules.Companion.fromBuiltin(mResources, this).get("Puzzles", 0);
			} catch (IOException e) {
				e.printStackTrace();
				mPuzzleCount = 0;
			}
		}
		return mPuzzleCount;
	}

	@Override
	public Command[] getAdditionalCommands(GameActivity activity) {
		return new Command[0];
	}

	@Override
	public String getAuthor() {
		return "";
	}

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public String getPurpose(BaseActivity activity) {

		BitStack stack = null;
		
		Resources res = activity.getResources();
		try (InputStream stream = res.openRawResource(R.raw.games_data)) {
			// The help block comes after both the rules block and the demo block.
			stream.skip(Position + RuleSize + DemoSize);
			byte [] data = new byte[HelpSize];
			stream.read(data);
			stack = new BitStack(data);
		} 
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	    // The first field of the help block is the purpose string id, given as an offset from
	    // game_text_000.
	    int idx = stack.readInt(8,12);
	    return activity.getString(R.string.game_text_000+idx);
	}


	@Override
	public Spanned getRulesText(BaseActivity activity) {
		
		BitStack stack = null;
		
		Resources res = activity.getResources();
		try (InputStream stream = res.openRawResource(R.raw.games_data)) {
			stream.skip(Position + RuleSize + DemoSize);
			byte [] data = new byte[HelpSize];
			stream.read(data);
			stack = new BitStack(data);
		} 
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
        // skip the purpose string id
        stack.readInt(8,12);
        return readRules(activity, stack);
	}

	/** The sections of a help block, read after its purpose string id. */
	public static Spanned readRules(Context context, BitStack stack) {
	    RulesTextBuilder builder = new RulesTextBuilder(context);

	    // Each section holds a flag saying whether a second string id follows the title id, then
	    // an item count, then that many item string ids. These fields are read in the order they
	    // are stored.
	    int sectionCount = stack.getIntF(3, 8);
	    
        for (int section=0; section<sectionCount; section++) {
             boolean hasSecondId = stack.readFlag();
             int titleId = R.string.game_text_000+stack.readInt(8,12);
             if (hasSecondId) {
            	 int secondId = R.string.game_text_000+stack.readInt(8,12);
            	 builder.startSection(titleId, secondId); 
             }
             else builder.startSection(titleId);
             int itemCount = stack.getIntF(3, 8); 
             for (int item=0; item<itemCount; item++) {
                  builder.addItem(R.string.game_text_000+stack.readInt(8,12));
             }
             builder.endSection();
        }
        
        return builder.getText();
	}
}
