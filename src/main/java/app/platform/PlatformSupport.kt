/*
 * Chooses at class load which helper serves suppressed exceptions and random numbers.
 * implementations tries to build app.random.PlatformRandomBase by reflection and keeps this base
 * class if that fails for any reason.
 */
package app.platform

import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * What the platform offers for Throwable.addSuppressed and for a default Random. Subclasses
 * (app.compat.SuppressingThrowableBase, app.random.PlatformRandomBase) use the newer platform
 * calls; [implementations] is the newest of them that loads here.
 */
open class PlatformSupport {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no method has that name, nothing is recorded and no error is raised.
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }?.invoke(cause, exception)
    }

    open fun createRandom(): Random = java.util.Random().asKotlinRandom()

    companion object {
        @JvmField
        val implementations: PlatformSupport = runCatching {
            Class.forName("app.random.PlatformRandomBase").getDeclaredConstructor().newInstance() as PlatformSupport
        }.getOrElse { PlatformSupport() }
    }
}
