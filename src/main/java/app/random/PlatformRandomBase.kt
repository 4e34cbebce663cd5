/*
 * Uses SystemRandom for createRandom on API level 34 or higher, and also when no positive SDK_INT
 * can be read. Older devices use the inherited createRandom.
 */
package app.random

import app.compat.SuppressingThrowableBase
import app.rng.SystemRandom
import kotlin.random.Random

open class PlatformRandomBase : SuppressingThrowableBase() {

    private fun isAtLeastSdk(sdkInt: Int): Boolean {
        val deviceSdkInt = SdkVersion.SDK_INT
        return deviceSdkInt == null || deviceSdkInt >= sdkInt
    }

    private object SdkVersion {
        @JvmField
        val SDK_INT: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

    override fun createRandom(): Random =
        if (isAtLeastSdk(34)) SystemRandom() else super.createRandom()
}
