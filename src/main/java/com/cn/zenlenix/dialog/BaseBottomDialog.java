/*
 * Base for bottom-sheet dialogs. A subclass supplies a layout id and fills the inflated view in
 * initView. onCreateDialog builds the BottomSheetDialog with a white navigation bar and stores it
 * in sheetDialog. After the parent class has moved the view into the dialog, onActivityCreated
 * gives the sheet rounded top corners and applies the full-height and locked options that a
 * subclass turns on by overriding the boolean hooks. onActivityCreated relies on sheetDialog
 * having been set earlier in onCreateDialog. requiresClickListener returns false, so hosts need
 * not implement a result listener.
 */
package com.cn.zenlenix.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.R;
import com.cn.zenlenix.widget.LockableBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.AppContextHolder;
import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.DensityUtils;

public abstract class BaseBottomDialog extends LeakFixDialogFragment {
    protected final Bundle extras = new Bundle();
    /**
     * Set in onCreateDialog; onActivityCreated uses its behavior and touch-outside setting.
     */
    protected BottomSheetDialog sheetDialog;

    /**
     * Gives a button a pill-shaped background: 45 dp corners, #e6e6e6 normally and a darker shade
     * when pressed. It takes the application context, so it needs no dialog instance.
     */
    public static void applyRoundedButtonStyle(Button btn) {
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setCornerRadius(DensityUtils.dp2px(AppContextHolder.getContext(), 45f));
        int appColor = Color.parseColor("#e6e6e6");
        buttonBg.setColor(ColorUtil.pressedColors(appColor, ColorUtil.darken(appColor, 20)));
        btn.setBackground(buttonBg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        // Runs first so the parent class has put the view into the dialog; the view's parent,
        // styled below, is the sheet's container.
        super.onActivityCreated(bundle);
        final View view = getView();
        if (view != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.WHITE);
            float dialogCornerRadius = getResources().getDimension(R.dimen.base_bottomSheet_dialog_bg_radius);
            // Only the first two corner values are rounded, the same pattern ContextMenuDialog
            // uses for its top row.
            DrawableUtils.setCornerRadii(gradientDrawable, dialogCornerRadius, dialogCornerRadius, 0, 0);
            view.setBackground(gradientDrawable);
            ((View) view.getParent()).setBackgroundColor(0);
            if (isFullHeight()) {
                // Besides filling the height, skipping the collapsed state and expanding at once
                // keeps the sheet from opening half-way.
                view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                sheetDialog.getBehavior().setSkipCollapsed(true);
                sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Locking makes the fragment not cancelable and swaps in a LockableBottomSheetBehavior
            // started in state 3, BottomSheetBehavior's expanded state. If the container's layout
            // params are not CoordinatorLayout params, the exception is only printed and the
            // default behavior stays.
            if (isBottomSheetLocked()) {
                setCancelable(false);
                try {
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((FrameLayout) view.getParent()).getLayoutParams();
                    LockableBottomSheetBehavior behavior = new LockableBottomSheetBehavior();
                    behavior.setLocked(true);
                    behavior.setState(3);
                    layoutParams.setBehavior(behavior);
                    // Overrides the isCancelOnTouchOutside value that onCreateDialog applied.
                    sheetDialog.setCanceledOnTouchOutside(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean requiresClickListener() {
        return false;
    }

    @CallSuper
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    public void showSafely(@NonNull final FragmentManager fragmentManager ,
                    @Nullable final String fragmentTag) {
        // Once the manager has saved its state, show would throw, so the dialog is just not shown.
        if (!fragmentManager.isStateSaved()) {
            show(fragmentManager, fragmentTag);
        }
    }

    @Override
    public int getTheme() {
        return R.style.BaseSheetDialogTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme set here matches getTheme(), which is passed to the dialog below.
        setStyle(STYLE_NORMAL, R.style.BaseSheetDialogTheme);
        sheetDialog = new BottomSheetDialog(requireContext(), getTheme());
        sheetDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside());
        Window window = sheetDialog.getWindow();
        if (window != null) {
            int SDK_INT = Build.VERSION.SDK_INT;
            // Lets the dialog window lay out behind the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
            // The light navigation bar flag exists from API 26 on, so older versions only get the
            // white colour. Reading the flags back keeps the fullscreen flag set above.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                window.setNavigationBarColor(Color.parseColor("#FFFFFF"));
                View view = window.getDecorView();
                int flags = view.getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                view.setSystemUiVisibility(flags);
            } else {
                window.setNavigationBarColor(Color.parseColor("#FFFFFF"));
            }
        }
        return sheetDialog;
    }

    /**
     * Override and return true to lock the sheet in onActivityCreated.
     */
    protected boolean isBottomSheetLocked() {
        return false;
    }

    /** Override and return false to keep the sheet open on a touch outside it. */
    protected boolean isCancelOnTouchOutside() {
        return true;
    }

    /** Override and return true to open the sheet expanded to the full screen height. */
    protected boolean isFullHeight() {
        return false;
    }

    /**
     * Inflated in onCreateView without attaching to the container.
     */
    protected abstract int getLayoutId();

    /**
     * Called from onViewCreated, before onActivityCreated applies the sheet styling; sheetDialog
     * already exists by then.
     */
    protected abstract void initView(@NonNull View dialogView, Bundle savedInstanceState);
}
