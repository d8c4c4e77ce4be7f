/*
 * Wraps a one-time product offer as a billing item. Both texts are fixed when the object is built,
 * and buying hands the whole object back to the billing helper.
 */
package com.telsafen.android.inapp

import com.android.billingclient.api.ProductDetails
import com.telsafen.android.solitairelib.R

class OneTimePurchase(val billing : GooglePlayBilling, val details :ProductDetails, val offer: ProductDetails.OneTimePurchaseOfferDetails, val offerToken: String) : BillingItem {
    override val title: String = billing.activity.getString( R.string.one_time_purchase)
    override val price: String = offer.formattedPrice

    override fun buy() {
        billing.buyOneTime(this)
    }

}
