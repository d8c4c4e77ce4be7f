// Stand-in for Facebook Audience Network: the banner view stays empty and every load reports no fill
// (onError with AdError.NO_FILL) later on the main looper; destroy() drops a pending report.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdView extends ViewGroup implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private final Runnable noFill = () -> {
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(noFill);
    }

    public void destroy() {
        handler.removeCallbacks(noFill);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
