/*
 * Shows a dialog whose whole content is built in code: a tinted icon, a prompt line, a divider and
 * a full-width cancel button. onCreateDialog sets the style and creates the AppCompat dialog, and
 * DialogFragment places the view from onCreateView inside it. Because setCancelable(false) blocks
 * back presses and outside touches, the cancel button is the only way to close it.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import ui.EditTextUtil;

import app.util.ColorUtil;
import app.util.DensityUtils;
import app.util.DrawableUtils;

public class VerifyFingerDialog extends AppCompatDialogFragment {

    private final Handler handler = new Handler();

    private void onCancelClicked(View clicked) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The same primary color tints the icon and colors the cancel text, so the two match.
        final int colorPrimary = ContextCompat.getColor(requireContext(), 2131099692);
        final int space16 = DensityUtils.dp2px(requireContext(), 16.0F);
        LinearLayout dialogRootLayout = new LinearLayout(requireContext());
        dialogRootLayout.setOrientation(LinearLayout.VERTICAL);
        dialogRootLayout.setBackground(ContextCompat.getDrawable(requireContext(), 2131230817));


        AppCompatImageView iconFinger = new AppCompatImageView(requireContext());
        iconFinger.setImageResource(2131231034);
        iconFinger.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageViewCompat.setImageTintList(iconFinger, ColorStateList.valueOf(colorPrimary));
        // The icon is a fixed 50dp square, centered horizontally, and FIT_XY stretches the image
        // to fill it. It has a 30dp margin above and 16dp below.
        final int wh = DensityUtils.dp2px(requireContext(), 50.0F);
        LinearLayout.LayoutParams iconFingerLp = new LinearLayout.LayoutParams(wh, wh);
        iconFingerLp.gravity = Gravity.CENTER_HORIZONTAL;
        iconFingerLp.setMargins(0, DensityUtils.dp2px(requireContext(), 30.0F), 0, space16);
        dialogRootLayout.addView(iconFinger, iconFingerLp);

        // 指纹提示
        TextView fingerTip = new TextView(requireContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The prompt spans the full width, wraps its
        // height and has 16dp of side padding.
        LinearLayout.LayoutParams fingerTipLp = new LinearLayout.LayoutParams(-1, -2);
        final int padding16 = DensityUtils.dp2px(requireContext(), 16.0F);
        fingerTip.setPadding(padding16, 0, padding16, 0);
        fingerTip.setGravity(Gravity.CENTER);
        fingerTip.setTextSize(12.5f);
        fingerTip.setTextColor(Color.parseColor("#777777"));
        // The prompt is a string literal, not a resource, so it does not follow the app's locale.
        fingerTip.setText("请验证指纹以开启指纹解锁");
        fingerTipLp.setMargins(0, 0, 0, space16);
        dialogRootLayout.addView(fingerTip, fingerTipLp);

        View divider = new View(requireContext());
        divider.setBackgroundColor(ContextCompat.getColor(requireContext(), 2131099686));
        // This line is 1px high and full width, and it separates the prompt from the button.
        dialogRootLayout.addView(divider, new LinearLayout.LayoutParams(-1, 1));

        // 取消按钮
        TextView cancel = new TextView(requireContext());
        cancel.setTextColor(colorPrimary);
        // The rectangle gets corner radii 0, 0, radius, radius. It is passed as the ripple's shape
        // together with a color set that goes from transparent to the pressed color.
        GradientDrawable fingerDrawable = new GradientDrawable();
        fingerDrawable.setShape(GradientDrawable.RECTANGLE);
        final float radius = requireContext().getResources().getDimension(2131165274);
        DrawableUtils.setCornerRadii(fingerDrawable, 0.0F, 0.0F, radius, radius);
        cancel.setBackground(EditTextUtil.createRippleBackground(fingerDrawable,
                ColorUtil.pressedColors(Color.TRANSPARENT, ContextCompat.getColor(requireContext(), 2131099691))));
        final int padding = DensityUtils.dp2px(requireContext(), 13.0F);
        cancel.setPadding(0, padding, 0, padding);
        cancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-1, -2);
        cancel.setText(android.R.string.cancel);
        cancel.setTextSize(16.5f);
        dialogRootLayout.addView(cancel, btnLp);

        // The click only calls dismiss(), and this is the only dismiss call in the dialog.
        cancel.setOnClickListener(this::onCancelClicked);

        setCancelable(false);
        return dialogRootLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle runs before the dialog is built, so getTheme returns the style just set.
        setStyle(STYLE_NORMAL, 2131951874);
        return new AppCompatDialog(requireContext(), getTheme());
    }
}
