/*
 * Each constant pairs the key a boolean is stored under with the value read while it is unset and
 * the string id of its title. Settings also falls back to that default when the key holds a value
 * of another type.
 */
package com.telsafen.android.settings

import com.telsafen.android.solitairelib.R

/**
 * Boolean preferences. Keys that the older solitaires.Settings also reads keep its strings.
 */
enum class Flag(val key: String, val default: Boolean, val nameId: Int) {
    SHOW_GAME_LIST_PREVIEW("SHOW_GAME_LIST_PREVIEW", false, R.string.show_game_list_preview),
    PUZZLE_BY_DEFAULT("PUZZLE_BY_DEFAULT", false, R.string.puzzle_by_default),
    ALWAYS_START_ITEM("ALWAYS_START_ITEM", false, R.string.always_start_item),
    /**
     * FavoritesAdapter adds the Random solitaire row only while this is false.
     */
    HIDE_RANDOM_SOLITAIRE("HIDE_RANDOM_SOLITAIRE", false, R.string.hide_random_solitaire),
    HIDE_TITLE_IN_LANDSCAPE("HIDE_TITLE_IN_LANDSCAPE", false, R.string.hide_title_in_landscape),
    HIDE_TIMER("HIDE_TIMER", false, R.string.hide_timer),
    COMBINE_GAME_AND_MOVES("COMBINE_GAME_AND_MOVES", false, R.string.combine_game_and_moves),
    /**
     * This is the only flag that is on until the user turns it off.
     */
    BACKUP_STATISTICS("BACKUP_STATISTICS", true, R.string.backup_statistics),
    PERMISSION_REQUEST("PERMISSION_REQUEST", false, R.string.permission_request),
    SORT_AVAILABLE_MOVES("SORT_AVAILABLE_MOVES", false, R.string.sort_available_moves),
    MOVE_TO_NEAREST_PILE("MOVE_TO_NEAREST_PILE", false, R.string.move_to_nearest_pile),
    MOVE_BY_TAPPING("MOVE_BY_TAPPING", false, R.string.move_by_tapping),
    VICTORY_SOUND("VICTORY_SOUND", false, R.string.victory_sound),
    DARK_THEME("DARK_THEME", false, R.string.dark_theme)
}
