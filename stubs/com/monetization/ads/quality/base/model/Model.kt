// Stand-in for Yandex Mobile Ads' ad-quality plug-in base: adapter info and verification errors.
package com.monetization.ads.quality.base.model

class AdQualityVerifierAdapterInfo private constructor(
    val adapterVersion: String?,
    val verifierName: String?,
    val verifierSdkVersion: String?
) {
    class Builder {
        private var adapterVersion: String? = null
        private var verifierName: String? = null
        private var verifierSdkVersion: String? = null

        fun setAdapterVersion(version: String) = apply { adapterVersion = version }

        fun setVerifierName(name: String) = apply { verifierName = name }

        fun setVerifierSdkVersion(version: String) = apply { verifierSdkVersion = version }

        fun build() = AdQualityVerifierAdapterInfo(adapterVersion, verifierName, verifierSdkVersion)
    }
}

sealed class AdQualityVerificationError(val description: String) {
    class InvalidInit(reason: String) : AdQualityVerificationError(reason)
    class UnknownError(reason: String) : AdQualityVerificationError(reason)
    class UnsupportedNetwork : AdQualityVerificationError("Unsupported ad network")
    class InvalidAdObject : AdQualityVerificationError("Invalid ad object")
}
