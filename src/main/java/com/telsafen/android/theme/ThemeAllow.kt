/*
 * Theme permission codes; ALL's value 3 is NEW_ONLY and OLD_ONLY bitwise-or'ed.
 */
package com.telsafen.android.theme

class ThemeAllow {
    companion object {
        const val NEW_ONLY = 1
        const val OLD_ONLY = 2
        const val ALL = 3
    }
}
