package com.telsafen.android.settings

/**
 * Int preferences. CARD_RANK_SIZE shares "NORMAL_VALUE_FONT" with the older card value code;
 * unset, Settings reads it as that code's default for the screen, so its default here is not used.
 */
enum class IntKey(val key: String, val default: Int) {
    CARD_RANK_SIZE("NORMAL_VALUE_FONT", 0),
    SUIT_ORDER("SUIT_ORDER", 54),
    DEMO_SPEED("DEMO_SPEED", 4),
    SOUND_LEVEL("SOUND_LEVEL", 5)
}
