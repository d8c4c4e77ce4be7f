// Stand-in for Yandex Mobile Ads: requests, and the error every load ends in (no fill).
package com.yandex.mobile.ads.common

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequestConfiguration(adUnitId)
    }
}

class AdRequestError(val code: Int, val description: String) {
    companion object {
        const val NO_FILL = 4
        internal val noFill = AdRequestError(NO_FILL, "Ad request completed successfully, but there are no ads available.")
    }
}
