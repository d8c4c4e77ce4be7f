// Stand-in for Yandex Mobile Ads: the banner view stays empty and every load reports no fill later on the main
// looper; destroy() drops a pending report.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

interface BannerAdEventListener {
    fun onAdLoaded()

    fun onAdFailedToLoad(error: AdRequestError)

    fun onAdClicked()
}

class BannerAdView(context: Context) : ViewGroup(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: BannerAdEventListener? = null
    private val noFill = Runnable { listener?.onAdFailedToLoad(AdRequestError.noFill) }

    fun setAdUnitId(adUnitId: String) {}

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        handler.post(noFill)
    }

    fun destroy() {
        handler.removeCallbacks(noFill)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
