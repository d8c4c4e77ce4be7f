/*
 * Holds ad settings fetched from Firebase Remote Config and hands them to the banner and
 * fullscreen ad code. The constructor sets up the config with bundled defaults and starts a fetch.
 * onComplete activates the fetched values, picks the primary provider by name, and parses the
 * banner and fullscreen keys into language-aware maps for the default ads. getAdProviders builds
 * the array of available providers with the primary one first, which AdBanner tries first. If
 * config setup throws, mRemoteConfig stays null, every config step is skipped, and only the
 * built-in defaults are used.
 */
package com.telsafen.android.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.GameActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

public class AdManager implements OnCompleteListener<Void>
{
 private static final String PRIMARY_KEY = "android_primary_ads";
 private static final String FULLSCREEN_KEY = "android_fullscreen_ad";
 private static final String BANNER_KEY = "android_banner";

 private AdProvider mPrimaryAd = null;
 private final Vector<DefaultFullscreenAd> mDefaultFullscreenAds = new Vector<>();
 private final Vector<DefaultAdBanner> mDefaultAdBanners = new Vector<>();
 private final GameActivity mActivity;
 private FullscreenAd mFullscreenAd;

 private final FirebaseRemoteConfig mRemoteConfig;

 public AdManager(GameActivity activity)
 {
  mActivity = activity;
  // Stays null if setup throws IllegalStateException, and every later config use checks for that.
  FirebaseRemoteConfig config = null;
  try {
   config = FirebaseRemoteConfig.getInstance();
   FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
           .setDeveloperModeEnabled(false)
           .build();
   config.setConfigSettings(configSettings);
   config.setDefaults(R.xml.remote_config_defaults);
  } catch (IllegalStateException ex) {
   ex.printStackTrace();
  }

  mRemoteConfig = config;
  updateAdSettings();
 }

 public GameActivity getActivity() {
  return mActivity;
 }

 /**
  * Banner size classes. AdManager.getBannerSize picks one from the display diagonal and the
  * shortest display side.
  */
 static final int BANNER_320X50 = 0;
 static final int BANNER_468X60 = 1;
 static final int BANNER_728X90 = 2;

 static int getBannerSize(Context context)
 {
  int result = BANNER_468X60;
  float diagonal = Utils.getDisplayDiagonal(context);
  int min_size = Utils.getMinDisplaySide(context);

  // A diagonal below 6 always gives 320x50. A diagonal of 7 with shortest side 400 gives 320x50,
  // and with 500 it keeps 468x60. A diagonal of 10 with 600 gives 468x60, and with 800 it gives
  // 728x90.
  if (diagonal < 6.0f)
   result = BANNER_320X50;
  else if (diagonal < 9.0f) {
   if (min_size < 468)
    result = BANNER_320X50;
  }
  else if (min_size < 728)
   result = BANNER_468X60;
  else
   result = BANNER_728X90;
  return result;
 }

 int getBannerSize()
 {
  return getBannerSize(mActivity);
 }

 Vector<DefaultAdBanner> getDefaultAdBanners() {
  Vector<DefaultAdBanner> banners;
  // Until a banner config is parsed, each call returns a new one-item list built from the activity
  // alone, so callers never get an empty list.
  if(mDefaultAdBanners.size() > 0)
   banners = mDefaultAdBanners;
  else {
   banners = new Vector<>();
   banners.add(new DefaultAdBanner(mActivity));
  }
  return banners;
 }

 private void updateAdSettings()
 {
  if(mRemoteConfig != null) {
   // The 60 is the cache expiration in seconds, so a fetch within that time may reuse cached
   // values.
   mRemoteConfig.fetch(60).addOnCompleteListener(this);
  }
 }

