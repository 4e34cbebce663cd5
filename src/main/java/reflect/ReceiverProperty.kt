/*
 * Describes a property read from a receiver T, which can also be called as a function.
 */
package reflect

interface ReceiverProperty<T, V> : ValueProperty<V>, Function1<T, V> {
    fun getter(): Getter<T, V>
    operator fun get(receiver: T): V

    interface Getter<T, V> : Named<V>, Function1<T, V> {

    }
}
