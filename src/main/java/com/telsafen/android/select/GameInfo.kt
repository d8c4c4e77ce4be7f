/*
 * Describes a solitaire game for selection lists and for starting play. Identity, texts, demo,
 * preview and game creation are left to subclasses. The shared parts pick a list icon from the
 * favorites state and define list order. Order is by name, ignoring case, except that a name
 * containing "10x" is placed after its single-digit siblings.
 */
package com.telsafen.android.select

import android.graphics.drawable.Drawable
import android.text.Spanned
import com.telsafen.android.solitaires.Command
import com.telsafen.android.solitaires.Demo
import com.telsafen.android.solitaires.GamePlay
import com.telsafen.android.solitaires.GamePreview
import com.telsafen.android.solitaires.GameView
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameActivity
import com.telsafen.android.ui.GameListIcon
import java.io.IOException

abstract class GameInfo : Comparable<GameInfo> {

    /**
     * Uses the favorite icon only when favorites are not fixed and this game is among them;
     * otherwise it uses the plain game icon.
     */
    fun getIcon(activity : BaseActivity): Drawable? =
         activity.get(if (!activity.isFixedFavorites && activity.favorites.isInFavorites(this)) GameListIcon.FAVORITE else GameListIcon.GAME)

    abstract val id : Int

    abstract var customization : Int

    abstract val name : String

    abstract val author : String
    abstract fun isCustomizable() : Boolean
    abstract fun hasDemo(activity : BaseActivity) : Boolean
    abstract fun createDemo(activity : GameActivity) : Demo?
    abstract val puzzleCount : Int
    abstract fun createGamePlay(activity : GameActivity, puzzleNumber : Int) : GamePlay?

    @Throws(IOException::class)
    abstract fun createPreview(activity: GameActivity, view : GameView, sketch : Boolean): GamePreview
    abstract fun getRulesText(activity : BaseActivity): Spanned
    abstract fun getPurpose(activity: BaseActivity): String?
    abstract val comment : String?
        get
    abstract fun isCarpetType() : Boolean
    abstract fun isPyramidType() : Boolean
    abstract fun getAdditionalCommands(activity : GameActivity) : Array<Command>

    override fun compareTo(other: GameInfo): Int {
        val name1 = name
        val name2 = other.name

        // Example: comparing "Golf 10x" with "Golf 2x" gives n1 = 5. "Golf" is a prefix of the
        // other name and its char at index 5 is '2' (code 50), so 1 is returned and the 10x game
        // sorts after.
        val n1 = name1.indexOf("10x")
        if(n1 > 0) {
            if(n1 < name2.length && name2.startsWith(name1.substring(0, n1 - 1))) {
                val number = name2[n1].code
                // Only the digits 2 to 9 count, giving results from 1 to 8; any other char falls
                // back to plain name order.
                if(number in 50..57) return number - 49
            }
        } else  {
            // Mirror case, used when this name has no "10x" past its start: a negative result puts
            // this name first.
            val n2 = name2.indexOf("10x")
            if(n2 > 0 && n2 < name1.length && name1.startsWith(name2.substring(0, n2 - 1))) {
                val number = name1[n2].code
                if(number in 50..57) return 49 - number
            }
        }

        return name1.compareTo(name2, true)
    }
}
