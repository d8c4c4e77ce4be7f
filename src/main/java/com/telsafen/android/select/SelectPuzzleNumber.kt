/*
 * Shows a dialog that lets the user choose between a numbered puzzle and a random deal, and
 * reports the choice through Result. The constructor inflates the layout, sets the starting mode
 * and wires every click handler, and each companion factory then builds it, adjusts the view and
 * assigns dialog before any click can use it. The fields puzzle and useByDefault hold the state;
 * setPuzzle and setUseByDefault change them and redraw the matching images. On OK the one-based
 * entry becomes a zero-based number, or -1 for random, is checked against puzzleCount, and is
 * passed to the listener before the dialog closes.
 */
package com.telsafen.android.select

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.telsafen.android.settings.Flag
import com.telsafen.android.solitairelib.R
import com.telsafen.android.solitaires.Utils
import com.telsafen.android.ui.Dialog
import com.telsafen.android.ui.GameActivity

class SelectPuzzleNumber private constructor(private val activity: GameActivity,
	                                                 private val gameInfo :GameInfo,
	                                                 initPuzzleNumber :Int,
													 private val resultListener :Result) {

	interface Result {
		fun  onPuzzleNumberSelected(number: Int)
	}

	/**
	 * Set by each factory right after construction; the OK and Cancel handlers dismiss it, so an
	 * instance must come from a factory that assigns it.
	 */
	lateinit var dialog: Dialog
	private val view: View = activity.inflateView(R.layout.select_menu_type)
	private var puzzle = false
	private var useByDefault = false

	private fun setPuzzle(value: Boolean) {
		puzzle = value
		updateRadioButtons()
	}

	private fun setUseByDefault(value: Boolean) {
		useByDefault = value
		updateCheckbox()
	}

	private fun hideCheckbox() {
		view.findViewById<View>(R.id.SelectType_DefaultButton).visibility = View.GONE
		view.findViewById<View>(R.id.SelectType_DefaultLabel).visibility = View.GONE
	}
	
	init {
		// Puzzle mode starts selected only when puzzles exist and a non-negative number was
		// passed, so initPuzzleNumber -1 starts in random mode.
		puzzle = gameInfo.puzzleCount > 0 && initPuzzleNumber >= 0

		updateRadioButtons()
		updateCheckbox()

		Utils.setTextColor(view,
			arrayOf(R.id.SelectType_PuzzleLabel, R.id.SelectType_PuzzleNumberMarker,
				R.id.SelectType_PuzzleEdit, R.id.SelectType_PuzzleInfo,
				R.id.SelectType_PuzzleSolved, R.id.SelectType_RandomLabel,
				R.id.SelectType_RandomInfo, R.id.SelectType_DefaultLabel,
				R.id.SelectType_Cancel, R.id.SelectType_OK),
			activity.uiTheme.textColor)

		// With no puzzles the puzzle row gets no click listener, so puzzle stays false and OK
		// always reports -1.
		if (gameInfo.puzzleCount <= 0) {
			val edit = view.findViewById<EditText>(R.id.SelectType_PuzzleEdit)
			edit.setText("")
			edit.isEnabled = false
			view.findViewById<TextView>(R.id.SelectType_PuzzleInfo).setText(R.string.unavailable)

			hideCheckbox()
			Utils.setTextColor(view, arrayOf(R.id.SelectType_PuzzleLabel,
												R.id.SelectType_PuzzleNumberMarker),
									activity.uiTheme.disabledTextColor)
		} else {
			// The field shows one-based numbers, so internal 0 appears as "1"; in random mode the
			// next number from activity.puzzles prefills it.
			val puzzleNumber = if (puzzle) initPuzzleNumber else activity.puzzles.getNextNumber(gameInfo)
			val edit = view.findViewById<EditText>(R.id.SelectType_PuzzleEdit)
			edit.setText((puzzleNumber + 1).toString())

			view.findViewById<View>(R.id.SelectType_Puzzle).setOnClickListener {
				if (!puzzle)
					setPuzzle(true)
			}

			val puzzleInfo = view.findViewById<TextView>(R.id.SelectType_PuzzleInfo)
			puzzleInfo.text = activity.getString(R.string.puzzle_info, gameInfo.puzzleCount)
			puzzleInfo.setOnClickListener {
				if (!puzzle)
					setPuzzle(true)
			}

			// The toggle only records the choice; nothing is saved until OK.
			view.findViewById<View>(R.id.SelectType_Default).setOnClickListener {
				setUseByDefault(!useByDefault)
			}

			val solvedText = activity.puzzles.getSolvedAsText(gameInfo)
			// The solved line keeps its layout visibility unless there is solved text to show.
			if (solvedText.isNotEmpty()) {
				val solvedInfo = view.findViewById<TextView>(R.id.SelectType_PuzzleSolved)
				solvedInfo.text = "${activity.getString(R.string.solved_puzzles)}: $solvedText"
				solvedInfo.visibility = View.VISIBLE

				solvedInfo.setOnClickListener {
					activity.puzzles.showSolvedPuzzles(gameInfo)
				}
			}
		}

		view.findViewById<View>(R.id.SelectType_Random).setOnClickListener {
			if (puzzle)
				setPuzzle(false)

		}
		view.findViewById<View>(R.id.SelectType_RandomInfo).setOnClickListener {
			if (puzzle)
				setPuzzle(false)

		}

		view.findViewById<View>(R.id.SelectType_OK).setOnClickListener {
			if (useByDefault)
				// Only the mode is stored as the default, never the number.
				activity.settings.set(Flag.PUZZLE_BY_DEFAULT, puzzle)

			val puzzleNumber =
				if (puzzle) {
					val edit = view.findViewById<EditText>(R.id.SelectType_PuzzleEdit)
					try {
						// Turns the one-based entry back into zero-based, so "5" becomes 4;
						// non-numeric text shows the exception message and leaves the dialog open.
						edit.text.toString().toInt() - 1
					} catch (e: NumberFormatException) {
						Dialog.showMessage(activity, e.toString())
						return@setOnClickListener
					}
				} else -1

			// The valid range is 0 until puzzleCount: with 10 puzzles, "1" to "10" pass, while "0"
			// or "11" show an error and keep the dialog open.
			if (puzzle && ((puzzleNumber < 0) || (puzzleNumber >= gameInfo.puzzleCount))) {
				Dialog.showMessage(activity, activity.getString(R.string.invalid_puzzle_number,
																		gameInfo.puzzleCount))
			} else {
				resultListener.onPuzzleNumberSelected(puzzleNumber)
				dialog.dismiss()
			}
		}

		view.findViewById<View>(R.id.SelectType_Cancel).setOnClickListener {
			dialog.dismiss()
		}
	}

	private fun updateRadioButtons() {
		val theme = activity.uiTheme
		view.findViewById<ImageView>(R.id.SelectType_PuzzleButton).setImageDrawable(theme.getRadioButtonImage(activity, puzzle))
		view.findViewById<ImageView>(R.id.SelectType_RandomButton).setImageDrawable(theme.getRadioButtonImage(activity, !puzzle))
	}

	private fun updateCheckbox() {
		view.findViewById<ImageView>(R.id.SelectType_DefaultButton).setImageDrawable(activity.uiTheme.getCheckboxImage(activity, useByDefault))
	}

	companion object {
		/**
		 * Hides the default checkbox, relabels OK as start game and shows the dialog with a title.
		 */
		fun newGame(activity: GameActivity,
					gameInfo :GameInfo,
					initPuzzleNumber :Int,
					resultListener :Result) {

			val selector = SelectPuzzleNumber(activity, gameInfo, initPuzzleNumber, resultListener)
			selector.hideCheckbox()
			selector.view.findViewById<TextView>(R.id.SelectType_OK).setText(R.string.start_game)
			selector.dialog = Dialog.showView(activity, R.string.start_menu_item, selector.view)
		}

		/**
		 * Hides the checkbox like newGame but keeps the OK label and shows no title.
		 */
		fun selectGame(activity: GameActivity,
					gameInfo :GameInfo,
					initPuzzleNumber :Int,
					resultListener :Result) {

			val selector = SelectPuzzleNumber(activity, gameInfo, initPuzzleNumber, resultListener)
			selector.hideCheckbox()
			selector.dialog = Dialog.showView(activity, selector.view)
		}

		/**
		 * Keeps the checkbox visible and passes the page itself as the listener, starting from its
		 * puzzleNumber.
		 */
		fun show(page: SelectMenuPage) {
			val selector = SelectPuzzleNumber(page.activity, page.gameInfo, page.puzzleNumber, page)
			selector.dialog = Dialog.showView(page.activity, null, selector.view)
		}
	}
}
