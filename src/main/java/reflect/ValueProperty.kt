/*
 * Describes a named element tagged with its value type V.
 */
package reflect

interface ValueProperty<V> : Named<V> {

}
