/*
 * Turns a Throwable into user-facing text and routes it one way chosen at construction: to a
 * LiveData, a toast, a handler, or both toast and handler. accept always logs first. messageOf is
 * static, so ApiObserver and others get the same text without an instance.
 */
package rx;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cn.telbetec.denglu.data.api.ApiErrorConverter;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.zenlenix.R;

import java.io.IOException;

import app.util.AppContextHolder;
import app.util.LogUtils;
import app.util.ToastUtils;

/**
 * Handles the error of an Rx chain: logs it, and shows its message as an error toast, passes the
 * message to a handler, or posts the error to a LiveData, as constructed. Serves both RxJava 3
 * and RxJava 2 chains.
 */
public class ErrorConsumer3 implements io.reactivex.rxjava3.functions.Consumer<Throwable>,
        io.reactivex.functions.Consumer<Throwable> {

    /** Receives the message of an error. */
    public interface MessageHandler {
        void onMessage(String message);
    }

    /**
     * Toast and handler can both be active; when errorData is set, neither is.
     */
    private final boolean showToast;
    @Nullable private final MessageHandler handler;
    @Nullable private final MutableLiveData<Throwable> errorData;

    /** Shows each error as a toast. */
    public ErrorConsumer3() {
        this(true, null);
    }

    public ErrorConsumer3(boolean showToast) {
        this(showToast, null);
    }

    /** Shows the toast when showToast is true, then hands the message to the handler. */
    public ErrorConsumer3(boolean showToast, @Nullable MessageHandler handler) {
        this.showToast = showToast;
        this.handler = handler;
        this.errorData = null;
    }

    /** Shows each error as a toast (the context is not kept). */
    public ErrorConsumer3(@Nullable Context context) {
        this(true, null);
    }

    /** Hands each message to the handler instead of a toast. */
    public ErrorConsumer3(@Nullable Context context, @NonNull MessageHandler handler) {
        this(false, handler);
    }

    /** Posts each error to the LiveData, for the screen that observes it. */
    public ErrorConsumer3(@NonNull MutableLiveData<Throwable> errorData) {
        this.showToast = false;
        this.handler = null;
        this.errorData = errorData;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtils.logErrorWithTag("ErrorConsumer3", String.valueOf(throwable));
        // The LiveData path returns early, so no message is built and no toast or handler runs.
        // postValue lets this be called from any thread.
        if (errorData != null) {
            errorData.postValue(throwable);
            return;
        }
        String message = messageOf(throwable);
        // When both are set, the toast comes before the handler.
        if (showToast) {
            ToastUtils.showError(message);
        }
        if (handler != null) {
            handler.onMessage(message);
        }
    }

    /** The text to show for an error: the app's text for it (ApiErrorConverter), else its own message, or a generic one for network failures. */
    @NonNull
    public static String messageOf(@Nullable Throwable throwable) {
        Context context = AppContextHolder.getContext();
        // The order is the converter's text, then a network text for any IOException, then the
        // error's own message. For example, a timeout that the converter has no text for shows the
        // network text even if it carries its own message.
        if (throwable != null) {
            // the app's own text for the server's code or the kind of failure, where it has one
            AppException converted = ApiErrorConverter.convert(throwable);
            if (converted.getMessageRes() != 0) {
                return context.getString(converted.getMessageRes());
            }
        }
        if (throwable instanceof IOException) {
            return context.getString(R.string.base_error_network);
        }
        // A null or empty message falls through to the generic text, as does a null throwable.
        if (throwable != null && throwable.getMessage() != null && !throwable.getMessage().isEmpty()) {
            return throwable.getMessage();
        }
        return context.getString(R.string.base_error_unknown);
    }
}
