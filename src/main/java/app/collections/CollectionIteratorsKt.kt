/*
 * Lets a for loop walk any IndexedCollection by calling get with indexes from 0 while the index
 * stays below size().
 */
package app.collections

operator fun <T> IndexedCollection<T>.iterator(): Iterator<T> {
    return object : Iterator<T> {
        var index = 0
        override fun hasNext(): Boolean {
            return index < this@iterator.size()
        }

        override fun next(): T {
            return get(index++)
        }

    }
}
