package com.telsafen.android.inapp;

/**
 * A store's in-app billing: it looks up the purchases made and buys the premium item.
 */
public interface Billing {
	void queryPurchases();
	void buyPremium();
}
