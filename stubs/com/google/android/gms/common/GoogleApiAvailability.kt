// Stand-in for Google Play services' availability check: the services count as present, so the billing and
// review stand-ins are used.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
}
