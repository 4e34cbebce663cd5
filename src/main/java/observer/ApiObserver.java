/*
 * Bridges RxJava 2 and 3: as an RxJava 3 DisposableObserver it also accepts RxJava 2 subscriptions
 * by adapting their Disposable. Subscribing calls onStart, which shows the loading dialog when a
 * message id was given. onNext marks data as received, and onComplete or onError dismiss the
 * dialog before the subclass callbacks run. Only dialog work moves to the main thread; onSuccess,
 * onFailure and onFinished run on whatever thread the source emits on.
 */
package observer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.lang.ref.WeakReference;

import dialog.DialogUtils;
import io.reactivex.rxjava3.observers.DisposableObserver;
import rx.ErrorConsumer3;
import app.util.ToastUtils;

/**
 * Observer of a request: shows a loading dialog with the given message while the request runs,
 * then reports the data to onSuccess (or onSuccessNoData when the request completes without
 * data), an error message to onFailure, and onFinished after either.
 */
public abstract class ApiObserver<T> extends DisposableObserver<T> implements io.reactivex.Observer<T> {
    /**
     * One handler is shared by all instances and is used to post dialog work from background
     * threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The reference is weak, so a pending request does not keep a closed screen alive; a collected
     * context means no dialog is shown.
     */
    private final WeakReference<Context> contextRef;
    @StringRes private final int loadingMessage;
    private Dialog loadingDialog;
    /**
     * Set by the first onNext, this flag decides whether onComplete reports a success without
     * data.
     */
    private boolean received;

    /** A request that runs without a loading dialog. */
    public ApiObserver(@Nullable Context context) {
        this(context, 0);
    }

    public ApiObserver(@Nullable Context context, @StringRes int loadingMessage) {
        this.contextRef = new WeakReference<>(context);
        this.loadingMessage = loadingMessage;
    }

    /** An RxJava 2 source: disposing this observer disposes it. */
    @Override
    public final void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
        // Wraps the RxJava 2 Disposable so that disposing this observer disposes it too; the
        // RxJava 3 onSubscribe then calls onStart.
        onSubscribe(io.reactivex.rxjava3.disposables.Disposable.fromAction(d::dispose));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadingMessage != 0) {
            runOnMain(this::showLoading);
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        received = true;
        onSuccess(t);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        runOnMain(this::dismissLoading);
        // The message comes from ErrorConsumer3.messageOf, so it matches the text its toasts show.
        onFailure(ErrorConsumer3.messageOf(e));
        onFinished();
    }

    @Override
    public void onComplete() {
        runOnMain(this::dismissLoading);
        if (!received) {
            onSuccessNoData();
        }
        onFinished();
    }

    /** The request returned this data. */
    public void onSuccess(@NonNull T data) {
    }

    /** The request succeeded without data. */
    public void onSuccessNoData() {
    }

    /** The request failed; by default the message is shown as an error toast. */
    public void onFailure(String errorMessage) {
        ToastUtils.showError(errorMessage);
    }

    /** Runs last, after success or failure. */
    public void onFinished() {
    }

    private void showLoading() {
        Context context = contextRef.get();
        // These checks happen when the posted action runs, since disposal or a finishing screen
        // may come between subscribing and the main thread.
        if (context == null || isDisposed()
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        loadingDialog = DialogUtils.createLoadingDialog(context, loadingMessage);
        // The user cannot cancel the dialog; only dismissLoading closes it.
        loadingDialog.setCancelable(false);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Posted actions run in order, so a dismiss posted after a show runs after it.
            mainHandler.post(action);
        }
    }
}
