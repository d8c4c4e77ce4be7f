// Stand-in for Yandex Mobile Ads: the interstitial loader never gets an ad; every load reports no fill later on
// the main looper.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

interface InterstitialAd {
    fun show(activity: Activity)
}

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)

    fun onAdFailedToLoad(error: AdRequestError)
}

class InterstitialAdLoader(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        handler.post { listener?.onAdFailedToLoad(AdRequestError.noFill) }
    }
}
