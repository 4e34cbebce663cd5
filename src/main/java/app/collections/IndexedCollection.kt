/*
 * Lets implementations give access by position; because get is an operator, callers can write
 * collection[i].
 */
package app.collections

/** A collection read by position, from 0 to size() - 1. */
interface IndexedCollection<T> {
    fun size(): Int

    operator fun get(index: Int): T
}
