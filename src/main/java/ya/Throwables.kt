@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ya

import app.platform.PlatformSupport

/**
 * Adds the specified exception to the list of exceptions that were
 * suppressed to deliver this exception.
 *
 * @param exception the exception to be added to the list of suppressed exceptions
 */
@SinceKotlin("1.1")
@kotlin.internal.HidesMembers
public fun Throwable.addSuppressed(exception: Throwable) {
    // Adding an exception to itself is skipped silently rather than forwarded to the platform.
    if (this !== exception) {
        PlatformSupport.implementations.addSuppressed(this, exception)
    }
}
