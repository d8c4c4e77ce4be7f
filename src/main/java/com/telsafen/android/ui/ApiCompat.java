/*
 * Static pass-throughs that hand permission checks, rationale queries, permission requests and
 * gesture-exclusion rects straight to the given activity or toolbar. They add no version checks or
 * logic of their own, and the private constructor blocks instances.
 */
package com.telsafen.android.ui;

import android.graphics.Rect;

import java.util.List;

public final class ApiCompat {
    private ApiCompat() {
    }

    public static int checkSelfPermission(GameActivity context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static boolean shouldShowRequestPermissionRationale(GameActivity context, String permission) {
        return context.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(GameActivity context, String[] permissions, int requestCode) {
        context.requestPermissions(permissions, requestCode);
    }

    public static void setSystemGestureExclusionRects(Toolbar toolbar, List<Rect> rects) {
        toolbar.setSystemGestureExclusionRects(rects);
    }
}
