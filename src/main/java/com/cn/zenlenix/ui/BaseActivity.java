/*
 * Base for the app's activities. It wraps the base context with a localized one and reapplies
 * AutoSize density on each getResources call. In onCreate it sets the layout, status bar and light
 * navigation bar, then calls the subclass's initData. Stored settings are reapplied to the window:
 * the screen-capture flag on each resume, and the eye-care mask whenever the window gains focus.
 * RxJava subscriptions added through addDisposable are cleared in onDestroy. Menu selections are
 * debounced, the home button goes back, and other items go to handleMenuItem.
 */
package com.cn.zenlenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroupOverlay;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.R;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.utils.ActivityStack;
import com.cn.zenlenix.widget.DebouncedClickListener;

import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, enabling vector
        // drawables referenced from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created lazily by addDisposable and stays null if nothing is ever added.
     */
    protected CompositeDisposable disposables;

    protected void addDisposable(@Nullable Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // Null disposables are ignored, though the container is still created.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is replaced with one built by LocaleUtils, so its resources
        // resolve through that context.
        super.attachBaseContext(LocaleUtils.createLocalizedContext(newBase));
    }

    protected void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void finish() {
        // Removes this activity from ActivityStack before the framework finishes it.
        ActivityStack.remove(this);
        super.finish();
    }

    /**
     * 设置是否显示蒙版
     */
    public void updateMaskOverlay() {
        // The decor view is cast to FrameLayout; its overlay draws above all window content.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        ViewGroupOverlay overlay = decorView.getOverlay();
        if (AppKVs.getMultiKVs().isEyeCareMode()) {
            // Clearing first stops repeated calls from stacking several masks.
            overlay.clear();
            Drawable maskDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.base_colorMask));
            // The bounds use the decor view's size at call time, so a later resize keeps the old
            // size until this runs again.
            maskDrawable.setBounds(new Rect(0, 0, decorView.getWidth(), decorView.getHeight()));
            overlay.add(maskDrawable);
        } else {
            overlay.clear();
        }
    }

    @Override
    public Resources getResources() {
        // Each call reapplies AutoSize's global density adaptation before returning the resources,
        // so every lookup sees the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    /**
     * 是否允许截屏
     */
    public void updateSecureFlag() {
        // FLAG_SECURE blocks screenshots. Reading the setting on every resume picks up a change
        // made while this activity was in the background.
        if (AppKVs.getGeneralKVs().isSecureFlagEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A getLayoutId of 0 or less skips setContentView entirely.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        SystemUiUtils.setStatusBarColor(this, getStatusBarColor());
        // Light navigation bar icons need API 26. setSystemUiVisibility replaces the decor view's
        // flags with this single flag.
        if (useLightNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // Called after the content view and system bars are set, so subclasses can look up views
        // here.
        initData(savedInstanceState);

        // isInMultiWindowMode exists from API 24. An activity whose supportsMultiWindow returns
        // false gets a toast when it is created in split screen.
        if (Build.VERSION.SDK_INT >= 24) {
            LogUtils.logWithTag("BaseActivity", "isInMultiWindowMode->" + (isInMultiWindowMode() ? "true" : "false"));
            if (isInMultiWindowMode() && !supportsMultiWindow()) {
                ToastUtils.show(R.string.base_tip_not_support_multi_window);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every subscription added so far, so none outlive the activity.
        clearDisposables();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        LogUtils.logWithTag("BaseActivity", "onMultiWindowModeChanged->" + (isInMultiWindowMode ? "分屏中" : "没有分屏"));
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving split screen cancels any showing toast, such as the unsupported-mode tip from
        // onCreate.
        if (!isInMultiWindowMode) {
            ToastUtils.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When DebouncedClickListener reports a double click on the item's action view, the
        // selection is consumed without any action.
        if (DebouncedClickListener.isDoubleClick(item.getActionView())) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items go to handleMenuItem, whose default falls back to the AppCompatActivity
        // handling.
        return handleMenuItem(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSecureFlag();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so a change to the eye-care setting shows once the window
            // regains focus.
            updateMaskOverlay();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Called from onCreate after the layout and system bars are set.
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * Defaults to true; the flag is only applied from API 26.
     */
    public boolean useLightNavigationBar() {
        return true;
    }

    /**
     * Shows the up button with a custom icon; does nothing when no action bar is set.
     */
    public final void setHomeIndicator(@DrawableRes int indicator) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(indicator);
        }
    }

    /**
     * activity范型找到view
     *
     * @param viewId id
     * @param <T>    view
     * @return view
     */
    protected <T extends View> T findView(@IdRes int viewId) {
        // The type is inferred from the assignment, e.g. TextView t = findView(id); a view of
        // another type fails with ClassCastException there.
        return findViewById(viewId);
    }

    /**
     * ----------------------------------------抽象和默认方法----------------------------------------
     **/

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * The value is passed to SystemUiUtils.setStatusBarColor in onCreate; the default is 0.
     */
    public int getStatusBarColor() {
        return 0;
    }

    /**
     * Installs the toolbar as the action bar and shows its up button, which onOptionsItemSelected
     * maps to onBackPressed.
     */
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @CallSuper
    public boolean handleMenuItem(MenuItem item) {
        // Goes straight to the AppCompatActivity handling, skipping this class's debounce and home
        // checks; overriders call super for items they do not handle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 是否支持多窗口
     *
     * @return false不支持
     */
    public boolean supportsMultiWindow() {
        // Returning false makes onCreate show a toast when the activity starts in multi-window
        // mode.
        return true;
    }
}
