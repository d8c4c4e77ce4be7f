/*
 * Static helpers that wrap single platform calls: creating a tracing configuration builder,
 * creating a web message with ports, and passing styled attribute data to a ViewPager2.
 */
package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.viewpager2.widget.ViewPager2;

public final class CanvasUtils$$ExternalSyntheticApiModelOutline1 {
    public static TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static void m_3() {
    }

    /**
     * The string and ports array go straight to the WebMessage constructor, unchanged.
     */
    public static WebMessage m(String str, WebMessagePort[] ports) {
        return new WebMessage(str, ports);
    }

    /**
     * Forwards all six arguments unchanged to the view's saveAttributeDataForStyleable.
     */
    public static void m(ViewPager2 viewPager, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray2, int i, int i2) {
        viewPager.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray2, i, i2);
    }

    public static void m$1() {
    }
}
