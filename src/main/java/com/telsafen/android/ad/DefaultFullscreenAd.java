/*
 * Holds a fallback full-screen ad described by a page URL plus an optional button label and link.
 * It is filled from a map or from XML attributes, and later language blocks can override those
 * values. Only keys that are present are assigned, and the button opens its link in a viewing
 * activity.
 */
package com.telsafen.android.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.xml.sax.Attributes;

public class DefaultFullscreenAd {
	private static final String URL_ATTR = "url";
	private static final String BUTTON_ATTR = "button";
	private static final String BUTTON_LINK_ATTR = "button_link";

	private final Context mContext;
	private String mUrl;
	private String mButton;
	private String mButtonLink;
	
	public DefaultFullscreenAd(Context context, Attributes attrs) {
		mContext = context;
		// Reuses the override logic, so fields start null and only attributes that are present are
		// set.
		updateForLanguage(attrs);
	}

	public DefaultFullscreenAd(Context context, Map<String, String> ad_data) {
		mContext = context;

		String attr_value = ad_data.get(URL_ATTR);
		if (attr_value != null)
			mUrl = attr_value;
		
		attr_value = ad_data.get(BUTTON_ATTR);
		if (attr_value != null)
			mButton = attr_value;

		attr_value = ad_data.get(BUTTON_LINK_ATTR);
		if (attr_value != null)
			mButtonLink = attr_value;
	}

	public void updateForLanguage(Attributes attrs) {
		String attr_value = attrs.getValue(URL_ATTR);
		if (attr_value != null)
			mUrl = attr_value;
		
		attr_value = attrs.getValue(BUTTON_ATTR);
		if (attr_value != null)
			mButton = attr_value;

		attr_value = attrs.getValue(BUTTON_LINK_ATTR);
		if (attr_value != null)
			mButtonLink = attr_value;
	}

	public void onButtonClick() {
		try {
			// Any exception from parsing the link or launching the activity is printed and
			// swallowed.
			Uri address = Uri.parse(mButtonLink);
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, address));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public String getButton() {
		// The label is reported only when there is a link for it to open; otherwise callers get
		// null.
		return mButtonLink != null ? mButton : null;
	}
}
