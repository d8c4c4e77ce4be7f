// Stand-in for Google Mobile Ads (legacy API; see AdView): an ad request; the stand-in never fills one.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Code passed to AdListener.onAdFailedToLoad when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
