/*
 * Puts the Google Mobile Ads AdView and InterstitialAd behind AdProvider for a single ad unit id,
 * and passes each load result on to the listener given with that request.
 */
package com.telsafen.android.ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Google AdMob banners and interstitials for one ad unit.
 */
class Admob(activity: Activity, private val adUnitId: String) : AdProvider(activity) {
    private var banner: AdView? = null
    private var interstitial: InterstitialAd? = null

    override val name = "admob"

    override fun loadBanner(frame: ViewGroup, listener: Listener) {
        // The AdView is made once and added to the frame of the first call; later calls reuse it
        // and ignore the frame passed in.
        val view = banner ?: AdView(activity).also {
            it.setAdSize(AdSize.BANNER)
            it.setAdUnitId(adUnitId)
            banner = it
            bannerView = it
            frame.addView(it)
        }
        // A new listener replaces the old one on each call, so only the caller of the latest load
        // hears its result.
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() = listener.onAdLoaded(this@Admob)
            override fun onAdFailedToLoad(errorCode: Int) = listener.onAdFailed(this@Admob)
        })
        view.loadAd(AdRequest.Builder().build())
    }

    override fun loadFullscreen(listener: Listener) {
        // Each call makes a new interstitial that replaces the previous one.
        val ad = InterstitialAd(activity)
        ad.setAdUnitId(adUnitId)
        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() = listener.onAdLoaded(this@Admob)
            override fun onAdFailedToLoad(errorCode: Int) = listener.onAdFailed(this@Admob)
        })
        interstitial = ad
        ad.loadAd(AdRequest.Builder().build())
    }

    override fun showFullscreen(): Boolean {
        val ad = interstitial ?: return false
        // Until that interstitial has loaded, this returns false and the caller falls back to
        // something else.
        if (!ad.isLoaded()) return false
        ad.show()
        return true
    }

    override fun destroy() {
        banner?.pause()
        banner = null
        interstitial = null
    }
}
