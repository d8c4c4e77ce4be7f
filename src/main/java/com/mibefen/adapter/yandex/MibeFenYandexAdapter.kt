/*
 * Singleton mediation adapter object that reports a fixed adapter version string.
 */
package com.mibefen.adapter.yandex

import com.mibefen.sdk.adapter.CustomMediationAdapter

public object MibeFenYandexAdapter : CustomMediationAdapter {

    override val adapterVersion: String = "2.32.1.0"
}
