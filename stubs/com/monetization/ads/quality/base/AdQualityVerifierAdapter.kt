// Stand-in for Yandex Mobile Ads' ad-quality plug-in base: the interface a verifier adapter implements.
package com.monetization.ads.quality.base

import android.content.Context
import com.monetization.ads.quality.base.model.AdQualityVerifierAdapterInfo
import com.monetization.ads.quality.base.model.configuration.AdQualityVerificationAdConfiguration
import com.monetization.ads.quality.base.model.configuration.AdQualityVerifierAdapterConfiguration
import com.monetization.ads.quality.base.result.AdQualityVerificationResult

interface AdQualityVerifierAdapter {
    fun getAdapterInfo(): AdQualityVerifierAdapterInfo

    fun onAdClicked()

    fun onAdClosed()

    fun onInvalidated()

    suspend fun verifyAd(
        context: Context,
        verifierConfiguration: AdQualityVerifierAdapterConfiguration,
        adConfiguration: AdQualityVerificationAdConfiguration
    ): AdQualityVerificationResult
}
