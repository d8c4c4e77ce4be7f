/*
 * Restores premium status by asking the billing service which in-app items this app already owns.
 * Once the base class has connected and confirmed support, it marks billing as available on the
 * activity and runs the query on a new thread. That thread pages through getPurchases with
 * continuation tokens, stops at the first purchase whose signature verifies and then sets premium.
 * A RemoteException or an unavailable service marks a restore error on the activity, and the
 * binding is released when the thread finishes.
 */
package com.telsafen.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telsafen.android.ui.GameActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseChecker extends InAppBilling implements Runnable {

	public PurchaseChecker(GameActivity activity, String public_key) {		
		super(activity, public_key);
	}

	protected String getTag() {
		return PurchaseChecker.class.getSimpleName();
	}
	
	/**
	 * Called from the connection callback; the blocking query moves to a background thread, so the
	 * activity setters in run() are called off the main thread.
	 */
	protected void onBillingServiceConnected() {
		mActivity.setBillingAvailable(true);
		new Thread(this).start();
	}

	protected void onBillingServiceUnavailable(String message) {
		mActivity.setRestorePurchasesError(true);
	}

	public void run() {
		try {

			// Clears any earlier restore error before querying; a RemoteException sets it again,
			// while other exceptions are only printed and leave it cleared.
			mActivity.setRestorePurchasesError(false);
			if (queryPurchases())
				mActivity.setPremium(true);

		} catch (RemoteException e) {
			mActivity.setRestorePurchasesError(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after either outcome of the query, so the service is unbound once the thread is
		// done.
		dispose();		
	}
	
    private boolean queryPurchases() throws RemoteException {
    	// Null asks for the first page; each later page uses the token taken from the previous
    	// bundle.
    	String continueToken = null;
        do {
            debugLog("Calling getPurchases with continuation token: " + continueToken);
            Bundle ownedItems = getService().getPurchases(3, mActivity.getPackageName(), ITEM_TYPE_INAPP, continueToken);

            int response = RESULT_OK;
            // An absent code counts as OK; Integer and Long codes are normalised, and any other
            // type ends the query as not owned.
            Object obj = ownedItems.get(RESPONSE_CODE);
            if (obj != null) {
                if (obj instanceof Integer)
                    response = (Integer) obj;
                else if (obj instanceof Long)
                    response = (int) ((Long) obj).longValue();
                else {
                    errorLog("Unexpected type for bundle response code: " + obj.getClass().getName());
                    return false;
                }
                debugLog("Owned items response: " + getResultDescription(response));
            }
            else
                debugLog("Bundle with null response code, assuming OK (known issue)");

            if (response != RESULT_OK) {
            	debugLog("getPurchases() failed: " + getResultDescription(response));
            	return false;
            }
            if (!ownedItems.containsKey(INAPP_ITEM_LIST) ||
            		!ownedItems.containsKey(INAPP_PURCHASE_DATA_LIST) ||
            		!ownedItems.containsKey(INAPP_SIGNATURE_LIST)) {
            	errorLog("Bundle returned from getPurchases() doesn't contain required fields.");
            	return false;
            }

            ArrayList<String> ownedSkusArray = ownedItems.getStringArrayList(INAPP_ITEM_LIST);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_SIGNATURE_LIST);

            if (ownedSkusArray != null && purchaseDataList != null && signatureList != null) {
                // Walks only indices present in all three lists, e.g. sizes 3, 3 and 2 check two
                // entries.
                final int size = Math.min(purchaseDataList.size(), Math.min(ownedSkusArray.size(), signatureList.size()));
                for (int i = 0; i < size; ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkusArray.get(i);
                    // Any item with a valid signature counts as premium, whatever its sku; items
                    // that fail are logged and skipped.
                    if (verifyPurchase(purchaseData, signature)) {
                        debugLog("Sku is owned: " + sku);

                        JSONObject o;
                        try {
                            o = new JSONObject(purchaseData);
                            // Prefers the token field and falls back to purchaseToken, giving an
                            // empty string if neither exists; the value is only logged and does
                            // not change the result.
                            String token = o.optString("token", o.optString("purchaseToken"));
                            if (TextUtils.isEmpty(token))
                                debugLog("BUG: empty/null token!\n\tPurchase data: " + purchaseData);                        
                        } 
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else 
                    	debugLog("Purchase signature verification **FAILED**. Not adding item.\n\tPurchase data: " + 
                    			purchaseData + "\n\tSignature: " + signature);
                }
            }

            // A null or empty token ends the loop, so pages are fetched until the service stops
            // returning one.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            debugLog("Continuation token: " + continueToken);
        } while (!TextUtils.isEmpty(continueToken));
        
        return false;
    }
}
