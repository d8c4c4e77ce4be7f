package com.telsafen.android.settings

/**
 * Int preferences. CARD_RANK_SIZE shares "NORMAL_VALUE_FONT" with the older card value code.
 */
enum class IntKey(val key: String, val default: Int) {
    CARD_RANK_SIZE("NORMAL_VALUE_FONT", 20),
    SUIT_ORDER("SUIT_ORDER", 54),
    DEMO_SPEED("DEMO_SPEED", 4),
    SOUND_LEVEL("SOUND_LEVEL", 5)
}
