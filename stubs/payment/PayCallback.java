package payment;

import androidx.annotation.NonNull;

/** Stand-in for the payment SDK's result callback. */
public interface PayCallback {
    void onSuccess();

    void onCancel();

    void onFailure(@NonNull String errorMsg);
}
