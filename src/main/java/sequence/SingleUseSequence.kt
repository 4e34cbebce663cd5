package sequence

import java.util.concurrent.atomic.AtomicReference

/**
 * Lets only one iterator ever be taken from the wrapped sequence; the atomic getAndSet gives it to
 * exactly one caller, even across threads.
 */
internal class SingleUseSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequence = AtomicReference(sequence)
    override fun iterator(): Iterator<T> {
        val iterator = sequence.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")
        return iterator.iterator()
    }
}
