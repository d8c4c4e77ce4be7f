// Stand-in for the MibeFen ad-quality SDK parts that its Yandex verifier adapter (AdQualityVerifierAdapter) is
// built from: the SDK never starts (initializeSdk answers InitError), and its analyzer answers "not verified".
package com.yandex.mobile.ads.quality

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdFormat
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.monetization.ads.quality.base.model.AdQualityVerificationError
import com.monetization.ads.quality.base.model.configuration.AdQualityAdType
import com.monetization.ads.quality.base.result.AdQualityVerificationResult
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers

interface AdController

interface SdkInitializer

object SdkProvider {
    private val initializer = MibeFenSdkInitializer()

    fun getInstance() = this

    fun getInitializer(): SdkInitializer = initializer
}

object AdControllerProvider {
    private val controller = MibeFenAdController()

    fun getController(): AdController = controller
}

class MibeFenSdkInitializer : SdkInitializer {
    val dispatcher: CoroutineContext = Dispatchers.Default

    fun initializeSdk(context: Context, configuration: AHSdkConfiguration): Any =
        InitError("MibeFen SDK is not in this build")
}

class InitError(val reason: String?)

class MibeFenAdController : AdController {
    val formatConverter = AdFormatConverter()
    val analyzer = AdAnalyzer()
}

/** Tracks no ads: the lifecycle calls have nothing to update. */
class AdAnalyzer {
    fun adClicked(adObject: Any, format: AdFormat) {}

    fun adClosed(adObject: Any, format: AdFormat) {}

    fun onAdDisplayed(adObject: Any, format: AdFormat) {}

    fun removeAd(format: AdFormat, adObject: Any) {}

    fun analyzeAd(params: AdAnalysisParameters, callback: AnalysisCallback) {
        callback.onResult(AdQualityVerificationResult.NotVerified(AdQualityVerificationError.UnknownError("No analyzer")))
    }
}

class AdFormatConverter {
    fun convert(adType: AdQualityAdType): AdFormat? = AdFormat.entries.firstOrNull { it.name == adType.name }
}

// Kept by the adapter; the stand-in has no work for them.
class SdkConfigurationCreator
class AdNetworkConverter
class AdObjectInfoConverter
class ErrorFactory
class AdAnalysisCallbackHolder

interface VerificationListener {
    fun onVerified(result: AdQualityVerificationResult)
}

class VerificationListenerImpl : VerificationListener {
    var lastResult: AdQualityVerificationResult? = null

    override fun onVerified(result: AdQualityVerificationResult) {
        lastResult = result
    }
}

class AnalysisCallbackWrapper(
    private val listener: VerificationListener,
    private val continuation: WeakReference<CancellableContinuation<AdQualityVerificationResult>>
) {
    fun onResult(result: AdQualityVerificationResult) {
        listener.onVerified(result)
        continuation.get()?.resume(result)
    }
}

class AnalysisCallback(
    private val wrapper: AnalysisCallbackWrapper,
    private val formatConverter: AdFormatConverter,
    private val holder: AdAnalysisCallbackHolder
) {
    fun onResult(result: AdQualityVerificationResult) = wrapper.onResult(result)
}
