// Stand-in for the MibeFen ad-quality SDK: its start-up configuration.
package com.mibefen.sdk.configuration

class AHSdkDebug(val enabled: Boolean)

class AHSdkConfiguration private constructor(val apiKey: String, val timeoutMs: Long, val debug: AHSdkDebug?) {
    class Builder(private val apiKey: String) {
        private var timeoutMs = 0L
        private var debug: AHSdkDebug? = null

        fun withTimeout(timeoutMs: Long) = apply { this.timeoutMs = timeoutMs }

        fun withDebugConfig(debug: AHSdkDebug) = apply { this.debug = debug }

        fun build() = AHSdkConfiguration(apiKey, timeoutMs, debug)
    }
}
