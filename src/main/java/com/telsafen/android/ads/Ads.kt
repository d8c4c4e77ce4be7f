package com.telsafen.android.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.telsafen.android.ad.DefaultAdBanner
import com.telsafen.android.ad.DefaultAdBannerView
import com.telsafen.android.ad.DefaultFullscreenAd
import com.telsafen.android.ad.FullscreenAdPopup
import com.telsafen.android.ui.GameActivity
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.io.InputStream
import java.util.Locale
import java.util.Vector
import javax.xml.parsers.SAXParserFactory

/**
 * The ads of a GameActivity. Banners: the providers are asked in their order, each after the one
 * before had none; when none had one, the house banners show and the providers are asked again
 * after a minute. A banner of any provider but the first stays for 55 seconds, then the first is
 * asked again. Fullscreen ads: the first provider with a loaded ad shows it, otherwise the house
 * page does.
 */
class Ads(
    activity: GameActivity,
    private val providers: Array<AdProvider>,
    private val frame: ViewGroup,
    private val houseBanner: DefaultAdBannerView,
    private val houseBanners: Vector<DefaultAdBanner>,
    houseFullscreenAds: Vector<DefaultFullscreenAd>
) : Runnable {
    private val handler = Handler(Looper.getMainLooper())
    private val housePopup = if (houseFullscreenAds.isEmpty()) null
        else FullscreenAdPopup(activity).also { it.setFullscreenAds(houseFullscreenAds) }
    private var banner = 0
    private var fullscreen = 0
    private var stopped = false

    fun start() {
        frame.visibility = View.VISIBLE
        run()
        loadFullscreen(0)
    }

    /** A new round of banner requests from the first provider. */
    override fun run() {
        handler.removeCallbacks(this)
        banner = 0
        loadBanner()
    }

    private fun loadBanner() {
        if (banner < providers.size)
            providers[banner].loadBanner(frame, bannerListener)
        else {
            showBanner(null)
            handler.postDelayed(this, 60000)
        }
    }

    /** Shows the provider's banner, or with null the house banners (kept rotating if already shown). */
    private fun showBanner(provider: AdProvider?) {
        for (p in providers)
            p.bannerView?.visibility = if (p === provider) View.VISIBLE else View.GONE
        if (provider != null)
            houseBanner.visibility = View.GONE
        else if (houseBanner.visibility != View.VISIBLE)
            houseBanner.start(houseBanners)
    }

    private val bannerListener = object : AdProvider.Listener {
        override fun onAdLoaded(provider: AdProvider) {
            if (stopped)
                return
            showBanner(provider)
            banner = providers.indexOf(provider)
            if (banner > 0)
                handler.postDelayed(this@Ads, 55000)
        }

        // Only the provider asked last moves the round on.
        override fun onAdFailed(provider: AdProvider) {
            if (stopped || provider !== providers.getOrNull(banner))
                return
            banner++
            loadBanner()
        }
    }

    private fun loadFullscreen(index: Int) {
        fullscreen = index
        if (index < providers.size)
            providers[index].loadFullscreen(fullscreenListener)
    }

    private val fullscreenListener = object : AdProvider.Listener {
        override fun onAdLoaded(provider: AdProvider) {}

        override fun onAdFailed(provider: AdProvider) {
            if (!stopped && provider === providers.getOrNull(fullscreen))
                loadFullscreen(fullscreen + 1)
        }
    }

    /**
     * Shows a provider's fullscreen ad, else the house page once it has loaded; returns whether
     * one showed. When every provider had none, they are asked again for the next time.
     */
    fun showFullscreen(): Boolean {
        if (stopped)
            return false
        if (providers.getOrNull(fullscreen)?.showFullscreen() == true) {
            loadFullscreen(0)
            return true
        }
        if (fullscreen >= providers.size)
            loadFullscreen(0)
        return housePopup?.show() ?: false
    }

    fun stop() {
        stopped = true
        handler.removeCallbacks(this)
        houseBanner.stop()
        houseBanner.visibility = View.GONE
        frame.visibility = View.GONE
        for (p in providers)
            p.destroy()
    }

    companion object {
        /**
         * Reads the house ads file: <ads> holds <banner> elements with the DefaultAdBanner
         * attributes and <fullscreen> elements with the DefaultFullscreenAd ones; a <lang code="xx">
         * inside either overrides its texts for that language.
         */
        fun readConfig(activity: GameActivity, stream: InputStream, banners: Vector<DefaultAdBanner>,
                       fullscreenAds: Vector<DefaultFullscreenAd>) {
            val language = Locale.getDefault().language
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(stream, object : DefaultHandler() {
                    private var last: Any? = null

                    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
                        when (qName) {
                            "banner" -> last = DefaultAdBanner(activity, attributes).also { banners.add(it) }
                            "fullscreen" -> last = DefaultFullscreenAd(activity, attributes).also { fullscreenAds.add(it) }
                            "lang" -> if (language.equals(attributes.getValue("code"), true))
                                when (val ad = last) {
                                    is DefaultAdBanner -> ad.updateForLanguage(attributes)
                                    is DefaultFullscreenAd -> ad.updateForLanguage(attributes)
                                }
                        }
                    }
                })
            } catch (e: Exception) {
                Log.e("Ads", "the ads file cannot be read", e)
            }
        }
    }
}
