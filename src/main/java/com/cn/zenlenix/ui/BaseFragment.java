/*
 * Base fragment that inflates getLayoutId, hands the view to initView, and runs lazyLoad once per
 * view lifetime, when the view exists and the user-visible hint is true. Both onViewCreated and
 * setUserVisibleHint attempt the load, so either order of view creation and visibility triggers
 * it. RxJava subscriptions are collected and cleared in onDestroy.
 */
package com.cn.zenlenix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
    /**
     * viewCreated marks a live view; lazyLoaded stops lazyLoad repeating until the view is
     * destroyed.
     */
    private boolean viewCreated, lazyLoaded;
    private CompositeDisposable disposables;

    private void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    private void loadIfVisible() {
        // All three conditions are needed. For example, a hidden pager page creates its view with
        // the hint false, then loads when setUserVisibleHint(true) arrives.
        if (getUserVisibleHint() && viewCreated && !lazyLoaded) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected View getContentView() {
        return getView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @CallSuper
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscriptions last until the fragment itself is destroyed, not just until its view is
        // destroyed.
        clearDisposables();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags lets lazyLoad run again for the next view.
        viewCreated = false;
        lazyLoaded = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        // Set after initView, then loadIfVisible is called so an already visible page loads now.
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility that arrives before the view exists is ignored here and handled later by
        // onViewCreated.
        loadIfVisible();
    }

    /**
     * findViewById范型
     */
    protected <T extends View> T findView(@NonNull View v, @IdRes int viewId) {
        return v.findViewById(viewId);
    }

    protected abstract void initView(View contentView, Bundle savedInstanceState);

    public abstract int getLayoutId();

    /**
     * 使用ViewPage等可以懒加载的，在对应显示的时候，会调用
     */
    protected void lazyLoad() {

    }
}
