// Stand-in for the myTarget ads SDK: views stay empty and every load reports no ad later on the main looper;
// destroy() drops a pending report.
package com.my.target.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

class MyTargetView(context: Context) : ViewGroup(context) {
    interface MyTargetViewListener {
        fun onLoad(view: MyTargetView)
        fun onNoAd(reason: String, view: MyTargetView)
        fun onClick(view: MyTargetView)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: MyTargetViewListener? = null
    private val noAd = Runnable { listener?.onNoAd("No ad", this) }

    /**
     * Here the slot id is ignored, whereas myTarget's view requests its ads for the slot set here.
     */
    fun setSlotId(slotId: Int) {}

    fun setListener(listener: MyTargetViewListener?) {
        this.listener = listener
    }

    fun load() {
        handler.post(noAd)
    }

    fun destroy() {
        handler.removeCallbacks(noAd)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

class InterstitialAd(slotId: Int, context: Context) {
    interface InterstitialAdListener {
        fun onLoad(ad: InterstitialAd)
        fun onNoAd(reason: String, ad: InterstitialAd)
        fun onDismiss(ad: InterstitialAd)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: InterstitialAdListener? = null
    private val noAd = Runnable { listener?.onNoAd("No ad", this) }

    fun setListener(listener: InterstitialAdListener?) {
        this.listener = listener
    }

    fun load() {
        handler.post(noAd)
    }

    /**
     * Here show() does nothing, whereas myTarget's show() opens a loaded interstitial on screen.
     */
    fun show() {}

    fun destroy() {
        handler.removeCallbacks(noAd)
    }
}
