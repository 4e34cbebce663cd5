/*
 * Lazily yields source items while predicate holds and stops at the first failing item, which is
 * taken from the source but not yielded; for 2,4,5,6 with predicate "is even", the result is 2,4.
 * The iterator keeps one item of look-ahead in nextItem and nextState, which hasNext or next fill
 * on demand.
 */
package sequence

internal class FilterSequence<T>(private val sequence: Sequence<T>, private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        // Ends the sequence at the first item that fails the predicate.
        private fun calcNext() {
            if (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item)) {
                    nextState = 1
                    nextItem = item
                    return
                }
            }
            // Once the state is 0 it is never reset, because next throws before the reset line, so
            // the iterator stays finished.
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            nextState = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
