/*
 * A house banner made from a drawable and string resources. A click either calls the activity's
 * rateApp or opens the url with ACTION_VIEW.
 */
package com.telsafen.android.ads

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import com.telsafen.android.ad.DefaultAdBanner
import com.telsafen.android.ui.GameActivity

/**
 * A small house banner: an icon, a title and a line of text that open a store page or run a
 * command of the app ("rateApp"). It is painted like the other house banners.
 */
class MiniBanner private constructor(
    private val activity: GameActivity,
    val icon: Drawable?,
    val titleId: Int,
    val infoId: Int,
    private val url: String?,
    private val command: String?
) : DefaultAdBanner(activity, toBitmap(icon), activity.getString(titleId), if (infoId != 0) activity.getString(infoId) else null) {
    /**
     * A store-page banner: a url and no command, so open goes to the link.
     */
    constructor(activity: GameActivity, icon: Drawable?, titleId: Int, infoId: Int, url: String) :
            this(activity, icon, titleId, infoId, url, null)

    /**
     * A command banner: infoId is 0, so the superclass gets null text, and there is no url.
     */
    constructor(activity: GameActivity, icon: Drawable?, titleId: Int, command: String) :
            this(activity, icon, titleId, 0, null, command)

    override fun onClick() = open()

    fun open() {
        if (command == "rateApp") {
            activity.rateApp()
            return
        }
        // If the device has no app for the link, ActivityNotFoundException is caught and printed,
        // so the click does nothing.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * toBitmap sits in the companion because it is called in the superclass constructor arguments,
     * before the instance exists.
     */
    private companion object {
        fun toBitmap(icon: Drawable?): Bitmap? {
            // A null drawable, or one with no intrinsic size (reported as -1), gives null, so the
            // banner has no icon.
            if (icon == null || icon.intrinsicWidth <= 0 || icon.intrinsicHeight <= 0)
                return null
            // The icon is drawn at its intrinsic size; for example, a 48×48 drawable becomes a
            // 48×48 ARGB bitmap.
            val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, bitmap.width, bitmap.height)
            icon.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
