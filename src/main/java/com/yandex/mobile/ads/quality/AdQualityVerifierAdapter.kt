/*
 * Adapts the host SDK's ad-quality verification interface to the verifier SDK's analyzer. verifyAd
 * initializes the verifier SDK on the initializer's dispatcher. processVerification then ends any
 * earlier ad and clears the stored state, and verifyWithWaiting maps the network and ad type,
 * stores the new ad, listener and configuration, and suspends while the controller's analyzer
 * examines the ad. The lifecycle callbacks read that stored configuration later and forward click,
 * close, display and removal events for the same ad to the analyzer. One ad is tracked at a time,
 * and each verification that gets past init replaces the previous one.
 */
package com.yandex.mobile.ads.quality

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.AHSdkDebug
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.monetization.ads.quality.base.model.AdQualityVerificationError
import com.monetization.ads.quality.base.model.AdQualityVerifierAdapterInfo
import com.monetization.ads.quality.base.model.configuration.AdQualityVerifiableNetwork
import com.monetization.ads.quality.base.model.configuration.AdQualityVerificationAdConfiguration
import com.monetization.ads.quality.base.model.configuration.AdQualityVerifierAdapterConfiguration
import com.monetization.ads.quality.base.result.AdQualityVerificationResult
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class AdQualityVerifierAdapter : com.monetization.ads.quality.base.AdQualityVerifierAdapter {

    /**
     * Cast to MibeFenAdController wherever it is used, since both the analyzer and the
     * formatConverter come from that type.
     */
    private val controller: AdController
    private val initializer: SdkInitializer
    private val sdkConfigurationCreator: SdkConfigurationCreator
    private val adFormatConverter: AdFormatConverter
    private val adNetworkConverter: AdNetworkConverter
    private val adObjectInfoConverter: AdObjectInfoConverter
    private val errorFactory: ErrorFactory
    /**
     * These three fields stay null until a verification passes the network and format checks. They
     * are reset to null at the start of every verification that gets past SDK init.
     */
    private var adConfiguration: AdQualityVerificationAdConfiguration? = null
    private var verifierConfiguration: AdQualityVerifierAdapterConfiguration? = null
    private var verificationListener: VerificationListener? = null

    /**
     * Gets the controller and initializer from the providers and builds fresh converters and an
     * error factory. The stored ad state starts as null.
     */
    constructor() {
        SdkProvider.getInstance()
        controller = AdControllerProvider.getController()
        initializer = SdkProvider.getInitializer()
        sdkConfigurationCreator = SdkConfigurationCreator()
        adFormatConverter = AdFormatConverter()
        adObjectInfoConverter = AdObjectInfoConverter()
        adNetworkConverter = AdNetworkConverter()
        errorFactory = ErrorFactory()
    }

    /**
     * Injects every collaborator and also presets the stored ad, configuration and listener, so
     * lifecycle callbacks can reach the analyzer before any verifyAd call.
     */
    internal constructor(
        controller: AdController,
        initializer: SdkInitializer,
        sdkConfigurationCreator: SdkConfigurationCreator,
        adFormatConverter: AdFormatConverter,
        adNetworkConverter: AdNetworkConverter,
        adObjectInfoConverter: AdObjectInfoConverter,
        errorFactory: ErrorFactory,
        adConfiguration: AdQualityVerificationAdConfiguration,
        verifierConfiguration: AdQualityVerifierAdapterConfiguration,
        verificationListener: VerificationListener
    ) {
        this.controller = controller
        this.initializer = initializer
        this.sdkConfigurationCreator = sdkConfigurationCreator
        this.adFormatConverter = adFormatConverter
        this.adNetworkConverter = adNetworkConverter
        this.adObjectInfoConverter = adObjectInfoConverter
        this.errorFactory = errorFactory
        this.adConfiguration = adConfiguration
        this.verifierConfiguration = verifierConfiguration
        this.verificationListener = verificationListener
    }

    /**
     * These are fixed values, not read from the MibeFen SDK at runtime.
     */
    override fun getAdapterInfo(): AdQualityVerifierAdapterInfo =
        AdQualityVerifierAdapterInfo.Builder()
            .setAdapterVersion("1.0.2")
            .setVerifierName("mibefen")
            .setVerifierSdkVersion("1.0.2")
            .build()

    override fun onAdClicked() {
        val configuration = adConfiguration

        // This does nothing when no ad is stored or its type has no MibeFen format. The same rule
        // holds for the other lifecycle callbacks.
        if (configuration != null) {
            adFormatConverter.convert(configuration.adType)?.let { adFormat ->
                val controller = controller as MibeFenAdController
                controller.analyzer.adClicked(configuration.adObject, adFormat)
            }
        }
    }

    override fun onAdClosed() {
        val configuration = adConfiguration

        if (configuration != null) {
            adFormatConverter.convert(configuration.adType)?.let { adFormat ->
                val controller = controller as MibeFenAdController
                controller.analyzer.adClosed(configuration.adObject, adFormat)
            }
        }
    }

    /**
     * Not an override of the adapter interface. It forwards a display event for the stored ad to
     * the analyzer's onAdDisplayed under the same null and format rules.
     */
    fun onAdWillDisplay() {
        val configuration = adConfiguration

        if (configuration != null) {
            adFormatConverter.convert(configuration.adType)?.let { adFormat ->
                val controller = controller as MibeFenAdController
                controller.analyzer.onAdDisplayed(configuration.adObject, adFormat)
            }
        }
    }

    override fun onInvalidated() {
        val configuration = adConfiguration

        if (configuration != null) {
            adFormatConverter.convert(configuration.adType)?.let { adFormat ->
                val controller = controller as MibeFenAdController
                // removeAd takes the format before the ad object, the reverse of the argument
                // order in the other analyzer calls here.
                controller.analyzer.removeAd(adFormat, configuration.adObject)
            }
        }
    }

    override suspend fun verifyAd(
        context: Context,
        verifierConfiguration: AdQualityVerifierAdapterConfiguration,
        adConfiguration: AdQualityVerificationAdConfiguration
    ): AdQualityVerificationResult {
        return try {
            // init MibeFen SDK
            val applicationContext = context.applicationContext
            // The timeout is configured in seconds and converted to milliseconds, so 5 s becomes
            // 5000 ms. The API key and debug flag pass through unchanged.
            val sdkConfiguration = AHSdkConfiguration.Builder(verifierConfiguration.apiKey)
                .withTimeout(TimeUnit.SECONDS.toMillis(verifierConfiguration.verificationTimeoutInSec))
                .withDebugConfig(AHSdkDebug(verifierConfiguration.debug))
                .build()

            val sdkInitializer = initializer as MibeFenSdkInitializer
            // Initialization runs on the initializer's own dispatcher, and verifyAd suspends until
            // it returns.
            val sdkInitResult = withContext(sdkInitializer.dispatcher) {
                sdkInitializer.initializeSdk(applicationContext, sdkConfiguration)
            }

            // Only an InitError stops here, becoming InvalidInit with its reason or "Unknown
            // reason". Every other init result goes on to verification.
            when (sdkInitResult) {
                is InitError -> AdQualityVerificationResult.NotVerified(
                    AdQualityVerificationError.InvalidInit(
                        sdkInitResult.reason ?: "Unknown reason"
                    )
                )
                else -> processVerification(adConfiguration, verifierConfiguration)
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation reaches the caller instead of being turned
            // into a NotVerified result by the catch below.
            throw e
        } catch (e: Throwable) {
            // Every other throwable, including a failed cast of the initializer or controller,
            // becomes an UnknownError result, with "Unknown reason" when the message is null.
            AdQualityVerificationResult.NotVerified(
                AdQualityVerificationError.UnknownError(e.message ?: "Unknown reason")
            )
        }
    }

    private suspend fun processVerification(
        adConfiguration: AdQualityVerificationAdConfiguration,
        verifierConfiguration: AdQualityVerifierAdapterConfiguration
    ): AdQualityVerificationResult {
        // If any state from an earlier verification remains, that earlier ad is first reported
        // closed and then invalidated. Both calls read this.adConfiguration, so they must run
        // before the fields are cleared. They do nothing if only the listener or configuration was
        // left set.
        if (this.adConfiguration != null || this.verificationListener != null || this.verifierConfiguration != null) {
            onAdClosed()
            onInvalidated()
        }

        // Clearing here means that when the network or format is rejected below, no ad stays
        // stored and later lifecycle callbacks do nothing.
        this.adConfiguration = null
        this.verifierConfiguration = null
        this.verificationListener = null

        return verifyWithWaiting(verifierConfiguration, adConfiguration)
    }

    private suspend fun verifyWithWaiting(
        verifierConfiguration: AdQualityVerifierAdapterConfiguration,
        adConfiguration: AdQualityVerificationAdConfiguration
    ): AdQualityVerificationResult {
        // Networks with no MibeFen counterpart map to null and produce UnsupportedNetwork.
        val adSdk = when (adConfiguration.verifiableAdNetwork) {
            AdQualityVerifiableNetwork.APPLOVIN -> AdSdk.APPLOVIN
            AdQualityVerifiableNetwork.MAX -> AdSdk.MAX
            AdQualityVerifiableNetwork.BIGO_ADS -> AdSdk.BIGO_ADS
            AdQualityVerifiableNetwork.CHARTBOOST -> AdSdk.CHARTBOOST
            AdQualityVerifiableNetwork.FYBER -> AdSdk.FYBER
            AdQualityVerifiableNetwork.GAM -> AdSdk.GAM
            AdQualityVerifiableNetwork.ADMOB -> AdSdk.ADMOB
            AdQualityVerifiableNetwork.INMOBI -> AdSdk.INMOBI
            AdQualityVerifiableNetwork.IRONSOURCE -> AdSdk.IRONSOURCE
            AdQualityVerifiableNetwork.LEVELPLAY -> AdSdk.LEVELPLAY
            AdQualityVerifiableNetwork.MINTEGRAL -> AdSdk.MINTEGRAL
            AdQualityVerifiableNetwork.MYTARGET -> AdSdk.MYTARGET
            AdQualityVerifiableNetwork.PANGLE -> AdSdk.PANGLE
            AdQualityVerifiableNetwork.TAPJOY -> AdSdk.TAPJOY
            AdQualityVerifiableNetwork.UNITY -> AdSdk.UNITY
            AdQualityVerifiableNetwork.VUNGLE -> AdSdk.VUNGLE
            AdQualityVerifiableNetwork.YANDEX -> AdSdk.YANDEX
            else -> null
        }

        // The format is converted before the network check, but the network is tested first. An ad
        // whose network and type are both unsupported therefore yields UnsupportedNetwork, not
        // InvalidAdObject.
        val adFormat = adFormatConverter.convert(adConfiguration.adType)

        if (adSdk == null) return AdQualityVerificationResult.NotVerified(
            AdQualityVerificationError.UnsupportedNetwork()
        )

        if (adFormat == null) return AdQualityVerificationResult.NotVerified(
            AdQualityVerificationError.InvalidAdObject()
        )

        // State is stored only after both checks pass and before suspending. Lifecycle callbacks
        // that arrive during or after the analysis therefore refer to this ad.
        val listener = VerificationListenerImpl()
        this.verificationListener = listener
        this.adConfiguration = adConfiguration
        this.verifierConfiguration = verifierConfiguration

        // The coroutine stays suspended until it is cancelled or the continuation is resumed. The
        // continuation is reachable only through the wrapper's WeakReference.
        return suspendCancellableCoroutine { continuation ->
            val controller = controller as MibeFenAdController
            val analysisCallbackWrapper = AnalysisCallbackWrapper(
                listener,
                WeakReference(continuation)
            )
            // Arguments are positional and follow the AdAnalysisParameters constructor order: ad
            // object, format, SDK, unit ids, content, mediation id, creative id and extra data.
            val params = AdAnalysisParameters(
                adConfiguration.adObject,
                adFormat,
                adSdk,
                adConfiguration.adUnitId,
                adConfiguration.adNetworkUnitId,
                adConfiguration.adContent,
                adConfiguration.mediationId,
                adConfiguration.adNetworkCreativeId,
                adConfiguration.extraData
            )
            // Each verification builds its own callback from the wrapper, the controller's format
            // converter and a new AdAnalysisCallbackHolder.
            val callback = AnalysisCallback(
                analysisCallbackWrapper,
                controller.formatConverter,
                AdAnalysisCallbackHolder()
            )

            // Starts the analysis. verifyAd returns whatever value later resumes the continuation.
            controller.analyzer.analyzeAd(params, callback)
        }
    }
}
