/*
 * Keeps an order of the four suit indices 0 to 3 and converts it to and from a packed int with two
 * bits per suit, first suit in the highest bits, and to a spaced symbol string. Both constructors
 * leave each index exactly once, because the packed constructor skips repeated fields and then
 * appends missing suits in ascending order.
 */
package com.telsafen.android.settings

import java.util.Vector

class SuitOrder {
    private val order = Vector<Int>()

    constructor() {
        order.addAll(arrayOf(0, 3, 1, 2).asList()) // ♠♥♣♦
    }

    constructor(value: Int) {
        val suits = Vector<Int>()
        suits.addAll(arrayOf(0, 1, 2, 3).asList()) // ♠♣♦♥

        // each suit takes 2 bits, the first suit in the highest bits
        val shifts = intArrayOf(6, 4, 2, 0)

        for (shift in shifts) {
            // For value 228 (binary 11100100) the fields read 3, 2, 1, 0; for value 0 only suit 0
            // is taken and 1, 2, 3 are appended, so getValue then gives 27, not 0.
            val suit = (value shr shift) and 3
            val index = suits.indexOf(suit)
            if (index >= 0) {
                suits.removeElementAt(index)
                order.add(suit)
            }
        }

        if (!suits.isEmpty()) {
            order.addAll(suits)
        }
    }

    operator fun get(index: Int) = order[index]

    /**
     * Moves suit to position index, counted after its removal; for order 0,3,1,2, set(2, 0) gives
     * 2,0,3,1, and an index past the end appends.
     */
    operator fun set(suit: Int, index: Int) {
        val old = this.order.indexOf(suit)
        if (old < 0 || old == index || index < 0)
            return

        this.order.removeElementAt(old)
        if (index < this.order.size) {
            this.order.insertElementAt(suit, index)
        } else {
            this.order.add(suit)
        }
    }

    fun toVector(): Vector<Int> {
        // Returns a copy, so callers cannot change this order.
        val result = Vector<Int>()
        result.addAll(order)
        return result
    }

    fun getSize() = order.size

    fun getValue(): Int {
        var v = 0
        for (suit in order) {
            // Packs the first suit highest, so order 3,2,1,0 gives 228.
            v = (v shl 2) + suit
        }

        return v
    }

    fun getText(): String {
        val symbol = charArrayOf('\u2660', '\u2663', '\u2666', '\u2665') // ♠♣♦♥
        val text = StringBuilder()
        for (suit in order) if (suit >= 0 && suit < 4) {
            if (text.isNotEmpty()) {
                text.append(' ')
            }
            text.append(symbol[suit])
        }

        return text.toString()
    }
}
