package com.telsafen.android.ads

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import com.telsafen.android.ui.GameActivity

/**
 * A small house banner: an icon, a title and a line of text that open a store page or run a
 * command of the app ("rateApp").
 */
class MiniBanner private constructor(
    private val activity: GameActivity,
    val icon: Drawable?,
    val titleId: Int,
    val infoId: Int,
    private val url: String?,
    private val command: String?
) {
    constructor(activity: GameActivity, icon: Drawable?, titleId: Int, infoId: Int, url: String) :
            this(activity, icon, titleId, infoId, url, null)

    constructor(activity: GameActivity, icon: Drawable?, titleId: Int, command: String) :
            this(activity, icon, titleId, 0, null, command)

    fun open() {
        if (command == "rateApp") {
            activity.rateApp()
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
