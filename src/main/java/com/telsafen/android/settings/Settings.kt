package com.telsafen.android.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.telsafen.android.cards.TextCardValueData
import com.telsafen.android.solitairelib.R

/**
 * Typed view of the default shared preferences, the same store and key strings that the older
 * solitaires.Settings uses. A value stored with another type reads as the default.
 */
class Settings(private val context: Context) {
    @Suppress("DEPRECATION")
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    enum class Autoplay(val nameID: Int) {
        OFF(R.string.autoplay_off),
        ON(R.string.autoplay_on),
        COLLECT_ALL(R.string.autoplay_collect_all)
    }

    operator fun get(key: TextKey): String? = try {
        preferences.getString(key.key, null)
    } catch (e: ClassCastException) {
        null
    }

    /**
     * A null value removes the key.
     */
    operator fun set(key: TextKey, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(key.key) else editor.putString(key.key, value)
        editor.apply()
    }

    operator fun get(flag: Flag): Boolean = try {
        preferences.getBoolean(flag.key, flag.default)
    } catch (e: ClassCastException) {
        flag.default
    }

    operator fun set(flag: Flag, value: Boolean) = preferences.edit().putBoolean(flag.key, value).apply()

    /**
     * Unset, the rank size is TextCardValueData's default for the screen, the size the cards are drawn with.
     */
    operator fun get(key: IntKey): Int =
        getInt(key.key, if (key == IntKey.CARD_RANK_SIZE) TextCardValueData.getDefaultFontSize(context) else key.default)

    operator fun set(key: IntKey, value: Int) = preferences.edit().putInt(key.key, value).apply()

    operator fun get(key: EnumKey): Int = getInt(key.key, key.default)

    operator fun set(key: EnumKey, value: Int) = preferences.edit().putInt(key.key, value).apply()

    private fun getInt(key: String, default: Int): Int = try {
        preferences.getInt(key, default)
    } catch (e: ClassCastException) {
        default
    }

    /**
     * A game without its own mode follows the global autoplay setting of the older settings.
     */
    fun getAutoplay(gameId: Int): Autoplay {
        val mode = getGameValue(TextKey.AUTOPLAY, gameId) ?: getInt(GLOBAL_AUTOPLAY_KEY, Autoplay.ON.ordinal)
        return Autoplay.entries.getOrElse(mode) { Autoplay.ON }
    }

    fun setAutoplay(gameId: Int, mode: Autoplay) = setGameValue(TextKey.AUTOPLAY, gameId, mode.ordinal)

    /**
     * 0 for puzzle, 1 for classic; null when nothing is stored for the game.
     */
    fun getLastGameMode(gameId: Int): Int? = getGameValue(TextKey.LAST_GAME_MODE, gameId)

    fun setLastGameMode(gameId: Int, mode: Int) = setGameValue(TextKey.LAST_GAME_MODE, gameId, mode)

    /**
     * Per-game values share one text, "id,value;" for each game, as the customization data does.
     */
    private fun getGameValues(key: TextKey): LinkedHashMap<Int, Int> {
        val values = LinkedHashMap<Int, Int>()
        for (item in (get(key) ?: "").split(';')) {
            val pair = item.split(',')
            val id = pair[0].trim().toIntOrNull() ?: continue
            val value = pair.getOrNull(1)?.trim()?.toIntOrNull() ?: continue
            values[id] = value
        }
        return values
    }

    private fun getGameValue(key: TextKey, gameId: Int): Int? = getGameValues(key)[gameId]

    private fun setGameValue(key: TextKey, gameId: Int, value: Int) {
        val values = getGameValues(key)
        values[gameId] = value
        set(key, values.entries.joinToString("") { "${it.key},${it.value};" })
    }

    fun getCardRankSize(): Int = get(IntKey.CARD_RANK_SIZE)

    fun getSuitOrder(): SuitOrder = SuitOrder(get(IntKey.SUIT_ORDER))

    fun setSuitOrder(order: SuitOrder) = set(IntKey.SUIT_ORDER, order.getValue())

    val isShowGameListPreview: Boolean
        get() = get(Flag.SHOW_GAME_LIST_PREVIEW)

    fun getCustomizationData(): String? = get(TextKey.CUSTOMIZATION)

    fun setCustomizationData(data: String?) = set(TextKey.CUSTOMIZATION, data)

    /**
     * Null when the victory sound is off; an empty name is the bundled sound.
     */
    fun getVictorySound(): String? =
        if (get(Flag.VICTORY_SOUND)) (get(TextKey.SELECT_VICTORY_SOUND) ?: "").trim() else null

    /**
     * 0 means no time was stored.
     */
    fun getLastBackupTime(): Long = try {
        preferences.getLong(LAST_BACKUP_DATE_KEY, 0)
    } catch (e: ClassCastException) {
        0
    }

    fun setLastBackupTime(time: Long) = preferences.edit().putLong(LAST_BACKUP_DATE_KEY, time).apply()

    companion object {
        private const val GLOBAL_AUTOPLAY_KEY = "AUTOPLAY1_2"
        private const val LAST_BACKUP_DATE_KEY = "LAST_BACKUP_DATE"
    }
}
