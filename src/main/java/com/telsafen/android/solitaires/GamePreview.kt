package com.telsafen.android.solitaires

import com.telsafen.android.custom.CustomGameException
import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.ui.GameActivity
import java.io.IOException
import java.util.Random

/**
 * A still picture of a game's table for the game lists and menus: a deal that is the same every
 * time for a game.
 */
class GamePreview : Game {
    @JvmOverloads
    @Throws(IOException::class)
    constructor(activity: GameActivity, view: GameView, info: BuiltinGameInfo, sketch: Boolean = false) :
            super(activity, view, info, Rules.fromBuiltin(activity, info)) {
        dealNow()
    }

    @JvmOverloads
    @Throws(CustomGameException::class)
    constructor(activity: GameActivity, view: GameView, info: CustomGameInfo, sketch: Boolean = false) :
            super(activity, view, info, info.game.rules) {
        dealNow()
    }

    /** Deals at once, the way a deal thread deals, from a pack ordered by the game's id. */
    private fun dealNow() {
        resetGame()
        fillPack(null, Random(gameInfo.id.toLong()))
        var current = 0
        while (pack.size > 0 && piles.isNotEmpty()) {
            if (!piles[current].isDealComplete) piles[current].dealStep(null)
            if (piles[current].isDealComplete || isDealByOne) {
                current = nextDealPile(current)
                if (current < 0) break
            }
        }
        updateLastCard(null)
        correctEmptyCards()
    }
}
