// Stand-in for the MibeFen ad-quality SDK: one ad handed to its analyzer.
package com.mibefen.sdk.engine.mediators

import com.mibefen.sdk.engine.AdFormat
import com.mibefen.sdk.engine.AdSdk

class AdAnalysisParameters(
    val adObject: Any,
    val adFormat: AdFormat,
    val adSdk: AdSdk,
    val adUnitId: String?,
    val adNetworkUnitId: String?,
    val adContent: String?,
    val mediationId: String?,
    val adNetworkCreativeId: String?,
    val extraData: Map<String, String>?
)
