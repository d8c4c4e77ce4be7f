/*
 * Configures the favourite-solitaires app on top of GameActivity by answering the base class's
 * overrides with ad providers, mini banners, links, default favourite ids and fixed settings.
 * onCreate builds settings, theme, fonts and background before the base setup, then lays a
 * full-screen popup layer over the content. A GoogleServices instance, created last in onCreate
 * and released in onDestroy, backs the Play-services check, analytics properties, billing and
 * rating. Each of those uses accepts it being null. Back presses and theme changes are routed to
 * the popup layer and to every view.
 */
package com.telsafen.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsafen.android.ads.AdProvider;
import com.telsafen.android.ads.Admob;
import com.telsafen.android.ads.ConsentInfo;
import com.telsafen.android.ads.GoogleConsentInfo;
import com.telsafen.android.ads.MiniBanner;
import com.telsafen.android.ads.MyTargetAds;
import com.telsafen.android.ads.YandexAds;
import com.telsafen.android.cards.ValueFontManager;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.inapp.GooglePlayBilling;
import com.telsafen.android.select.BaseSelectPage;
import com.telsafen.android.select.SelectPage;
import com.telsafen.android.solitaires.Settings;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Background;
import com.telsafen.android.theme.ThemeManager;
import com.telsafen.android.ui.options.CardsPage;
import com.telsafen.android.ui.popup.PopupLayer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

public class MainActivity extends GameActivity {

	/**
	 * Default favourite game ids, handed out by getDefaultFavoritesIds as this same array
	 * instance, so any change to its elements shows through there.
	 */
	public final static int[] defaultGameIds= new int[] { 256, 3330, 513, 1294, 3337, 1809, 1810, 2320, 3082, 3085, 1032, 3342 };
	/**
	 * Null until the end of onCreate and again after onDestroy, which is why every method that
	 * uses it checks for null first.
	 */
	private GoogleServices googleServices;
	/**
	 * Set only by createSelectPage, so it stays null until the base class asks for the page.
	 */
	private SelectPage selectPage;
	// The older page, popup and card classes use these.
	public ThemeManager mThemeManager;
	public ValueFontManager mValueFonts;
	public Background mBackground;
	public PopupLayer mPopupLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These four objects are built before super.onCreate, so they already exist while the base
		// class's creation code runs. Settings must come first because the theme manager is given
		// mSettings.
		mSettings = new Settings(this);
		mThemeManager = new ThemeManager(this, mSettings);
		mValueFonts = new ValueFontManager(this);
		mBackground = new Background(this);
		super.onCreate(savedInstanceState);
		// The popup layer is added after super.onCreate with addContentView, so it sits above the
		// content the base class set up and fills the whole window.
		mPopupLayer = new PopupLayer(this);
		addContentView(mPopupLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Google services are created last, so isGooglePlayServicesAvailable and rateApp see null
		// and fall back while the base onCreate is still running.
		googleServices = new GoogleServices(this);
	}

	/** The theme's colours and sizes show at once on the pages, the tables and the popups. */
	@Override
	public void applyTheme() {
		super.applyTheme();
		// Plain invalidate on the root would only redraw the decor view itself, so the whole view
		// tree is walked and every view is marked for redraw.
		invalidateAll(getWindow().getDecorView());
	}

	/**
	 * Depth-first walk: the view is invalidated first, then each child of a ViewGroup is visited
	 * recursively. A leaf view only invalidates itself.
	 */
	private static void invalidateAll(View view) {
		view.invalidate();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				invalidateAll(((ViewGroup) view).getChildAt(i));
	}

