// Stand-in for Facebook Audience Network (see AdView): why a load failed; the stand-in only ever has no fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
