/*
 * Keeps subscriptions from RxJava 3 and RxJava 2 in two separate composites, because the two
 * libraries' Disposable types differ, and disposes both in onCleared. Subclasses register each
 * subscription through the matching addDisposable; getDisposables exposes only the RxJava 3
 * composite.
 */
package base;

import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/** A ViewModel that disposes the work it started when it is cleared. */
public abstract class BaseViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final io.reactivex.disposables.CompositeDisposable disposables2 =
            new io.reactivex.disposables.CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** For work started with RxJava 2. */
    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables2.add(disposable);
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes the current members but leaves each composite usable.
        disposables.clear();
        disposables2.clear();
    }
}
