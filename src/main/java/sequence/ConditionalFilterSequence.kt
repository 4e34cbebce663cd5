/*
 * Lazily yields the items of the wrapped sequence whose predicate result equals sendWhen, so
 * passing false turns it into a filter that drops matches. Each iterator looks one match ahead.
 * When the state is unknown, hasNext and next call calcNext, which caches the found item. next
 * then resets the state, so the following call searches again.
 */
package sequence

internal class ConditionalFilterSequence<T>
constructor(private val sequence: Sequence<T>, private val sendWhen: Boolean, private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Items that don't match are consumed here: for 1,2,3 with predicate "is even" and
                // sendWhen true, only 2 is yielded.
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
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
