/*
 * Base activity that subclasses configure through a bit mask of UI options, uiFlags, and through
 * the getLayoutId and initView hooks. onCreate first reads dark mode, then calls configureWindow
 * so a subclass can change flags, then applies orientation, system bar and multi-window settings
 * from the flags. After that it sets the layout, attaches the slide panel, binds any toolbar found
 * by id, and calls initView. Gaining window focus re-applies the secure flag and the eye-care
 * overlay from stored settings. The activity also holds RxJava subscriptions, a loading dialog and
 * dialogs shown through manageDialog, and clears the subscriptions and managed dialogs in
 * onDestroy.
 */
package com.cn.zenlenix.app;

import app.slidepanel.SlidePanelAttacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOverlay;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.bright.slidelib.model.PagerLock;

import com.cn.zenlenix.R;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.widget.ToolbarHelper;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.KeyboardUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.WindowUtils;
import app.util.DensityUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseActivity2 extends AppCompatActivity {
    static {
        // Runs once when the class loads, before any instance exists, and turns on AppCompat
        // vector drawable support for resources app-wide.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private CompositeDisposable disposables;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by showProgressDialog and dismissed by dismissDialog. It stays null until the first task
     * posted by showDialogDelayed runs.
     */
    private Dialog loadingDialog;
    private final java.util.List<Dialog> managedDialogs = new java.util.ArrayList<>();
    /**
     * Non-null exactly while refreshFloatIcon has the icon added to the content view.
     */
    private android.widget.ImageView floatIcon;
    /** The screen's time in front, reported under the event name that the screen gives it. */
    protected final StatHelper statHelper = new StatHelper(this);
    /** 默认启用的UI功能 */
    @UiConfig
    private int uiFlags =
            UiConfig.SUPPORT_MULTI_WINDOW
                    | UiConfig.SUPPORT_EYE_CARE
                    | UiConfig.SLIDE_BACK
                    | UiConfig.NAVIGATION_LIGHT
                    | UiConfig.STATUS_LIGHT
                    | UiConfig.STATUS_TRANSPARENT;
    /**
     * Result of attaching the slide panel. It stays null when the layout id is 0 or SLIDE_BACK is
     * off at onCreate.
     */
    protected PagerLock binding;
    /**
     * Null when the layout has no view with id toolbar.
     */
    protected ToolbarHelper toolbarHelper;
    /**
     * Read once in onCreate from the night bits of uiMode.
     */
    private boolean isDarkMode;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder().build();
    }

    /**
     * Hook that runs in onCreate after super.onCreate but before any uiFlags are read, which makes
     * it the place to call addUiFlags, removeUiFlags or setupDialogWindow.
     */
    protected void configureWindow() {
    }

    /** Shows this activity as a dimmed dialog window, inset from the screen edges by the margins (dp). */
    protected void setupDialogWindow(int horizontalMarginDp, int verticalMarginDp) {
        removeUiFlags(UiConfig.SLIDE_BACK, UiConfig.STATUS_TRANSPARENT);
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        getWindow().setLayout(metrics.widthPixels - 2 * DensityUtils.dp2px(this, horizontalMarginDp),
                metrics.heightPixels - 2 * DensityUtils.dp2px(this, verticalMarginDp));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
    }

    /** Starts the activity, or says so when no app can open the intent. */
    public void startActivitySafely(android.content.Intent intent) {
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; other exceptions from startActivity still
            // propagate.
            ToastUtils.show(R.string.base_tip_no_app_to_open);
        }
    }

    /** Shows the dialog and dismisses it with this activity. */
    public void manageDialog(Dialog dialog) {
        // The list keeps every dialog passed here, so onDestroy dismisses each of them.
        managedDialogs.add(dialog);
        dialog.show();
    }

    /** Shows the app's icon floating over the content while the float-icon choice is on, else removes it. */
    public void refreshFloatIcon() {
        FrameLayout content = findViewById(android.R.id.content);
        // The setting is read on every call, so callers run this again after it changes. An icon
        // that is already present is kept, not rebuilt.
        if (AppKVs.getGeneralKVs().isCustomFloatIcon()) {
            if (floatIcon == null) {
                // The icon is a 48 dp square, pinned to the end edge and centred vertically over
                // the content.
                int size = DensityUtils.dp2px(this, 48);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                        android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);
                floatIcon = new android.widget.ImageView(this);
                floatIcon.setImageResource(getApplicationInfo().icon);
                content.addView(floatIcon, params);
            }
        } else if (floatIcon != null) {
            content.removeView(floatIcon);
            // Cleared so that turning the setting back on creates and adds a new view.
            floatIcon = null;
        }
    }

    @CallSuper
    public void updateWindowSettings(boolean hasFocus) {
        // Losing focus does nothing. Gaining focus re-reads both settings from AppKVs, so changes
        // made while another window had focus show up on return.
        if (hasFocus) {
            setSecureFlag(AppKVs.getGeneralKVs().isSecureFlagEnabled());
            updateEyeCareMask();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below, the override keeps only its uiMode, and every other field is copied
        // from the base context's resources configuration before super applies it. A null override
        // is passed on as it is.
        if (Build.VERSION.SDK_INT <= 25 && overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.createLocalizedContext(newBase));
    }

    @Override
    public void finish() {
        KeyboardUtils.hideSoftInputForActivity(this);
        super.finish();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = resources.getConfiguration();
        // Runs on every getResources call. Any font scale other than 1.0, for example 1.3 from
        // system settings, is forced back to 1.0 and written into the resources.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Deprecated
    protected <T extends View> T findViewByIdCompat(@IdRes int id) {
        return findViewById(id);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The night bits are read before configureWindow, so isDarkMode is already set for that
        // hook and for the rest of onCreate.
        int uiMode = getResources().getConfiguration().uiMode;
        int mask = Configuration.UI_MODE_NIGHT_MASK & uiMode;
        isDarkMode = mask == Configuration.UI_MODE_NIGHT_YES;

        this.configureWindow();
        // Each check below tests one bit of uiFlags as it stands after configureWindow.
        if (hasUiFlag(UiConfig.ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.logWithTag("BaseActivity2", "isInMultiWindowMode->" + (isInMultiWindowMode() ? "true" : "false"));
            // Without SUPPORT_MULTI_WINDOW the activity still opens in multi-window mode; only a
            // toast is shown.
            if (isInMultiWindowMode()) {
                boolean supportMultiWindow = hasUiFlag(UiConfig.SUPPORT_MULTI_WINDOW);
                if (!supportMultiWindow) {
                    ToastUtils.show(R.string.base_tip_not_support_multi_window);
                }
            }
        }

        if (hasUiFlag(UiConfig.STATUS_TRANSPARENT)) {
            boolean whiteNavigation = hasUiFlag(UiConfig.WHITE_NAVIGATION);
            SystemUiUtils.setSystemBarsStyle(this, whiteNavigation ? Color.WHITE : 0, hasUiFlag(UiConfig.STATUS_LIGHT_COMPAT));
        }

        if (hasUiFlag(UiConfig.NAVIGATION_TRANSPARENT)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The light system bar modes are skipped in dark mode, even when their flags are set.
        if (!isDarkMode && hasUiFlag(UiConfig.STATUS_LIGHT)) {
            LogUtils.logWithTag("BaseActivity2", "setSystemUiMode->LIGHT_STATUS");
            SystemUiUtils.setSystemUiMode(this, 2);
        }
        if (!isDarkMode && hasUiFlag(UiConfig.NAVIGATION_LIGHT)) {
            SystemUiUtils.setSystemUiMode(this, 1);
        }

        // A layout id of 0 skips the content view, slide panel and toolbar, but initView still
        // runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            if (hasUiFlag(UiConfig.SLIDE_BACK)) { // 支持侧滑关闭
                binding = SlidePanelAttacher.attachSlidePanel(this);
            }

            // Looked up after setContentView so a toolbar from the layout can be found. Its
            // navigation button then acts like the back button.
            Toolbar toolbar = findViewByIdCompat(R.id.toolbar);
            if (toolbar != null) {
                toolbarHelper = createToolbarHelper();
                toolbarHelper.setNavigationClickListener(this::onBackClicked);
                toolbarHelper.bindToolbar(toolbar);
            }
        }
        // Runs after the content view, slide panel and toolbar are in place, so subclasses can
        // find their views and use toolbarHelper.
        initView(savedInstanceState);

        if (hasUiFlag(UiConfig.AUTO_RESIZE)) {
            WindowUtils.applyAutoResize(this);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared and managed dialogs are dismissed before super.onDestroy.
        disposeAll();
        for (Dialog dialog : managedDialogs) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode while resumed re-applies the focus-gain settings. Entering it
        // changes nothing.
        if (!isInMultiWindowMode) {
            if (getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED)) {
                updateWindowSettings(true);
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateWindowSettings(hasFocus);
    }

    /**
     * The container is created on first use. A null disposable still creates it but is not added.
     */
    public void addDisposable(@Nullable Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Each argument is ORed in. Example: with the default mask 215 (1+2+4+16+64+128),
     * addUiFlags(AUTO_RESIZE) gives 223.
     */
    public void addUiFlags(@UiConfig int... flags) {
        for (int flag : flags) {
            uiFlags |= flag;
        }
    }

    /**
     * clear disposes every held subscription but keeps the container usable for later adds.
     */
    protected void disposeAll() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Does nothing before a loading dialog has been created. The reference is kept after
     * dismissing.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * True when any bit of flag is set, so a combined mask tests "any of", not "all of". Example:
     * with the default 215, AUTO_RESIZE gives 215 & 8 = 0, so false, and SLIDE_BACK gives 16, so
     * true.
     */
    public boolean hasUiFlag(@UiConfig int flag) {
        return (flag & uiFlags) != 0;
    }

    private void showProgressDialog(int messageResId) {
        loadingDialog = DialogUtils.createLoadingDialog(this, messageResId);
        loadingDialog.setCancelable(false);
    }

    public void removeUiFlags(@UiConfig int... flags) {
        for (int flag : flags) {
            // Clears each given bit. Example: removeUiFlags(SLIDE_BACK, STATUS_TRANSPARENT) turns
            // 215 into 198.
            uiFlags &= ~flag;
        }
    }

    /**
     * The overlay is cleared before the mask is added, so repeated calls leave at most one mask,
     * but clearing also removes any other drawable on the decor view's overlay. The bounds use the
     * decor view's current size, so a call before layout gives a 0 by 0 mask.
     */
    public final void updateEyeCareMask() {
        if (!hasUiFlag(UiConfig.SUPPORT_EYE_CARE)) {
            return;
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        ViewOverlay overlay = decorView.getOverlay();
        boolean eyeCareMode = AppKVs.getMultiKVs().isEyeCareMode();
        if (eyeCareMode) {
            overlay.clear();
            ColorDrawable colorDrawable =
                    new ColorDrawable(ContextCompat.getColor(this, R.color.base_colorEyeModeMask));
            Rect bounds = new Rect(0, 0, decorView.getWidth(), decorView.getHeight());
            colorDrawable.setBounds(bounds);
            overlay.add(colorDrawable);
        } else {
            overlay.clear();
        }
    }

    /**
     * FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays;
     * passing false clears it.
     */
    public void setSecureFlag(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showDialogDelayed(@StringRes int resId) {
        // Returns early only when a loading dialog exists and is showing. Otherwise the dialog is
        // created later, on the main thread, not inline.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        mainHandler.post(() -> showProgressDialog(resId));
    }

    /**
     * Source-retained marker for ints that hold these bits. Each constant is a distinct single
     * bit, meant to be ORed together; ORIENTATION_PORTRAIT is bit 8 even though it is listed last.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UiConfig {
        /** 状态栏透明 */
        int STATUS_TRANSPARENT = 1;
        /** 浅色模式状态栏白底图标 */
        int STATUS_LIGHT = 1 << 1;
        /** 浅色模式导航栏白底图标 */
        int NAVIGATION_LIGHT = 1 << 2;
        /** 自适应键盘 */
        int AUTO_RESIZE = 1 << 3;
        /** 侧滑关闭 */
        int SLIDE_BACK = 1 << 4;
        /** 导航栏按钮半透明 */
        int NAVIGATION_TRANSPARENT = 1 << 5;
        /** 支持护眼模式 */
        int SUPPORT_EYE_CARE = 1 << 6;
        /** 支持分屏模式 */
        int SUPPORT_MULTI_WINDOW = 1 << 7;
        /** 白色导航栏 */
        int WHITE_NAVIGATION = 1 << 9;
        /** 浅色模式状态栏白底图标(兼容) */
        int STATUS_LIGHT_COMPAT = 1 << 10;
        /** 竖屏模式 */
        int ORIENTATION_PORTRAIT = 1 << 8;
    }
}
