@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ya

/**
 * Wraps the given exception into a failed result value.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun createFailure(exception: Throwable): Any =
        Result.Failure(exception)

/**
 * Throws exception if the result is failure. This internal function minimizes
 * the code size for the presence of inline functions over [Result] type.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun Any.throwOnFailure() {
    // Only the Failure wrapper built by createFailure throws; any other value counts as success
    // and passes through.
    if (this is Result.Failure) throw exception
}
