/*
 * Keeps the biometric prompt's settings and callback in a ViewModel, so they outlive a
 * configuration change, and exposes two read-only LiveData signals. The callback only ever sets
 * true. LiveData gives its latest value to each new observer, so an observer that attaches later
 * still sees a past success or lockout.
 */
package patternlock

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.R

/**
 * Biometric prompt state of the autofill authentication dialog, shared at activity level. A
 * success posts true to the succeeded signal; a lockout or missing hardware posts true to the
 * hardware-locked signal, which makes the dialog fall back to the pattern.
 */
class BiometricVM(application: Application) : AndroidViewModel(application) {
    private val hwLockedSignal = MutableLiveData<Boolean>()
    private val succeededSignal = MutableLiveData<Boolean>()

    /**
     * Without a device-credential option the prompt needs a negative button, so the platform
     * Cancel text is set.
     */
    private val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(application.getString(R.string.autofill_biometric_prompt_title))
        .setNegativeButtonText(application.getString(android.R.string.cancel))
        .build()

    private val authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // A cancel leaves the biometric views in place: the user can ask for the prompt again.
            when (errorCode) {
                // These codes mean the sensor cannot be used now. Any other error, such as
                // pressing the negative button, posts nothing.
                BiometricPrompt.ERROR_LOCKOUT,
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
                BiometricPrompt.ERROR_HW_NOT_PRESENT,
                BiometricPrompt.ERROR_HW_UNAVAILABLE,
                BiometricPrompt.ERROR_NO_BIOMETRICS -> hwLockedSignal.value = true
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            succeededSignal.value = true
        }
    }

    fun getPromptInfo(): BiometricPrompt.PromptInfo = promptInfo

    fun getHwLockedSignal(): LiveData<Boolean> = hwLockedSignal

    fun getSucceededSignal(): LiveData<Boolean> = succeededSignal

    fun getAuthenticationCallback(): BiometricPrompt.AuthenticationCallback = authenticationCallback
}
