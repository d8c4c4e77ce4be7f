// Stand-in for the MibeFen ad-quality SDK: the adapter interfaces its adapters implement.
package com.mibefen.sdk.adapter

interface CustomMediationAdapter {
    val adapterVersion: String
}

/** A network's ad-quality service, as registered with sdk.engine.core.AdQualityServiceRegistry. */
interface AdQualityAdNetworkProtocol
