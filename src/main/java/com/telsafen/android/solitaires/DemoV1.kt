/*
 * Replays a recorded demo read bit by bit from a BitStack on its own thread. run reads the initial
 * deal, posts dealStart to the UI thread and blocks in waitNotify, then repeatedly decodes a step
 * with loadStepType and runs a move, trash, pack-open or redeal step until STOP or until
 * demoThread is cleared. Each step posts UI work and sleeps until finishNotify wakes it, and pause
 * sets resumeRun to finishNotify. loadStepType checks every decoded step against the piles and
 * rules and returns STOP on invalid or unreadable data.
 */
package com.telsafen.android.solitaires

import com.telsafen.android.custom.CustomGameInfo
import com.telsafen.android.select.BuiltinGameInfo
import com.telsafen.android.solitairelib.R
import com.telsafen.android.ui.GameActivity
import java.io.IOException
import java.util.Vector

internal class DemoV1 : Demo, Runnable {

	private var moveNumber: Int
	private var moveCount: Int
	/**
	 * Filled by loadStepType for TRASH steps, one entry per pile holding its top card.
	 */
	private val trashPiles = Vector<PileCard>()
	/**
	 * Starts at piles[0] only so it is initialised; loadStepType sets it before each MOVE.
	 */
	private var fromPile: Pile
	private var toPile: Pile
	private val isCustomGame: Boolean
	private val isCardSeries: Boolean
	private val isStoreNumber: Boolean
	private val demo: BitStack

	private enum class StepType {
		STOP, MOVE, TRASH, PACK_OPEN, REDEAL
	}

	internal constructor(activity: GameActivity, file: CustomGameInfo) : super(activity, file) {
		moveCount = 0
		moveNumber = 0
		fromPile = piles[0]
		toPile = piles[0]

		isCustomGame = true
		isCardSeries = isUseCardSeries
		isStoreNumber = isStoreCardNumber
		demo = file.game.demoStack
	}

	@Throws(IOException::class)
	internal constructor(activity: GameActivity, info: BuiltinGameInfo) : super(activity, info) {
		moveCount = 0
		moveNumber = 0
		fromPile = piles[0]
		toPile = piles[0]

		isCustomGame = false
		isCardSeries = isUseCardSeries
		isStoreNumber = isStoreCardNumber
		demo = info.getDemoStack(activity)
	}

	override val title: String
		get() = gameInfo.name

