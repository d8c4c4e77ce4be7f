/*
 * Builds and binds the rows that stand for a single game in the game list. The adapter calls
 * update with a holder. update picks the favourite or plain icon and passes it, with the game and
 * the current filter, to Holder.update. Holder.update fills the icon or preview, the badges, the
 * title and the author line. Matches of the filter are highlighted by getUnderlinedText, and
 * clicks go to the ClickListener with the game id stored at the last bind.
 */
package com.telsafen.android.select

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.BaseActivity
import com.telsafen.android.ui.GameActivity

import java.io.IOException
import java.util.Locale

class GameListItem(private val activity: BaseActivity,
                   private val game: GameInfo,
                   private val gameIcon: Drawable?,
                   private val favoriteGameIcon: Drawable?,
                   var filter: String? = null) : GameListAdapter.Item(GameListAdapter.ITEM) {

    companion object {
        fun createHolder(activity: BaseActivity, clickListener: ClickListener, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = activity.inflateView(R.layout.game_list_item, parent)
            return Holder(activity, clickListener, view)
        }
    }

    /**
     * Both callbacks receive the id of the game last bound to the clicked holder.
     */
    interface ClickListener {
        fun gameItemClick(gameId: Int)
        fun gameItemLongClick(gameId: Int)
    }

    private class Holder(
        private val activity: BaseActivity,
        private val clickListener: ClickListener,
        view: View
    ) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        private val imageView = view.findViewById<ImageView>(R.id.GameItem_Icon)
        private val preview = view.findViewById<View>(R.id.GameItem_PreviewBackground)
        private val previewGame = view.findViewById<GamePreviewView>(R.id.GameItem_Preview)
        private val favoriteLabel = view.findViewById<ImageView>(R.id.GameItem_Favorite)
        private val puzzleLabel = view.findViewById<ImageView>(R.id.GameItem_Puzzle)
        private val nameView = view.findViewById<TextView>(R.id.GameItem_Title)
        private val authorView = view.findViewById<TextView>(R.id.GameItem_Info)
        /**
         * This is -1 until the first bind, and onLongClick ignores the long press while the id is
         * negative.
         */
        private var gameId = -1

        fun update(icon: Drawable?, game: GameInfo, nameFilter: String?) {
            val textColor = activity.uiTheme.textColor
            imageView.setImageDrawable(icon)
            // Each bind starts from the plain-icon layout, since a recycled holder may still show
            // the preview of an earlier game.
            imageView.visibility = View.VISIBLE
            preview.visibility = View.GONE
            if (activity.settings.isShowGameListPreview) {
                // Previews need a GameActivity; for any other BaseActivity the row keeps the icon.
                val activity = activity as? GameActivity
                if (activity != null) {
                    try {
                        previewGame.game = game.createPreview(activity, previewGame, true)
                        imageView.visibility = View.GONE
                        preview.visibility = View.VISIBLE
                        // The puzzle and favourite badges are only set when is250Plus holds.
                        if (activity.is250Plus) {
                            puzzleLabel.setImageResource(R.drawable.puzzle_label)
                            puzzleLabel.visibility = if (game.puzzleCount > 0) View.VISIBLE else View.INVISIBLE
                            favoriteLabel.setImageResource(R.drawable.favorite_label)
                            favoriteLabel.visibility =
                                if (activity.favorites.isInFavorites(game)) View.VISIBLE else View.INVISIBLE
                        }
                    } catch (e: IOException) {
                        // A failed preview load is rethrown as an unchecked exception rather than
                        // falling back to the icon.
                        throw RuntimeException(e)
                    }
                }
            }
            gameId = game.id
            nameView.setTextColor(textColor)
            val author = game.author
            if (author.isNotEmpty()) {
                authorView.setTextColor(textColor)
                authorView.visibility = View.VISIBLE
            } else {
                authorView.visibility = View.GONE
            }
            if (nameFilter != null) {
                nameView.text = getUnderlinedText(game.name, 0, nameFilter)
                if (author.isNotEmpty()) {
                    // The author label prefix is passed as startPos, so only matches inside the
                    // author name are highlighted, never in the label.
                    val s = activity.getString(R.string.editor_author) + ": "
                    authorView.text = getUnderlinedText(s + author, s.length, nameFilter)
                }
            } else {
                nameView.text = game.name
                if (author.isNotEmpty()) {
                    authorView.text = activity.getString(R.string.editor_author) + ": " + author
                }
            }
        }

        // Underlines and bolds every case-insensitive match of the filter starting at startPos or later
        private fun getUnderlinedText(srcText: String?, startPos: Int, nameFilter: String?): Spannable {
            val stext = srcText!!.uppercase(Locale.getDefault())
            val sfilter = nameFilter!!.uppercase(Locale.getDefault())
            val filterLen = nameFilter.length
            // Matching is done on upper-cased copies, but the spans are set on the original text.
            // For example, "Klondike" with filter "on" finds index 2 in "KLONDIKE" and sets spans
            // over 2..4. Searching again from 4 finds nothing, so the loop ends.
            var index = stext.indexOf(sfilter, startPos)
            var pos = startPos
            val result: Spannable = SpannableString(srcText)
            while (index >= 0 && index >= pos) {
                // The next search starts after the end of this match, so overlapping matches are
                // not highlighted.
                pos = index + filterLen
                try {
                    result.setSpan(UnderlineSpan(), index, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    result.setSpan(StyleSpan(Typeface.BOLD), index, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    index = stext.indexOf(sfilter, pos)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                    break
                }
            }
            return result
        }

        override fun onClick(v: View) {
            clickListener.gameItemClick(gameId)
        }

        override fun onLongClick(v: View): Boolean {
            // A long press is consumed only when a game id has been bound.
            return if (gameId >= 0) {
                clickListener.gameItemLongClick(gameId)
                true
            } else {
                false
            }
        }

        init {
            // The whole row view is the click and long-click target.
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }
    }

    override val id: Int get() {
        return game.id
    }

    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is Holder) {
            // The favourite icon is used only when is250Plus holds and the game is in favorites;
            // otherwise gameIcon is used, which may be null.
            holder.update(if (activity.is250Plus && activity.favorites.isInFavorites(game)) favoriteGameIcon else gameIcon, game, filter)
        }
    }
}
