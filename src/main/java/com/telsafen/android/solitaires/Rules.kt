package com.telsafen.android.solitaires

import android.content.Context
import android.content.res.Resources
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.solitairelib.R
import java.io.IOException

/**
 * The rules of a game as named numbers, the same for built-in and custom games. Group rules carry
 * the group index after the name, e.g. "Piles0".
 */
class Rules(private val values: Map<String, Int>) {

    @JvmOverloads
    fun get(key: String, default: Int = 0): Int = values[key] ?: default

    fun group(key: String, index: Int, default: Int): Int = values["$key$index"] ?: default

    companion object {
        /**
         * The names a rules block of games_data refers to by index; the order is part of the
         * data format.
         */
        val NAMES = arrayOf(
            "PlayType", "Decks", "Jokers", "Redeals", "PackRounds", "PackOpen", "PackX", "PackY",
            "TrashSum", "TrashMax", "TrashX", "TrashY", "Shuffles", "JokerAny", "DealByOne", "GoalPack",
            "Groups", "Piles", "Kind", "X", "Y", "Dir", "Spread", "Deal", "DealInc", "DealUp",
            "DealBase", "Base", "Add", "Remove", "Suit", "Rank", "Wrap", "Empty", "RunSuit", "RunRank",
            "Max", "PackTo", "Goal", "Visible", "Puzzles")

        /**
         * A rules block: an 8-bit count of entries, each a 6-bit name index, a 4-bit group (15
         * for a game rule), a sign flag and the value as readInt(8, 16).
         */
        fun read(stack: BitStack): Rules {
            stack.resetPos()
            val values = HashMap<String, Int>()
            val count = stack.readInt(8)
            for (i in 0 until count) {
                val name = NAMES[stack.readInt(6)]
                val group = stack.readInt(4)
                val negative = stack.readFlag()
                val value = stack.readInt(8, 16)
                values[if (group == 15) name else "$name$group"] = if (negative) -value else value
            }
            return Rules(values)
        }

        @Throws(IOException::class)
        fun fromBuiltin(context: Context, info: BuiltinGameInfo): Rules = fromBuiltin(context.resources, info)

        @Throws(IOException::class)
        fun fromBuiltin(resources: Resources, info: BuiltinGameInfo): Rules {
            resources.openRawResource(R.raw.games_data).use { stream ->
                var skip = info.Position.toLong()
                while (skip > 0) {
                    val skipped = stream.skip(skip)
                    if (skipped <= 0) throw IOException("games_data is too short")
                    skip -= skipped
                }
                val data = ByteArray(info.RuleSize)
                var read = 0
                while (read < data.size) {
                    val n = stream.read(data, read, data.size - read)
                    if (n < 0) throw IOException("games_data is too short")
                    read += n
                }
                return read(BitStack(data))
            }
        }
    }
}
