/*
 * Joins receiver-based access and value typing into one property type.
 */
package reflect

interface Property<T, V> : ReceiverProperty<T, V>, ValueProperty<V> {

}
