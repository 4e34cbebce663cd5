/*
 * Builds everything the unlock screen hands to a BiometricPrompt once, at construction, and
 * exposes the outcome as two LiveData flags the screen observes.
 */
package viewmodel

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cn.telbetec.denglu.R
import java.util.concurrent.Executor

/**
 * Holds the biometric prompt of the unlock screen: its executor, prompt text and callback. A
 * success posts true to navigateState; an error other than a cancel posts true to
 * fingerprintState, which sends the user to the pattern screen.
 */
class VerifyBiometricVM(application: Application) : AndroidViewModel(application) {
    /**
     * The main-thread executor runs the callback on the main thread, which is where LiveData's
     * value setter must be called.
     */
    val executor: Executor = ContextCompat.getMainExecutor(application)
    val fingerprintState = MutableLiveData<Boolean>()
    val navigateState = MutableLiveData<Boolean>()
    /**
     * The prompt has a negative button, so tapping it arrives as ERROR_NEGATIVE_BUTTON, one of the
     * codes ignored below.
     */
    val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(application.getString(R.string.biometric_prompt_title))
        .setNegativeButtonText(application.getString(android.R.string.cancel))
        .build()

    val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // A prompt cancelled by the screen pausing or by the user is no failure: the user can
            // tap the fingerprint icon again.
            when (errorCode) {
                BiometricPrompt.ERROR_CANCELED,
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> return
            }
            // Any other error reaches this line, such as too many failed attempts or no enrolled
            // biometrics.
            fingerprintState.value = true
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            navigateState.value = true
        }
    }
}
