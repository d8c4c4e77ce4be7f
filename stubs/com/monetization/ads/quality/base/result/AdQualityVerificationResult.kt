// Stand-in for Yandex Mobile Ads' ad-quality plug-in base: the outcome of a verification.
package com.monetization.ads.quality.base.result

import com.monetization.ads.quality.base.model.AdQualityVerificationError

sealed class AdQualityVerificationResult {
    class NotVerified(val error: AdQualityVerificationError) : AdQualityVerificationResult()
}
