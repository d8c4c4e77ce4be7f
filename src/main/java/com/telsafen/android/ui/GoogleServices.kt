/*
 * Wraps Play services calls for one activity. Availability is checked on each call. The analytics
 * instance is fetched lazily, only once services are present, and kept until onDestroy clears it.
 * rateApp requests a review flow and launches it only if the request succeeded.
 */
package com.telsafen.android.ui

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Google Play services of the app: whether they are present, analytics user properties and the
 * in-app review.
 */
class GoogleServices(private val activity: Activity) {
    /**
     * Null until a property is first set with services present, and again after onDestroy.
     */
    private var analytics: FirebaseAnalytics? = null

    fun isAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS

    fun setAnalyticsUserProperty(name: String, value: String) {
        // Without Play services the property is silently dropped.
        if (!isAvailable()) return
        val instance = analytics ?: FirebaseAnalytics.getInstance(activity).also { analytics = it }
        instance.setUserProperty(name, value)
    }

    fun rateApp() {
        val manager = ReviewManagerFactory.create(activity)
        // A failed request shows nothing and reports nothing to the caller.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
        }
    }

    fun onDestroy() {
        analytics = null
    }
}
