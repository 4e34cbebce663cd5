package app.io

import java.io.Closeable

/**
 * Calls [java.io.Closeable.close] on this [Closeable] instance.
 * When [e] is not null, a failure while closing is added to [e] as a suppressed exception.
 */
@PublishedApi
@SinceKotlin("1.1")
internal fun Closeable?.closeFinally(e: Throwable?): Unit = when {
    this == null -> {
    }
    // With no pending exception a close failure propagates unchanged; otherwise it is attached to
    // e and swallowed.
    e == null -> close()
    else -> try {
        close()
    } catch (closeException: Throwable) {
        e.addSuppressed(closeException)
    }
}
