/*
 * Keeps the light or dark choice stored in the settings and derives each page colour from it
 * whenever that colour is read, so every getter follows the latest update. The radio-button and
 * checkbox images are vector drawables tinted with iconColor at the moment they are loaded.
 */
package com.telsafen.android.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.telsafen.android.settings.Flag
import com.telsafen.android.settings.Settings
import com.telsafen.android.solitairelib.R

/**
 * Colours of the pages for the light or the dark theme chosen in the settings.
 */
class UiTheme(private val settings: Settings) {
    var isDarkTheme = false
        private set

    /**
     * A null value reloads the theme from the settings; otherwise the value is stored first.
     */
    fun update(darkTheme: Boolean?) {
        // The value is written to the settings first and then read back, so isDarkTheme always
        // matches the stored flag.
        if (darkTheme != null)
            settings[Flag.DARK_THEME] = darkTheme
        isDarkTheme = settings[Flag.DARK_THEME]
    }

    val textColor: Int
        get() = if (isDarkTheme) 0xFFE8E8E8.toInt() else 0xFF202020.toInt()

    val backgroundColor: Int
        get() = if (isDarkTheme) 0xFF121212.toInt() else 0xFFFFFFFF.toInt()

    val iconColor: Int
        get() = if (isDarkTheme) 0xFF80C0FF.toInt() else 0xFF1060B0.toInt()

    val disabledTextColor: Int
        get() = if (isDarkTheme) 0xFF707070.toInt() else 0xFFA0A0A0.toInt()

    val listHeaderBackgroundColor: Int
        get() = if (isDarkTheme) 0xFF303030.toInt() else 0xFFE0E0E0.toInt()

    val listHeaderTextColor: Int
        get() = if (isDarkTheme) 0xFFFFFFFF.toInt() else 0xFF000000.toInt()

    fun getRadioButtonImage(context: Context, checked: Boolean): Drawable? =
        loadImage(context, if (checked) R.drawable.btn_radio_on else R.drawable.btn_radio_off)

    fun getCheckboxImage(context: Context, checked: Boolean): Drawable? =
        loadImage(context, if (checked) R.drawable.btn_check_on else R.drawable.btn_check_off)

    /**
     * create returns a nullable result, and the null is passed on. The tint uses the theme current
     * at load, so an image loaded before a theme change keeps the old colour until it is loaded
     * again.
     */
    private fun loadImage(context: Context, id: Int): Drawable? {
        val image = VectorDrawableCompat.create(context.resources, id, null)
        image?.setTint(iconColor)
        return image
    }
}
