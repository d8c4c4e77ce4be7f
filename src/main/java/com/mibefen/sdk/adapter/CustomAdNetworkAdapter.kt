package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk
import sdk.engine.core.AdQualityServiceRegistry

/**
 * Implementers supply the version and SDK; initAdQualityService has a default body, so
 * implementers normally need not override it.
 */
interface CustomAdNetworkAdapter {

    /**
     * Returns the version of the MibeFen adapter in use.
     */
    val adapterVersion: String

    /**
     * Returns the ad network SDK that the adapter integrates with.
     *
     * Return the appropriate [AdSdk] constant depending on your ad network.
     * If you are not using a custom ad network, simply return [AdSdk.NONE].
     */
    val customAdNetworkAdSdk: AdSdk

    /**
     * Initializes the ad quality service for a custom ad network.
     *
     * This function validates the registered [customAdNetworkAdSdk], ensuring it's not null or [AdSdk.NONE].
     * If a valid [AdSdk] is present, it will be registered with the [AdQualityServiceRegistry].
     *
     * @param implAdQualityAdNetworkProtocol An instance of the service that handles quality checks
     * for an ad network.
     * @return `true` if the service was successfully registered,
     * `false` if no valid ad SDK was defined in [customAdNetworkAdSdk].
     */
    fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean {
        // Registers only when an SDK other than NONE is given; with NONE nothing is registered and
        // false is returned.
        return if (customAdNetworkAdSdk != null && customAdNetworkAdSdk != AdSdk.NONE) {
            AdQualityServiceRegistry.shared.register(customAdNetworkAdSdk, implAdQualityAdNetworkProtocol)
            true
        } else {
            false
        }
    }
}
