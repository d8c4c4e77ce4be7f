package com.telsafen.android.solitaires;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.BuiltinGameInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The rules of a built-in game from its help block in games_data (size bytes at offset), read as
 * BuiltinGameInfo reads it: the purpose text, then the sections; ids count from the first game
 * string.
 */
public class RulesDialog
{
	private static final int FIRST_STRING = 2131099680;

	private final AlertDialog.Builder mBuilder;

	public RulesDialog(Context context, String title, int offset, int size)
	{
		byte[] data = new byte[size];
		try (InputStream stream = context.getResources().openRawResource(R.raw.games_data)) {
			stream.skip(offset);
			stream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitStack stack = new BitStack(data);
		String purpose = context.getString(FIRST_STRING + stack.readInt(8, 12));
		CharSequence rules = BuiltinGameInfo.readRules(context, stack);

		TextView text = new TextView(context);
		int padding = (int)(16 * Utils.getScale(context));
		text.setPadding(padding, padding, padding, padding);
		text.setText(TextUtils.concat(purpose, "\n\n", rules));
		ScrollView view = new ScrollView(context);
		view.addView(text);
		mBuilder = new AlertDialog.Builder(context).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null);
	}

	public void show()
	{ mBuilder.show(); }
}
