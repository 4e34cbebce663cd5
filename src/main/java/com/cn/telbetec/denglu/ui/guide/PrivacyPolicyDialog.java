/*
 * Builds a privacy consent dialog whose rounded agree and disagree buttons get state-dependent
 * colours, with a tinted link that opens the privacy policy page. Two indicator views at the top
 * and bottom show only while the scroll view can still scroll that way, and they are updated on
 * every scroll change. show() looks up the fragment tag first, so an instance already present is
 * reused instead of a second one being added. The dialog uses PrivacyPolicyTheme and cannot be
 * cancelled, so it closes only through its two buttons.
 */
package com.cn.telbetec.denglu.ui.guide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.dialog.LeakFixDialogFragment;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;

import ui.EditTextUtil;

import app.util.LogUtils;
import app.util.DensityUtils;
import app.util.ColorUtil;

/**
 * Privacy consent dialog. Agreeing reports result 0 to the host's listener; disagreeing finishes the
 * host activity.
 */
@Deprecated
public class PrivacyPolicyDialog extends LeakFixDialogFragment {

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_privacy_policy, container, false);
        final NestedScrollView nestedScrollView = root.findViewById(R.id.nsv_container);
        final View ivTop = root.findViewById(R.id.iv_top);
        final View ivBottom = root.findViewById(R.id.iv_bottom);
        // The cast picks the NestedScrollView listener overload. Only the scroll view itself is
        // passed on; the offsets are ignored.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(ivTop, ivBottom, v, scrollX, scrollY, oldScrollX, oldScrollY));
        // 5 dp in pixels, for example 15 px at a density of 3.0, shared by both button
        // backgrounds.
        int radius = DensityUtils.dp2px(requireContext(), 5f);
        TextView tvDisagree = root.findViewById(R.id.tv_disagree);
        GradientDrawable disagreeBg = new GradientDrawable();
        disagreeBg.setCornerRadius(radius);
        int bgColor = Color.parseColor("#e6e6e6");
        // The grey is combined with ColorUtil.shade of it at amount 20 through
        // ColorUtil.pressedColors, giving the disagree button a different colour when pressed.
        disagreeBg.setColor(ColorUtil.pressedColors(bgColor, ColorUtil.shade(bgColor, 20)));
        tvDisagree.setBackground(disagreeBg);
        TextView tvAgree = (TextView) root.findViewById(R.id.tv_agree);
        GradientDrawable agreeDrawable = new GradientDrawable();
        agreeDrawable.setCornerRadius(radius);
        final int colorPrimary = ContextCompat.getColor(requireContext(), R.color.colorPrimary);
        tvAgree.setBackground(EditTextUtil.tint(agreeDrawable, ColorUtil.tintColors(colorPrimary)));
        // Only the agree click goes through listenerHelper.setClickListener; the disagree and link
        // clicks are attached directly.
        tvAgree.setOnClickListener(listenerHelper.setClickListener(v -> onAgreeClick(v)));
        tvDisagree.setOnClickListener(v -> onDisagreeClick(v));
        TextView tvLink = root.findViewById(R.id.tv_link);
        tvLink.setTextColor(ColorUtil.tintColors(colorPrimary));
        tvLink.setOnClickListener(v -> onPrivacyLinkClick(v));
        // Not cancelable, so back presses do not close it; only agree or disagree does.
        setCancelable(false);
        return root;
    }

    private void onScrollChanged(View topIndicator, View bottomIndicator, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateScrollIndicators(v, topIndicator, bottomIndicator);
    }

    private void onAgreeClick(View v) {
        if (clickListener != null) {
            clickListener.onDialogResult(PrivacyPolicyDialog.this, 0);
        }
        dismiss();
    }

    private void onDisagreeClick(View v) {
        // requireActivity throws if the fragment is no longer attached, so this relies on the
        // click arriving while the host is alive.
        requireActivity().finish();
        dismiss();
    }

    private void onPrivacyLinkClick(View v) {
        WebPageActivity.start(requireActivity(), getString(R.string.privacy_policy), "https://www.app-site.example/privacy_policy.html");
    }

    /**
     * canScrollVertically(-1) is true while there is content above and (1) while there is content
     * below. INVISIBLE keeps each indicator's space so the layout does not shift.
     */
    private void updateScrollIndicators(View v, View ivTop, View ivBottom) {
        if (ivTop != null) {
            ivTop.setVisibility(v.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }

        if (ivBottom != null) {
            ivBottom.setVisibility(v.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    protected boolean requiresClickListener() {
        // Marks the dialog as expecting a click listener, which onAgreeClick uses to report its
        // result.
        return true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the dialog is built, so getTheme() returns PrivacyPolicyTheme
        // for the AppCompatDialog.
        setStyle(STYLE_NORMAL, R.style.PrivacyPolicyTheme);
        return new AppCompatDialog(requireContext(), getTheme());
    }

    public static void show(FragmentManager fragmentManager) {
        // Same tag as the one used when showing. A found instance is only logged, not shown again.
        Fragment existFragment = fragmentManager.findFragmentByTag("PrivacyPolicyDialog");
        if (existFragment instanceof PrivacyPolicyDialog) {
            LogUtils.logWithTag("PrivacyPolicyDialog", "PrivacyPolicyDialog->复用的");
        } else {
            new PrivacyPolicyDialog().show(fragmentManager, "PrivacyPolicyDialog");
            LogUtils.logWithTag("PrivacyPolicyDialog", "PrivacyPolicyDialog->重建的");
        }
    }
}
