package sequence

/**
 * Each iterator() call may start a new pass unless an implementation forbids it.
 */
interface Sequence<out T> {

    /**
     * Returns an iterator that returns the values from the sequence.
     */
    operator fun iterator(): Iterator<T>
}
