/*
 * Puts Google's User Messaging Platform behind ConsentInfo: request refreshes the consent
 * information, then loads and shows the form if it is required, and onDone runs whether the update
 * succeeds or fails.
 */
package com.telsafen.android.ads

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Consent through Google's User Messaging Platform: the consent form is shown when required.
 */
class GoogleConsentInfo(activity: Activity) : ConsentInfo() {
    private val information = UserMessagingPlatform.getConsentInformation(activity)

    override fun request(activity: Activity, onDone: Runnable) {
        information.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onDone.run() }
        }, { onDone.run() })
    }

    override fun canRequestAds(): Boolean = information.canRequestAds()
}
