/*
 * Puts Yandex Mobile Ads behind AdProvider for one ad block id. Banners reuse one BannerAdView. A
 * fullscreen ad only exists once InterstitialAdLoader delivers it, so a non-null interstitial
 * means an ad is loaded and not yet shown.
 */
package com.telsafen.android.ads

import android.app.Activity
import android.view.ViewGroup
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * Yandex banners and interstitials for one ad block.
 */
class YandexAds(activity: Activity, private val blockId: String) : AdProvider(activity) {
    private var banner: BannerAdView? = null
    private var interstitial: InterstitialAd? = null

    override val name = "yandex"

    override fun loadBanner(frame: ViewGroup, listener: Listener) {
        // The banner view is created once and added to the frame of the first call; later calls
        // only swap the listener and load again.
        val view = banner ?: BannerAdView(activity).also {
            it.setAdUnitId(blockId)
            banner = it
            bannerView = it
            frame.addView(it)
        }
        view.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() = listener.onAdLoaded(this@YandexAds)
            override fun onAdFailedToLoad(error: AdRequestError) = listener.onAdFailed(this@YandexAds)
            override fun onAdClicked() {}
        })
        view.loadAd(AdRequest.Builder().build())
    }

    override fun loadFullscreen(listener: Listener) {
        // A new loader is made per request. It stores the delivered ad in onAdLoaded before
        // telling the listener.
        val loader = InterstitialAdLoader(activity)
        loader.setAdLoadListener(object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                interstitial = interstitialAd
                listener.onAdLoaded(this@YandexAds)
            }

            // On failure, interstitial is left as it was.
            override fun onAdFailedToLoad(error: AdRequestError) = listener.onAdFailed(this@YandexAds)
        })
        loader.loadAd(AdRequestConfiguration.Builder(blockId).build())
    }

    override fun showFullscreen(): Boolean {
        // interstitial stays null until a load succeeds. Clearing it after show means each ad
        // shows once, and the next call returns false until another load delivers one.
        val ad = interstitial ?: return false
        ad.show(activity)
        interstitial = null
        return true
    }

    override fun destroy() {
        // Only the banner is released here.
        banner?.destroy()
        banner = null
    }
}
