// Stand-in for Yandex Mobile Ads' ad-quality plug-in base: what the verifier is given about itself and each ad.
package com.monetization.ads.quality.base.model.configuration

enum class AdQualityVerifiableNetwork {
    APPLOVIN, MAX, BIGO_ADS, CHARTBOOST, FYBER, GAM, ADMOB, INMOBI, IRONSOURCE, LEVELPLAY, MINTEGRAL, MYTARGET,
    PANGLE, TAPJOY, UNITY, VUNGLE, YANDEX
}

enum class AdQualityAdType { BANNER, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN }

class AdQualityVerificationAdConfiguration(
    val adType: AdQualityAdType,
    val adObject: Any,
    val verifiableAdNetwork: AdQualityVerifiableNetwork,
    val adUnitId: String?,
    val adNetworkUnitId: String?,
    val adContent: String?,
    val mediationId: String?,
    val adNetworkCreativeId: String?,
    val extraData: Map<String, String>?
)

class AdQualityVerifierAdapterConfiguration(
    val debug: Boolean,
    val apiKey: String,
    val verificationTimeoutInSec: Long
)