 @Override
 public void onComplete(@NonNull Task<Void> task) {
  if(mRemoteConfig != null && task.isSuccessful()) {
   mRemoteConfig.activateFetched();

   String lang = Locale.getDefault().getLanguage();

   String primary_ads = mRemoteConfig.getString(PRIMARY_KEY);
   // When no enum name matches ignoring case, the previous primary provider is kept.
   if (primary_ads != null) {
    for (AdProviders ad : AdProviders.values()) {
     if (ad.mName.equalsIgnoreCase(primary_ads))
      mPrimaryAd = ad.mProvider;
    }
   }

   Map<String, String> banner = getKey(BANNER_KEY, lang);
   if (banner != null) {
    mDefaultAdBanners.clear();
    mDefaultAdBanners.add(new DefaultAdBanner(mActivity, banner));
   }

   Map<String, String> fullscreen = getKey(FULLSCREEN_KEY, lang);
   if (fullscreen != null) {
    mDefaultFullscreenAds.clear();
    mDefaultFullscreenAds.add(new DefaultFullscreenAd(mActivity, fullscreen));
    // Default fullscreen ads are replaced only when the key parsed, but the fullscreen provider
    // list is refreshed after every successful fetch.
    getFullscreenAd().setDefaultAds(mDefaultFullscreenAds);
   }
   getFullscreenAd().updateAdProviderList();
  }
 }

 // Parses 'key="value";key.lang="value"' pairs; a key with the current language suffix overrides the plain one.
 private Map<String, String> getKey(String config_key, String current_lang) {
  if(mRemoteConfig == null)
   return null;

  String config_value = mRemoteConfig.getString(config_key);
  if(config_value == null)
   return null;

  Map<String, String> result = new HashMap<>();
  Scanner scanner = new Scanner(config_value);
  scanner.useDelimiter(";");
  while(scanner.hasNext()) {
   String pair = scanner.next();
   // Given 'url="a";url.de="b"' with language "de", the plain key stores a and the "de" key then
   // overwrites it with b. With language "en", the ".de" key is skipped and a stays. In reverse
   // order, the plain key is skipped because the language key is already present.
   int pos = pair.indexOf('=');
   if(pos > 0) {
    String key = pair.substring(0, pos).trim();
    // The value runs from the first quote after '=' to the last quote in the pair, and must hold
    // at least one character, so "" is rejected.
    pos = pair.indexOf('\"', pos+1);
    int pos2 = pair.lastIndexOf('\"');
    if(pos >= 0 && pos + 1 < pos2) {
     String value =  pair.substring(pos + 1, pos2);
     pos = key.indexOf('.');
     if(pos > 0) {
      String lang = key.substring(pos + 1);
      if(lang.equalsIgnoreCase(current_lang)) {
       key = key.substring(0, pos);
       result.put(key, value);
      }
     }
     else if(!result.containsKey(key)) {
      result.put(key, value);
     }
    }
   }
  }

  // Returning null when nothing parsed makes onComplete keep its earlier defaults.
  return result.size() > 0? result : null;
 }

 AdProvider[] getAdProviders()
 {
  // The first pass counts the available providers to size the array, and the second pass fills it.
  int count = 0;

  for(AdProviders ad : AdProviders.values()) {
   if(ad.mProvider.isAvailable())
    count ++;
  }

  AdProvider[] providers = new AdProvider[count];
  if(count > 0) {

   count = 0;
   for(AdProviders ad : AdProviders.values()) {
    // Stops filling if more providers report available on the second pass than on the first.
    if(count >= providers.length) break;

    if(ad.mProvider.isAvailable()) {
     // With ADMOB and FACEBOOK available and FACEBOOK primary, ADMOB goes to index 0, and at count
     // 1 it is shifted to index 1 and FACEBOOK is put at 0.
     if(count > 0 && ad.mProvider == mPrimaryAd) {
      System.arraycopy(providers, 0, providers, 1, count);
      providers[0] = ad.mProvider;
     }
     else
      providers[count] = ad.mProvider;
     count++;
    }
   }
  }
  return providers;
 }

 boolean isPrimaryAdProvider() {
  return mPrimaryAd != null;
 }

 public boolean isFullscreenAd() {
  // Any non-zero AD_TYPE, including the default 1, counts as fullscreen.
  return mActivity.mSettings.getInt("AD_TYPE", 1) != 0;
 }

 public FullscreenAd getFullscreenAd() {
  if(mFullscreenAd == null) {
   mFullscreenAd = new FullscreenAd(mActivity);
  }
  return mFullscreenAd;
 }
}
