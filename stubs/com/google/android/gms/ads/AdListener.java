// Stand-in for Google Mobile Ads (legacy API; see AdView): ad event callbacks, all empty unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
