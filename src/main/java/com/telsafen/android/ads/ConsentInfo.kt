package com.telsafen.android.ads

import android.app.Activity

/**
 * The user's consent to ads: it is asked for, when needed, before ads are requested.
 */
abstract class ConsentInfo {
    /** Gathers consent and then runs onDone on the main thread. */
    abstract fun request(activity: Activity, onDone: Runnable)

    abstract fun canRequestAds(): Boolean
}
