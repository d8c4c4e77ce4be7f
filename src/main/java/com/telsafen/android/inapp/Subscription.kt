/*
 * Wraps a subscription offer as a billing item. The price text comes from the offer's first
 * pricing phase, and buying is delegated to the billing helper.
 */
package com.telsafen.android.inapp

import com.android.billingclient.api.ProductDetails
import com.telsafen.android.solitairelib.R

class Subscription(val billing : GooglePlayBilling, val details : ProductDetails, val offer : ProductDetails.SubscriptionOfferDetails) : BillingItem {
    override val title: String = billing.activity.getString(R.string.subscription)

    /**
     * This is recomputed on every read. An offer with no pricing phases gives an empty string;
     * otherwise the result is the formatted price, a space and the per-year text.
     */
    override val price: String
        get() {
            val phase = offer.pricingPhases.pricingPhaseList.firstOrNull()
            if (phase != null)
                return phase.formattedPrice + ' ' + billing.activity.getString(R.string.per_year)
            return ""
        }

    override fun buy() {
        billing.buySubscription(this)
    }

}
