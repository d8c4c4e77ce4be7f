package com.telsafen.android.custom

import android.text.Html
import android.text.Spanned
import com.telsafen.android.solitaires.BitStack
import com.telsafen.android.solitaires.PileGroup
import com.telsafen.android.solitaires.Rules
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity
import java.io.IOException

/**
 * The rules of a custom game, from the Rules node of its file, and the texts made from them.
 */
class CustomGame(private val activity: BaseActivity, val info: CustomGameInfo, val type: CustomGameType) {
    /** The Type of the file decides how the game is played, whatever a PlayType rule says. */
    val rules: Rules
        get() = Rules(info.rules + ("PlayType" to type.gameType))

    val gameType: Int
        get() = type.gameType

    val gamePurpose: String
        get() = activity.getString(when (gameType) {
            1 -> R.string.purpose_trash
            2 -> R.string.purpose_foundation_tap
            else -> R.string.purpose_foundations
        })

    /** The purpose, then a line for each group of piles: how many, what they are and take. */
    val rulesText: Spanned
        get() {
            val text = StringBuilder("<p>").append(gamePurpose).append("</p>")
            if (info.comment.isNotEmpty()) text.append("<p>").append(Html.escapeHtml(info.comment)).append("</p>")
            val kinds = activity.resources.getStringArray(R.array.pile_kinds)
            val suits = activity.resources.getStringArray(R.array.suit_rules)
            val ranks = activity.resources.getStringArray(R.array.rank_rules)
            for (i in 0 until rules.get("Groups", 1)) {
                val kind = rules.group("Kind", i, PileGroup.TABLEAU)
                text.append("<p>").append(rules.group("Piles", i, 1)).append(' ')
                    .append(kinds.getOrElse(kind) { kinds[0] })
                if (rules.group("Add", i, if (kind == PileGroup.WASTE) 0 else 1) != 0)
                    text.append(": ").append(suits.getOrElse(rules.group("Suit", i, if (kind == PileGroup.FOUNDATION) 1 else 0)) { suits[0] })
                        .append(", ").append(ranks.getOrElse(rules.group("Rank", i, if (kind == PileGroup.FOUNDATION) 1 else 0)) { ranks[0] })
                text.append("</p>")
            }
            if (gameType == 1)
                text.append("<p>").append(activity.getString(R.string.rules_trash_sum, rules.get("TrashSum", 0))).append("</p>")
            return Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY)
        }

    val hasDemo: Boolean
        get() = info.demoV1.isNotEmpty() || info.demoV2.isNotEmpty()

    /** The Demo node holds the recorded demo as hex text. */
    val demoStack: BitStack
        get() = BitStack(info.demoV1.trim())

    /** Shuffles rule: absent or negative, none; 0, without limit; else that many. */
    fun isEnableShuffle(): Boolean = rules.get("Shuffles", -1) >= 0

    fun getNumberOfShuffles(): Int = Math.max(0, rules.get("Shuffles", -1))

    fun isPutAnyCardOnJoker(): Boolean = rules.get("JokerAny", 0) != 0

    /** Writes the game's file in the format CustomGameInfo reads. */
    fun save() {
        try {
            activity.openFileOutput(info.fileName, android.content.Context.MODE_PRIVATE).use { it.write(getXml(true).toByteArray()) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** The file's content; the published copy goes without the Publish attributes, whose code is the author's. */
    fun getXml(withPublish: Boolean): String {
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Solitaire")
        fun escape(value: String) = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        fun attribute(name: String, value: String) = xml.append(' ').append(name).append("=\"").append(escape(value)).append('"')
        attribute("Version", info.version.toString())
        attribute("Type", type.id.toString())
        attribute("Name", info.name)
        attribute("Author", info.author)
        attribute("Revision", info.revision.toString())
        if (withPublish && info.publishId >= 0) {
            attribute("PublishId", info.publishId.toString())
            attribute("PublishCode", info.publishCode.toString())
            attribute("PublishRevision", info.publishRevision.toString())
        }
        xml.append(">\n")
        if (info.comment.isNotEmpty()) xml.append("<Comment>").append(escape(info.comment)).append("</Comment>\n")
        if (info.demoV1.isNotEmpty()) xml.append("<Demo>").append(info.demoV1).append("</Demo>\n")
        if (info.demoV2.isNotEmpty()) xml.append("<DemoV2>").append(escape(info.demoV2)).append("</DemoV2>\n")
        xml.append("<Rules")
        for ((key, value) in info.rules.toSortedMap()) attribute(key, value.toString())
        xml.append("/>\n</Solitaire>\n")
        return xml.toString()
    }
}
