/*
 * Sends addSuppressed to Throwable.addSuppressed on API level 19 or higher, and otherwise to the
 * PlatformSupport implementation.
 */
package app.compat

import app.platform.PlatformSupport

open class SuppressingThrowableBase : PlatformSupport() {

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

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
