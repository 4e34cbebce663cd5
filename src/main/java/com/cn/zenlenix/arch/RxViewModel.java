/*
 * Collects the RxJava subscriptions a ViewModel makes in one lazily created CompositeDisposable
 * and disposes them all when the ViewModel is cleared.
 */
package com.cn.zenlenix.arch;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * ViewModel添加RxJava自动解除观察
 */
public class RxViewModel extends ViewModel {
    private CompositeDisposable disposables;

    protected void addDisposable(@Nullable Disposable disposable) {
        // The container is created on first use; a null disposable still creates it but is not
        // added.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        clearDisposables();
    }

    private void clearDisposables() {
        if (disposables != null) {
            // clear disposes every current entry but leaves the container usable for later
            // additions.
            disposables.clear();
        }
    }
}
