/*
 * Builds a static page from the activity's data: name, version, one line per non-empty vendor
 * string, then one inflated row per mini banner. Colours come from the activity's uiTheme. They
 * are applied once at the end of init, and again each time applyTheme runs, so the rows must exist
 * before the first call.
 */
package com.telsafen.android.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telsafen.android.solitairelib.R
import java.net.MalformedURLException

/**
 * The app's name and version, the vendor's contacts and the mini banners of the app; a tap on a
 * banner opens its store page or runs its command.
 */
class AboutPage(activity: GameActivity) : GameActivityPage(activity, R.layout.about_page, R.string.command_about) {
    /**
     * Receives one game_list_item row per mini banner; applyTheme walks its children to recolour
     * them.
     */
    private val banners = findViewById(R.id.AboutPage_Banners) as LinearLayout

    init {
        // If getPrivatePolicy throws, the policy becomes an empty string, and the vendor filter
        // below then drops the privacy line.
        val policy = try { activity.getPrivatePolicy().toString() } catch (e: MalformedURLException) { "" }
        val vendor = Vendor(activity.getDeveloper(), activity.getHomePage(), activity.getSupportEMail(), policy)
        (findViewById(R.id.AboutPage_Name) as TextView).text = activity.appName
        (findViewById(R.id.AboutPage_Version) as TextView).text = activity.getString(R.string.about_version, activity.appVersion)
        // Empty vendor strings get no line.
        (findViewById(R.id.AboutPage_Vendor) as TextView).text = arrayOf(
            R.string.about_developer to vendor.developer, R.string.about_home_page to vendor.homePage,
            R.string.about_support to vendor.supportEMail, R.string.about_privacy_policy to vendor.privatePolicy)
            .filter { it.second.isNotEmpty() }.joinToString("\n") { activity.getString(it.first, it.second) }

        for (banner in activity.miniBanners) {
            val row = activity.inflateView(R.layout.game_list_item, banners)
            val icon = row.findViewById<ImageView>(R.id.GameItem_Icon)
            icon.setImageDrawable(banner.icon)
            row.findViewById<TextView>(R.id.GameItem_Title).setText(banner.titleId)
            val info = row.findViewById<TextView>(R.id.GameItem_Info)
            // An infoId of 0 means the banner has no info text, so the line is hidden instead of
            // shown empty.
            if (banner.infoId != 0) info.setText(banner.infoId) else info.visibility = View.GONE
            row.setOnClickListener { banner.open() }
            banners.addView(row)
        }
        // With no banners the section title goes as well, leaving only the name, version and
        // vendor lines.
        if (activity.miniBanners.isEmpty())
            findViewById(R.id.AboutPage_BannersTitle).visibility = View.GONE
        // Runs after the loop, so the banner rows already exist and get their colours here.
        applyTheme()
    }

    override fun applyTheme() {
        super.applyTheme()
        val theme = activity.uiTheme
        for (id in intArrayOf(R.id.AboutPage_Name, R.id.AboutPage_Version, R.id.AboutPage_Vendor, R.id.AboutPage_BannersTitle))
            (findViewById(id) as TextView).setTextColor(theme.textColor)
        (findViewById(R.id.AboutPage_Vendor) as TextView).setLinkTextColor(theme.iconColor)
        // Each row gets the title in the text colour and the info in the disabled colour,
        // including hidden info lines.
        for (i in 0 until banners.childCount) {
            val row = banners.getChildAt(i)
            row.findViewById<TextView>(R.id.GameItem_Title).setTextColor(theme.textColor)
            row.findViewById<TextView>(R.id.GameItem_Info).setTextColor(theme.disabledTextColor)
        }
    }
}
