/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.telsafen.android.fav_solitaires;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telsafen.android.fav_solitaires.permission.C2D_MESSAGE";
    }
}
