/*
 * Manages the connection to the store's in-app billing service and gives subclasses shared helpers
 * for one billing task each. start() checks that some service answers the bind intent and binds to
 * it; when the connection arrives, onServiceConnected stores the service stub, confirms version 3
 * support for in-app items and only then calls the subclass's onBillingServiceConnected, so
 * getService() is non-null inside that hook. Failures on this path go to
 * onBillingServiceUnavailable, and after a failed support check the binding is released with
 * dispose(). Subclasses also get response-code descriptions, logging under their getTag() and RSA
 * signature verification of purchase data.
 */
package com.telsafen.android.inapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.telsafen.android.ui.GameActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public abstract class InAppBilling implements ServiceConnection  {
	
    public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys for the responses from InAppBillingService
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /** Success */
    public static final int RESULT_OK = 0;
    /** "Canceled" */
    public static final int RESULT_USER_CANCELED = 1;            
    /** Billing unavailable */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;      
    /** Requested product not available for purchase */
    public static final int RESULT_ITEM_UNAVAILABLE = 4;         
     /** Invalid arguments provided to the API */
    public static final int RESULT_DEVELOPER_ERROR = 5;
    /** Fatal error during the API action */
    public static final int RESULT_ERROR = 6;                    
    /** Failure to purchase since item is already owned */
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    /** Failure to consume since item is not owned */
    public static final int RESULT_ITEM_NOT_OWNED = 8;          
    
    /**
     * Indexed by response code, so each code equals its array position; code 2 has no constant
     * above and is labelled Unknown.
     */
    private static final String[] DESCRIPTION = {
        "0 (OK)", "1 (User Canceled)", "2 (Unknown)",
        "3 (Billing Unavailable)", "4 (Item unavailable)",
        "5 (Developer Error)", "6 (Error)", "7 (Item Already Owned)",
        "8 (Item not owned)" };
    
	/**
	 * Base64 text of an X.509-encoded RSA public key, decoded afresh on every verifyPurchase call.
	 */
	protected final String mBase64EncodedPublicKey;
	protected final GameActivity mActivity;

	/**
	 * Set when the service connects and cleared on disconnect or dispose; null means there is no
	 * usable connection.
	 */
	private IInAppBillingService mService;

    public InAppBilling(GameActivity activity, String public_key) {
    	mActivity = activity;
    	mBase64EncodedPublicKey = public_key;
	}
	
	public void start() {
		debugLog("Starting in-app billing setup.");
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the store package limits resolution to that package's service.
		serviceIntent.setPackage("com.android.vending");

		// verify that the device has a market service that can handle the BIND intent
		boolean success = false;
		// Binding is attempted only if at least one service resolves; a null or empty list leaves
		// success false, as does bindService returning false.
		List<ResolveInfo> resolveInfoList = mActivity.getPackageManager().queryIntentServices(serviceIntent, 0);
		if ((resolveInfoList != null) && (!resolveInfoList.isEmpty()))
			success = mActivity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

		if (!success) { //Billing service unavailable on device
			String message = "Billing service unavailable on device.";
			debugLog(message);
			onBillingServiceUnavailable(message);
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		debugLog("Billing service connected.");
		mService = IInAppBillingService.Stub.asInterface(service);
		String packageName = mActivity.getPackageName();
		try {
			debugLog("Checking for in-app billing 3 support.");
			// Runs over the binder inside the connection callback; any non-OK code, e.g. 3 for
			// billing unavailable, is treated as no billing.
			int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
			if (response != RESULT_OK) {
				String message = "Error checking for billing v3 support. Response: " + response;
				debugLog(message);
				onBillingServiceUnavailable(message);
				// The binding is already open at this point, so it is released even though billing
				// cannot be used.
				dispose();
				return;
			}
			debugLog("In-app billing version 3 supported for " + packageName);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			onBillingServiceUnavailable(e.getMessage());
			dispose();
			return;
		}

		debugLog("Setup successful.");
		// Reached only after the support check passed, with mService already set for the subclass
		// to use.
		onBillingServiceConnected();
	}

	/**
	 * Unbinds only while a service stub is held; an IllegalArgumentException from unbinding is
	 * printed and ignored, and clearing mService makes a second call a no-op.
	 */
	public void dispose() {
		try {
			if (mService != null)
				mActivity.unbindService(this);
		}
		catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
		}
		mService = null;
	}

	protected abstract void onBillingServiceConnected();
	protected abstract void onBillingServiceUnavailable(String message);
	protected abstract String getTag();
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		debugLog("Billing service disconnected.");
		mService = null;
	}
	   
    /**
     * Maps a code to its DESCRIPTION entry: 4 gives "4 (Item unavailable)", while -1 or 9 fall
     * outside 0 to 8 and give "Unknown".
     */
    protected final String getResultDescription(int response) {
        if (response < 0 || response >= DESCRIPTION.length)
            return "Unknown";
        else
            return DESCRIPTION[response];
    }

    /**
     * Writes at warning level under the subclass tag.
     */
    protected void debugLog(String message) {
    	Log.w(getTag(), message);
    }
    
    protected void errorLog(String message) {
    	Log.e(getTag(), message);
    }

	protected IInAppBillingService getService() {
		return mService;
	}

    /**
     * Verifies the signature of the purchase data against the public key.
     */
    public boolean verifyPurchase(String signedData, String signature) {
        // Any null or empty input, including an unset key, returns false without touching the
        // crypto APIs.
        if (TextUtils.isEmpty(signedData) || 
        	TextUtils.isEmpty(mBase64EncodedPublicKey) || 
                TextUtils.isEmpty(signature)) {
            errorLog("Purchase verification failed: missing data.");
            return false;
        }
        
        try {
        	// Builds an RSA public key from the decoded X.509 bytes and checks a SHA1withRSA
        	// signature; bad Base64, a malformed key or a missing algorithm throws into the catch,
        	// so each such problem yields false.
        	byte []decodedKey = Base64.decode(mBase64EncodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			PublicKey key =	keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			// The purchase JSON is turned into bytes with the platform default charset, and the
			// signature is checked against exactly these bytes.
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				errorLog("Signature verification failed.");
				return false;
			}
            return true;
        }
        catch (Exception e) {
        	errorLog(e.getMessage());
        }
        return false;
    }    

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

}