	override fun run() {
		demo.resetPos()
		run {
			// Each byte packs a 2-bit field into bits 4 and 5 and a 4-bit field into bits 0 to 3,
			// so fields 2 and 11 give 43.
			val dealCards = ByteArray(pack.cardCount)
			val size = pack.maxSize
			for (i in 0 until size) {
				dealCards[i] = ((demo.readInt(2) shl 4) or demo.readInt(4)).toByte()
			}

			activity.post {
				dealStart(dealCards, false)
			}
		}
		// Blocks until notified, so no step starts before the posted deal has run.
		waitNotify()

		if (updateLastCard(null)) {
			needRedraw()
		}

		try {
			var stepType = loadStepType()
			// Setting demoThread to null from elsewhere ends the replay after the current step.
			while (stepType !== StepType.STOP && demoThread != null) {
				when (stepType) {
					StepType.MOVE -> if (!cardMoveStep(fromPile, toPile, moveNumber, moveCount))
						break

					StepType.TRASH -> trashStep(trashPiles)

					StepType.PACK_OPEN -> packOpenStep()

					StepType.REDEAL -> redealStep()

					else -> {}
				}

				afterStep()
				stepType = loadStepType()
				if (isPause) {
					waitNotify()
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// demoThread is cleared so a later start can launch a new replay thread.
		post { demoCompleted() }
		demoThread = null
	}

	override fun start() {
		if (demoThread == null) {
			super.start()
			demoThread = activity.async(this)
		}
	}

	private fun packOpenStep() {
		additionalDraw = if (pack.isEmpty) ToPackArrowDraw() else PackOpenArrowDraw()
		gameView.postInvalidate()

		delay()
		// The demo may be stopped during the delay; then nothing is posted.
		if (demoThread == null)
			return

		post {
			additionalDraw = null
			needRedraw()
			PackOpenCardsAction(finishNotify, null).run()
		}

		waitNotify()
	}

	private fun redealStep() {
		val message = if (@Suppress("LABEL_NAME_CLASH")
				isEnableRedeal) R.string.redeal_menu_item else R.string.customize_shuffle_title
		additionalDraw = MessageDraw(message)
		gameView.postInvalidate()

		delay(Math.max(4, speed))

		post {
			additionalDraw = null
			needRedraw()
			// Read on the UI thread inside the post; the count takes 8 bits, so up to 255 cards.
			val count = demo.readInt(8)
			val dealCards = ByteArray(pack.cardCount)
			for (i in 0 until count) {
				dealCards[i] = ((demo.readInt(2) shl 4) or demo.readInt(4)).toByte()
			}

			if (count > 0) {
				@Suppress("LABEL_NAME_CLASH")
				if (isEnableRedeal)
					redealStart(false, dealCards)
				else
					shuffle(dealCards)
			} else
				finishNotify.run()

			gameView.invalidate()
		}

		waitNotify()
	}

	/**
	 * After a set flag bit, a 2-bit sign means 0 open a pile's top card and read again, 1 pack
	 * open, 2 redeal or shuffle, 3 stop; otherwise a trash step is read when gameType is 1, else a
	 * move.
	 */
	private fun loadStepType(): StepType {
		var stepType = StepType.STOP

		try {
			do {
				var repeat = false
				if (demo.readFlag()) {
					val signType = demo.readInt(2)
					if (signType == 0) {
						val pile = loadDemoPile() ?: return StepType.STOP

						val card = pile.lastCard ?: return StepType.STOP

						card.isOpened = true
						needRedraw()
						repeat = true
					} else if (signType == 1) {
						if (!pack.isAvailable)
							return StepType.STOP

						stepType = StepType.PACK_OPEN
					} else if (signType == 2) {
						if (@Suppress("LABEL_NAME_CLASH")
								isEnableRedeal) {
							if (redealCurrent > redealCount)
								return StepType.STOP
						} else if (!isEnableShuffle)
							return StepType.STOP

						stepType = StepType.REDEAL
					} else if (signType == 3)
						return StepType.STOP
				} else {
					if (gameType == 1) {
						// One is added, so at least one pile is read.
						val count = demo.readInt(4, 8) + 1
						trashPiles.clear()
						for (i in 0 until count) {
							val pile = loadDemoPile() ?: return StepType.STOP
							if (pile.size == 0)
								return StepType.STOP

							trashPiles.add(PileCard(pile, pile.size - 1))
						}

						if (!trashRule.checkTrashPiles(trashPiles))
							return StepType.STOP
						stepType = StepType.TRASH
					} else {
						fromPile = loadDemoPile() ?: return StepType.STOP

						toPile = loadDemoPile() ?: return StepType.STOP

						if (!isCardSeries) {
							moveCount = 1
						} else {
							val moreThan9 = demo.readFlag()
							val number = if (moreThan9) demo.readInt(9) else demo.readInt(4)
							// Built-in games store the count minus one: a read 2 means 3 cards,
							// while custom games read 2 as 2 cards and 0 as 1.
							moveCount = if (!isCustomGame || number == 0) number + 1
							else
								number
						}

						// By default the top moveCount cards move: a pile of 7 with a count of 3
						// gives start index 4.
						moveNumber = if (!isStoreNumber || moveCount != 1)
							fromPile.size - moveCount
						else {
							val moreThan9 = demo.readFlag()
							if (moreThan9) demo.readInt(9) else demo.readInt(4)
						}

						// Rejects any recorded move the current piles would not allow.
						if (moveNumber < 0 || moveNumber + moveCount > fromPile.size || !fromPile.isEnableRemove(moveNumber, moveCount) || !toPile.isEnableAdd(fromPile, moveNumber, moveCount))
							return StepType.STOP

						stepType = StepType.MOVE
					}
				}

			} while (repeat)

			correctEmpty()
		} catch(e: Exception) {
			e.printStackTrace()
			return StepType.STOP
		}

		return stepType
	}

	private fun loadDemoPile(): Pile? {
		// Custom games with exactly two groups and an empty first group always use group 1 without
		// reading bits; otherwise indexSize bits are read only if there is more than one group.
		val groupIndex =
				if (!isCustomGame || groups.size != 2 || groups[0].piles.size != 0)
					if (groups.size > 1) demo.readInt(indexSize) else 0
				else
					1

		if (groupIndex >= groups.size)
			return null

		val pileIndex = if (groups[groupIndex].numberSize > 0) demo.readInt(groups[groupIndex].numberSize) else 0
		return if (pileIndex < groups[groupIndex].piles.size) groups[groupIndex].piles[pileIndex] else null
	}

	private fun correctEmpty() {
		for (pile in piles) {
			// Only empty piles may need their empty-card marker corrected.
			if (pile.size == 0 && pile.correctEmptyCard())
				needRedraw()
		}
		correctAndRedrawIfNeed()
	}

	override fun pause() {
		super.pause()
		@Suppress("LABEL_NAME_CLASH")
		resumeRun = finishNotify
	}
}
