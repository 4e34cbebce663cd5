/*
 * Base fragment that inflates the layout from getLayoutId, binds any toolbar found by id, and
 * passes the view to initView from onViewCreated. While its view is attached to a window, a
 * listener forwards window focus changes to onWindowVisibilityChanged, which also gets true when
 * multi-window mode ends during resume. onLazyLoad runs once, from the first onResume that has a
 * view. RxJava 3 and RxJava 2 subscriptions are kept in separate containers and cleared in
 * onDestroyView, which ties them to the view's life.
 */
package com.cn.zenlenix.app;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.cn.zenlenix.R;
import com.cn.zenlenix.widget.ToolbarHelper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import dialog.DialogUtils;

import app.util.LogUtils;

public abstract class BaseFragment2 extends Fragment {
    /**
     * 懒加载标志
     */
    private boolean dataLoaded;
    /**
     * RxJava 3 subscriptions, created on the first addDisposable call.
     */
    private CompositeDisposable disposables;
    /**
     * RxJava 2 subscriptions, kept apart because the two libraries use different types.
     */
    private io.reactivex.disposables.CompositeDisposable disposables2;
    private Dialog loadingDialog;
    /**
     * The listener and the observer it was registered on are both kept so detach can remove that
     * exact listener. Both are null while the view is detached.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewTreeObserver viewTreeObserver;
    protected ToolbarHelper toolbarHelper;


    private void tryLazyLoad() {
        // dataLoaded is never reset, so onLazyLoad runs at most once per fragment instance, and
        // only once getView() returns non-null.
        if (getView() != null && dataLoaded == false) {
            onLazyLoad();
            dataLoaded = true;
        }
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // With the default layout id of 0 no view is inflated and null is returned, so
        // findViewByIdCompat and findView return null.
        if (getLayoutId() != 0) {
            LogUtils.logWithTag("BaseFragment2", "onCreateView重新inflate的View");
            view = inflater.inflate(getLayoutId(), container, false);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //标题栏
        Toolbar toolbar = findViewByIdCompat(R.id.toolbar);
        // getView() already returns this view during onViewCreated, so findViewByIdCompat can find
        // the toolbar here. Unlike the activity, no navigation click listener is set.
        if (toolbar != null) {
            toolbarHelper = createToolbarHelper();
            toolbarHelper.bindToolbar(toolbar);
        }

        // Added to each new view, so a view recreated after onDestroyView gets its own listener.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private void dispatchWindowFocus(boolean hasFocus) {
                onWindowVisibilityChanged(hasFocus);
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                viewTreeObserver = v.getViewTreeObserver();
                // The method reference creates a new listener object, and storing it is what lets
                // detach remove it.
                viewTreeObserver.addOnWindowFocusChangeListener(focusChangeListener = this::dispatchWindowFocus);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (viewTreeObserver != null) {
                    // A dead observer throws on removal, hence the isAlive check; when it is dead,
                    // the listener reference is just dropped.
                    if (viewTreeObserver.isAlive() && focusChangeListener != null) {
                        LogUtils.logWithTag("BaseFragment2", "removeOnWindowFocusChangeListener");
                        viewTreeObserver.removeOnWindowFocusChangeListener(focusChangeListener);
                    }
                }
                viewTreeObserver = null;
                focusChangeListener = null;
            }
        });

        //initView
        initView(view, savedInstanceState);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        // Lazy loading is tried after super.onResume(), on each call, but still loads only once.
        tryLazyLoad();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // The helper is dropped here; onViewCreated builds a new one when a toolbar is found
        // again. Pending tasks are cleared after super.onDestroyView().
        toolbarHelper = null;
        super.onDestroyView();
        disposeAll();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            if (getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED)) {
                // Leaving multi-window mode while resumed reports focus as regained. Entering it
                // reports nothing.
                onWindowVisibilityChanged(true);
            }
        }
    }

    /**
     * Does nothing by default. Override to react to the window gaining or losing focus.
     */
    public void onWindowVisibilityChanged(boolean hasFocus) {
    }

    @Deprecated
    protected <T extends View> T findViewByIdCompat(@IdRes int id) {
        // Null before onCreateView returns a view, after onDestroyView, and always when
        // getLayoutId is 0.
        View view = getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @LayoutRes
    public int getLayoutId() {
        return 0;
    }

    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder().build();
    }

    /**
     * 懒加载
     */
    protected void onLazyLoad() {
    }

    protected void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Unlike the activity's version, there is no null check, so a null reaches
     * CompositeDisposable.add, which throws NullPointerException.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /** For work started with RxJava 2. */
    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables2 == null) {
            disposables2 = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables2.add(disposable);
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected <T extends View> T findView(@IdRes int id) {
        View view = getView();
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    /**
     * clear keeps both containers usable, so subscriptions added for a new view after
     * onDestroyView still work.
     */
    private void disposeAll() {
        if (disposables != null) {
            disposables.clear();
        }
        if (disposables2 != null) {
            disposables2.clear();
        }
    }

    private void showProgressDialog(int resId) {
        // Runs later on the main thread, so the fragment must still be attached then; otherwise
        // requireActivity throws IllegalStateException.
        loadingDialog = DialogUtils.createLoadingDialog(requireActivity(), resId);
        loadingDialog.setCancelable(false);
    }

    public void showDialogDelayed(@StringRes int resId) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        mainHandler.post(() -> showProgressDialog(resId));
    }
}
