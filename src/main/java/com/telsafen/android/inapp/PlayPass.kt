/*
 * Billing item that sells nothing itself. Buying only opens the store's pass sign-up page in
 * whatever app handles a view intent.
 */
package com.telsafen.android.inapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.telsafen.android.ui.GameActivity

class PlayPass(val activity: GameActivity) : BillingItem {

    override val title: String = "Google Play Pass"
    /**
     * The price is empty, so no amount is shown for this option.
     */
    override val price: String = ""

    override fun buy() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/pass/getstarted")))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

}
