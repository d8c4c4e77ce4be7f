// Stand-in for the MibeFen ad-quality SDK: the ad SDKs it knows, and the ad formats it analyses.
package com.mibefen.sdk.engine

enum class AdSdk(val id: Int) {
    NONE(0), APPLOVIN(1), MAX(2), BIGO_ADS(3), CHARTBOOST(4), FYBER(5), GAM(6), ADMOB(7), INMOBI(8),
    IRONSOURCE(9), LEVELPLAY(10), MINTEGRAL(11), MYTARGET(12), PANGLE(13), TAPJOY(14), UNITY(15), VUNGLE(16),
    YANDEX(17);

    companion object {
        fun valueFrom(id: Int?): AdSdk? = entries.firstOrNull { it.id == id }
    }
}

enum class AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE }
