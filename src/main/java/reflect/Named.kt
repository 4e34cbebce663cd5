/*
 * Is the base for reflected elements, with a name and value type R.
 */
package reflect

interface Named<out R> {
    val name: String
}
