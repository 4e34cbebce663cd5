package za

/**
 * Base for mutable lists that supply their own size and element removal.
 * @param E type of list elements
 */
@SinceKotlin("1.1")
abstract class AbstractSizedList<E> protected constructor() : java.util.AbstractList<E>() {

	/**
	 * get list size
	 * @return size of list
	 */
	abstract fun count(): Int

	abstract fun deleteAt(index: Int): E

	/**
	 * Final, so subclasses always remove through deleteAt and report size through count.
	 */
	final override fun removeAt(index: Int): E = deleteAt(index)
	final override val size: Int
		get() = count()
}
