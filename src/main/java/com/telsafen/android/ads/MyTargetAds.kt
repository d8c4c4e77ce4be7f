/*
 * Puts myTarget's MyTargetView and InterstitialAd behind AdProvider for one numeric slot. Its own
 * loaded flag is set in onLoad and cleared when the ad is shown, and that flag decides whether
 * showFullscreen does anything.
 */
package com.telsafen.android.ads

import android.app.Activity
import android.view.ViewGroup
import com.my.target.ads.InterstitialAd
import com.my.target.ads.MyTargetView

/**
 * myTarget banners and interstitials for one slot.
 */
class MyTargetAds(activity: Activity, private val slotId: Int) : AdProvider(activity) {
    private var banner: MyTargetView? = null
    private var interstitial: InterstitialAd? = null
    private var loaded = false

    override val name = "mytarget"

    override fun loadBanner(frame: ViewGroup, listener: Listener) {
        // The view is made once and added to the first frame; each later call replaces its
        // listener and loads again.
        val view = banner ?: MyTargetView(activity).also {
            it.setSlotId(slotId)
            banner = it
            bannerView = it
            frame.addView(it)
        }
        view.setListener(object : MyTargetView.MyTargetViewListener {
            override fun onLoad(view: MyTargetView) = listener.onAdLoaded(this@MyTargetAds)
            override fun onNoAd(reason: String, view: MyTargetView) = listener.onAdFailed(this@MyTargetAds)
            // Clicks need no handling here.
            override fun onClick(view: MyTargetView) {}
        })
        view.load()
    }

    override fun loadFullscreen(listener: Listener) {
        // A new interstitial per call replaces the stored one.
        val ad = InterstitialAd(slotId, activity)
        ad.setListener(object : InterstitialAd.InterstitialAdListener {
            override fun onLoad(ad: InterstitialAd) {
                loaded = true
                listener.onAdLoaded(this@MyTargetAds)
            }

            override fun onNoAd(reason: String, ad: InterstitialAd) = listener.onAdFailed(this@MyTargetAds)
            override fun onDismiss(ad: InterstitialAd) {}
        })
        interstitial = ad
        ad.load()
    }

    override fun showFullscreen(): Boolean {
        val ad = interstitial ?: return false
        // Clearing loaded after show means one loaded ad shows at most once.
        if (!loaded) return false
        ad.show()
        loaded = false
        return true
    }

    /**
     * Both SDK objects are released and dropped; after that, showFullscreen returns false because
     * interstitial is null.
     */
    override fun destroy() {
        banner?.destroy()
        interstitial?.destroy()
        banner = null
        interstitial = null
    }
}
