/*
 * Loads one built-in game's rule, demo and help data from the games_data raw resource. It uses the
 * offset and three sizes from the game's BuiltinGameInfo. The three blocks sit back to back from
 * that offset, and each becomes a BitStack.
 */
package com.telsafen.android.solitaires;

import android.content.Context;
import android.content.res.Resources;

import com.telsafen.android.select.BuiltinGameInfo;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataSource {
	public final int mOffset;
	public final int mRuleSize;
	public final int mDemoSize;
	public final int mHelpSize;
	
	public BitStack mRule;
	public BitStack mDemo;
	public BitStack mHelp;

	public DataSource(Context context, BuiltinGameInfo game_info) throws IOException
	{
		mOffset = game_info.Position;
		mRuleSize = game_info.RuleSize;
		mDemoSize = game_info.DemoSize;
		mHelpSize = game_info.HelpSize;

		// With a negative offset nothing is read and all three BitStacks stay null.
		if (mOffset >= 0)
		{
			Resources resources = context.getResources();
			DataInputStream stream = new DataInputStream(resources.openRawResource(com.telsafen.android.fav_solitaires.R.raw.games_data));

			stream.skipBytes(mOffset);
			
			byte[] data = new byte[mRuleSize];
			// readFully throws EOFException if the resource ends before the block is complete.
			stream.readFully(data);
			mRule = new BitStack(data);
			
			data = new byte[mDemoSize];
			stream.readFully(data);
			mDemo = new BitStack(data);
			
			data = new byte[mHelpSize];
			stream.readFully(data);
			mHelp = new BitStack(data);
			
			mRule.resetPos();
			stream.close();
		}
	}
}
