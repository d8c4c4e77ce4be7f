// Stand-in for Play In-App Review: the review flow succeeds without showing anything (as Play does when it
// decides not to ask); the tasks' listeners run later on the main looper.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Tasks.forResult<Void>(null)
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager()
}
