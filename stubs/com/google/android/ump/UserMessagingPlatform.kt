// Stand-in for Google's User Messaging Platform (UMP) consent SDK: consent is not required, ads may be requested
// and no form is shown; the callbacks still come later on the main looper.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private val handler = Handler(Looper.getMainLooper())
    private val consentInformation = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        handler.post { listener.onConsentFormDismissed(null) }
    }

    internal fun post(action: () -> Unit) = handler.post(action)
}

class ConsentInformation internal constructor() {
    /**
     * Unlike the UMP SDK, this update never fails (onFailure is never called) and changes nothing:
     * the status and canRequestAds below are fixed whether or not it has run.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        UserMessagingPlatform.post { onSuccess.onConsentInfoUpdateSuccess() }
    }

    fun getConsentStatus(): Int = ConsentStatus.NOT_REQUIRED

    fun canRequestAds(): Boolean = true

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String)
