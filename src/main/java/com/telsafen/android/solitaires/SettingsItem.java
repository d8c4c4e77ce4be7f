/*
 * Enum of boolean settings, each with a preference key, a default value, and string ids for its
 * name and comment.
 */
package com.telsafen.android.solitaires;

import android.content.Context;

import com.telsafen.android.fav_solitaires.R;

public enum SettingsItem {

	MIRROR_LAYOUT("MirrorLayout", R.string.pref_text_mirror, 0, false);
	
	public final String mKey;
	public final boolean mDefaultBoolean;
	
	private final int mNameId;
	private final int mCommentId;
	
	SettingsItem(String key, int name_id, int comment_id, boolean default_value) {
		mKey = key;
		mDefaultBoolean = default_value;
		mNameId = name_id;
		mCommentId = comment_id;
	}
	
	public String getName(Context context) {
		// A string id of 0 means none, so the getter returns null; MIRROR_LAYOUT has no comment.
		return (mNameId != 0) ? context.getString(mNameId) : null;
	}

	public String getComment(Context context) {
		return (mCommentId != 0) ? context.getString(mCommentId) : null;
	}
}