	/** Back closes a popup first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the popup layer exists and reports that it handled the key.
		// Otherwise the key goes to the base class unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopupLayer != null && mPopupLayer.onBackKey())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card set is imported only when the card-picker request succeeded and returned a
		// non-null data URI. Other results are left to the base class.
		if (requestCode == CardsPage.OPEN_CARD_SET && resultCode == RESULT_OK && data != null && data.getData() != null)
			CardsPage.addCardSet(this, data.getData());
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    // Column counts are recomputed for the new configuration only once the select page has
	    // been created.
	    if (selectPage != null)
	    	selectPage.updateGridColumnCount(config);
	}
	
	@Override
	public void onDestroy() {
		if (googleServices != null) {
			// The reference is cleared after release, so later availability checks return false
			// and analytics or rating calls skip Google services.
			googleServices.onDestroy();
			googleServices = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void restart() {
		// The default locale is reset to the stored defaultLocale before relaunch. The new
		// instance is started with CLEAR_TOP after this one is finished.
		Locale.setDefault(defaultLocale);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
	}

	@Override
	public BaseSelectPage createSelectPage() {
		selectPage = new SelectPage(this);
		return selectPage;
	}
	
	@Override
	public URL getPrivatePolicy() throws MalformedURLException {
		return new URL("https://developer.example/privacy.html");
	}

	@Override
	public AdProvider[] createAdProviders() {
		// A new array of three providers is built on every call, in this fixed order.
		return new AdProvider [] {
				new Admob(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"),
				new YandexAds(this, "R-M-XXXXXXX-X"),
		        new MyTargetAds(this, 0)
	    };

	}
	
	@Override
	public ConsentInfo getConsentInfo() {
		return new GoogleConsentInfo(this);
	}

	@Override
	public void initDefaultFullscreenAds(Vector<String> config) {
		// Adds a single entry, the app250_ads_url string resource, to the fullscreen-ads config.
		config.add(getString(R.string.app250_ads_url));
	}
	
	@Override
	public void initMiniBanners(Vector<MiniBanner> miniBanners) {
		// As an Android colour int, -1 is 0xFFFFFFFF, opaque white, and it is used to tint every
		// banner icon.
		final int iconColor = -1;
		
		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.icon_game, iconColor), 
				R.string.app250_name, 
				R.string.app250_info, 
				"https://play.google.com/store/apps/details?id=com.example.solitaires"));
		
		// The rate banner takes the action string "rateApp" instead of a store link and has no
		// separate info text.
		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.icon_old_rate, iconColor), 
				com.telsafen.android.yandex.R.string.rate_app,
				"rateApp"));
		
		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.freecell_icon, iconColor), 
				com.telsafen.android.yandex.R.string.freecell_app, 
				com.telsafen.android.yandex.R.string.freecell_app_info, 
				"https://play.google.com/store/apps/details?id=com.example.freecell"));

		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.klondike_icon, iconColor), 
				com.telsafen.android.yandex.R.string.klondike_app, 
				com.telsafen.android.yandex.R.string.klondike_app_info, 
				"https://play.google.com/store/apps/details?id=com.example.klondike"));

		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.pyramid_icon, iconColor),
				com.telsafen.android.yandex.R.string.pyramid_app, com.telsafen.android.yandex.R.string.pyramid_app_info, 
				"https://play.google.com/store/apps/details?id=com.example.pyramid"));

		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.spider_icon, iconColor),
				com.telsafen.android.yandex.R.string.spider_app, com.telsafen.android.yandex.R.string.spider_app_info, 
				"https://play.google.com/store/apps/details?id=com.example.spider"));
		
		miniBanners.add(new MiniBanner(this, 
				Utils.loadIcon(this, com.telsafen.android.yandex.R.drawable.icon_mahjongg, iconColor),
				com.telsafen.android.yandex.R.string.mahjongg_title, com.telsafen.android.yandex.R.string.mahjongg_info, 
				"https://play.google.com/store/apps/details?id=com.example.mahjong"));
	}
	
	@Override
	public boolean isGooglePlayServicesAvailable() {
		// Returns false while googleServices is null, before onCreate finishes or after onDestroy.
		return (googleServices != null) && 	googleServices.isAvailable();
	}

	@Override
	public void setAnalyticsUserProperty(String name, String value) {
		if (googleServices != null)
			googleServices.setAnalyticsUserProperty(name, value);
	}

	@Override
	protected boolean createBilling() {
		// Billing is set up only when Play services are available. The GooglePlayBilling object is
		// not kept here, and the return value only reports whether it was made.
		if (isGooglePlayServicesAvailable()) {
			new GooglePlayBilling(this, "fav_premium");
			return true;
		} else
			return false;
	}
	
	@Override
	public void rateApp() {
		// Falls back to the base class's rateApp whenever googleServices is null.
		if (googleServices != null)
			googleServices.rateApp();
		else super.rateApp();		
	}

	// ===== Settings ======
	
	@Override
	public int[] getDefaultFavoritesIds() {
		// Favourites are fixed (isFixedFavorites returns true), so this list acts as the set the
		// app offers.
		return defaultGameIds;
	}
	
	@Override
	public boolean allowRandomSolitaire() {
		return false;
	}
	
	@Override
	public String getAdsConfigFile() {
		return "a_rek.xml";
	}

	@Override
	public String getBackupFolderName() {
		return "FavoriteSolitaires";
	}

	@Override
	public boolean isFixedFavorites() {
		return true;
	}
	

	@Override
	public String getHomePage() {
		return "https://developer.example";
	}
	
	@Override
	public String getDeveloper() {
		return "Example Games inc.";
	}
	
	@Override
	public String getSupportEMail() {
		return "support@developer.example";
	}

	@Override
	public final boolean allowPublishGame() {
		return false;
	}
}
