package com.telsafen.android.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * An ad network: it loads a banner into a frame and a fullscreen ad, and tells its listener
 * whether it had one to show.
 */
abstract class AdProvider(protected val activity: Activity) {
    interface Listener {
        fun onAdLoaded(provider: AdProvider)
        fun onAdFailed(provider: AdProvider)
    }

    abstract val name: String

    /** The banner view: added to the frame by the first loadBanner and reloaded by the next ones. */
    var bannerView: View? = null
        protected set

    /** Loads a banner into frame; the listener hears whether it came. */
    abstract fun loadBanner(frame: ViewGroup, listener: Listener)

    /** Loads a fullscreen ad; showFullscreen shows it once loaded. */
    abstract fun loadFullscreen(listener: Listener)

    abstract fun showFullscreen(): Boolean

    open fun destroy() {}
}
