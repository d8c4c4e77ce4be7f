package com.telsafen.android.solitaires

/**
 * Lays out again when a correction is due, and redraws when one is due or redraw is set.
 */
fun Game.correctAndRedrawIfNeed(redraw: Boolean = false) = correctAndRedraw(redraw)

/** The cards of the pile at the indexes of range, in that order, skipping missing ones. */
operator fun Pile.get(range: IntProgression): Iterable<Card> = range.mapNotNull { this.get(it) }
