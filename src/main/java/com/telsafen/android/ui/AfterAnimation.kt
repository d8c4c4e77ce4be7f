/*
 * Listener that acts on one page around an animation: INVISIBLE hides the page when the animation
 * starts, and ON_VISIBLE calls the page's onVisible when it ends.
 */
package com.telsafen.android.ui

import android.view.View
import android.view.animation.Animation

class AfterAnimation(private val page: GameActivityPage, private val type: Type) : Animation.AnimationListener {
    enum class Type {INVISIBLE, ON_VISIBLE}

    // Animation.AnimationListener
    override fun onAnimationEnd(animation: Animation) {
        if (type == Type.ON_VISIBLE)
            page.onVisible()
    }

    // Animation.AnimationListener
    override fun onAnimationRepeat(animation: Animation) {}

    // Animation.AnimationListener
    override fun onAnimationStart(animation: Animation) {
        if (type == Type.INVISIBLE)
            // Hiding at start rather than end keeps the page hidden for the whole animation.
            page.visibility = View.INVISIBLE
    }
}
