/*
 * Asks the user to help translate the app; the positive button opens a fixed web page through a
 * view intent. showOnce shows the prompt only while a preference flag is unset.
 */
package com.telsafen.android.solitaires;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telsafen.android.fav_solitaires.R;

public class Translation {

	private static final String SHOWED_KEY = "TRANSLATE_SHOWED";

	private static class TranslateButtonListener implements DialogInterface.OnClickListener {

		private final Context mContext;

		TranslateButtonListener(Context context) {
			mContext = context;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			startTranslationPage(mContext);
		}		
	}
	
	public static void show(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.translate_message);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(R.string.translate, new TranslateButtonListener(context));
		builder.show();
	}

	public static void showOnce(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		boolean showed = prefs.getBoolean(SHOWED_KEY, false);
		if(!showed) {
			show(context);
			
			SharedPreferences.Editor editor = prefs.edit();
			// The flag is set as soon as the dialog is shown, whatever the user picks, and commit
			// writes it synchronously.
			editor.putBoolean(SHOWED_KEY, true);
			editor.commit();			
		}
	}
	
	public static void startTranslationPage(Context context) {
		Uri uri = Uri.parse("http://translation-site.example/translation.html");
		// startActivity throws when no installed activity can view the address.
		context.startActivity( new Intent(Intent.ACTION_VIEW, uri));
	}
}
