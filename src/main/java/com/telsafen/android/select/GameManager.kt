/*
 * Declares the source of game groups for the selection list; groups sort by name, ignoring case,
 * through compareTo.
 */
package com.telsafen.android.select

abstract class GameManager {
    abstract class Group : Comparable<Group> {
        abstract fun getId(): Int
        abstract fun getName(): String
        abstract fun getGames(): Array<GameInfo>
        override fun compareTo(other: Group): Int {
            return getName().compareTo(other.getName(), ignoreCase = true)
        }
    }

    abstract fun getGroups(): Array<Group>

}
