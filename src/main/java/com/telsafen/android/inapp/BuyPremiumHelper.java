/*
 * Drives a purchase of the fav_premium in-app item on top of the connection handling in
 * InAppBilling. After start() binds and confirms billing support, onBillingServiceConnected asks
 * the service for a buy intent and launches it from the game activity. The activity's result must
 * then be handed to onActivityResult, which reads the billing response code, verifies the signed
 * purchase data and reports onPurchaseSuccess or onPurchaseFailure back to the activity. Failures
 * along the way are reported through onPurchaseFailure with a message.
 */
package com.telsafen.android.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.telsafen.android.ui.GameActivity;

public class BuyPremiumHelper extends InAppBilling {

	public BuyPremiumHelper(GameActivity activity, String public_key) {		
		super(activity, public_key);
	}

	protected String getTag() {
		return BuyPremiumHelper.class.getSimpleName();
	}
	
	protected void onBillingServiceConnected() {
		try {
			debugLog("Constructing buy intent for fav_premium, item type: " + ITEM_TYPE_INAPP);
			// Uses version 3 of the API, the inapp item type and an empty developer payload; the
			// returned bundle carries the response code and, on success, the pending intent under
			// BUY_INTENT.
			Bundle buyIntentBundle = getService().getBuyIntent(3, mActivity.getPackageName(), "fav_premium", ITEM_TYPE_INAPP, "");

			// The response code may be absent, an Integer or a Long: absent is taken as OK and a
			// Long is narrowed to int, so a Long 7 becomes 7; any other type aborts with a
			// failure.
			Object o = buyIntentBundle.get(RESPONSE_CODE);
			int response;
			if (o == null) {
				debugLog("Bundle with null response code, assuming OK (known issue)");
				response = RESULT_OK;
			}
			else if (o instanceof Integer)
				response = (Integer) o;
			else if (o instanceof Long)
				response = (int) ((Long) o).longValue();
			else {
				errorLog("Unexpected type for bundle response code.");
				errorLog(o.getClass().getName());
				mActivity.onPurchaseFailure("Unexpected type for bundle response code: " + o.getClass().getName());
				return;
			}

			// A non-OK code is described through getResultDescription, e.g. 7 gives "7 (Item
			// Already Owned)", and no purchase screen is launched.
			if (response != RESULT_OK) {
				mActivity.onPurchaseFailure("Unable to buy item, Error response: " + getResultDescription(response)); 
			}
			else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
				debugLog("Launching buy intent for fav_premium");
				// Starts the store's purchase screen with no extra intent flags; its outcome comes
				// back through the activity's result callback under request code 1001.
				mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
			}
		} 
		catch (IntentSender.SendIntentException e) {
			errorLog("SendIntentException while launching purchase flow for sku fav_premium");
			e.printStackTrace();
			mActivity.onPurchaseFailure("Failed to send intent.");
		}
		catch (RemoteException e) {
			errorLog("RemoteException while launching purchase flow for sku fav_premium");
			e.printStackTrace();
			mActivity.onPurchaseFailure("Remote exception while starting purchase flow");
		}
	}
	
	@Override
	protected void onBillingServiceUnavailable(String message) {
		// Covers both a failed bind and a failed version 3 support check, reporting one fixed
		// message whatever the passed message says.
		mActivity.onPurchaseFailure("Remote exception while starting purchase flow");		
	}
	
	/**
	 * Must run after the buy intent was launched; it decides the outcome from both the activity
	 * result code and the billing response code in the intent extras.
	 */
	public void onActivityResult(int resultCode, Intent data) {
		if (data == null) {
			errorLog("Null data in in-app billing activity result.");
			mActivity.onPurchaseFailure("Null data in in-app billing result"); 
			return;
		}

		// Same normalisation as for the buy intent bundle, except that a missing code is logged as
		// an error while still being treated as OK.
		Object obj = data.getExtras().get(RESPONSE_CODE);
		int response;
		if (obj == null) {
			errorLog("Intent with no response code, assuming OK (known issue)");
			response = RESULT_OK;
		}
		else if (obj instanceof Integer)
			response = (Integer) obj;
		else if (obj instanceof Long)
			response = (int) ((Long) obj).longValue();
		else {
			String message = "Unexpected type (" + obj.getClass().getName() + ") for intent response code.";
			errorLog(message);
			mActivity.onPurchaseFailure(message);
			return;
		}

		String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(INAPP_SIGNATURE);

		// Only when both the activity and the billing response report OK is the purchase data
		// checked; the other branches separate a billing error, a user cancel and any other
		// activity result.
		if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
			debugLog("Successful resultcode from purchase activity."
					+ "\nPurchase data: " + purchaseData 
					+ "\nData signature: " + dataSignature 
					+ "\nExtras: " + data.getExtras() 
					+ "\nExpected item type: " + ITEM_TYPE_INAPP);

			if (purchaseData == null || dataSignature == null) {
				errorLog("BUG: either purchaseData or dataSignature is null.");
				debugLog("Extras: " + data.getExtras().toString());
                mActivity.onPurchaseFailure("In-app billing returned null purchaseData or dataSignature");
				return;
			}

			// Checks the RSA signature of the raw purchase JSON against the public key given to
			// the constructor; only a verified signature leads to success.
			boolean verify = verifyPurchase(purchaseData, dataSignature);
			if (!verify) {
				errorLog("Purchase signature verification FAILED");
				mActivity.onPurchaseFailure("Signature verification failed"); 
			}
			else {
				debugLog("Purchase signature successfully verified.");
				mActivity.onPurchaseSuccess();
			}
		} 
		else if (resultCode == Activity.RESULT_OK) {
			// result code was OK, but in-app billing response was not OK.
			debugLog("Result code was OK but in-app billing response was not OK: " + getResultDescription(response));
			mActivity.onPurchaseFailure("Problem purchasing item.");			
		} 
		else if (resultCode == Activity.RESULT_CANCELED) {
			// The user canceled the purchase.
			debugLog("Purchase canceled - Response: " + getResultDescription(response));
			mActivity.onPurchaseFailure("User canceled."); 
		} 
		else {
			// Purchase failed in some way.
			errorLog("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResultDescription(response));
			mActivity.onPurchaseFailure("Unknown purchase response."); 
		}		
	}
}
