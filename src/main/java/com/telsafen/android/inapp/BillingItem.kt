/*
 * Purchasable option shown to the user, with a display title, a price text and an action that
 * starts buying.
 */
package com.telsafen.android.inapp

interface BillingItem {
    val title: String
    val price: String
    fun buy()
}
