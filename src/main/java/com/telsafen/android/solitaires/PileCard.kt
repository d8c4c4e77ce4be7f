/*
 * Pairs a pile with a card index; card re-reads the pile on each access.
 */
package com.telsafen.android.solitaires

class PileCard(val pile: Pile, val number: Int) {
    val card: Card?
        get() = pile.get(number)

}
