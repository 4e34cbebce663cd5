/*
 * Fills in and styles the pay screen's bottom bar: the current price, a discount line with its
 * divider, and the action button. PayActivity builds it from the five views and calls applyStyle
 * first. It then calls one of the two price binders, followed by bindAction.
 */
package com.cn.telbetec.denglu.ui.member;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.R;

import app.util.ColorUtil;

import java.util.Locale;

class PayViewBinder {
    private View dividerView;
    private TextView discountView;
    private TextView actionButton;
    private TextView amountView;
    private View bottomBarView;

    PayViewBinder(TextView actionButton, TextView amountView, TextView discountView, View dividerView, View bottomBarView) {
        this.actionButton = actionButton;
        this.amountView = amountView;
        this.discountView = discountView;
        this.dividerView = dividerView;
        this.bottomBarView = bottomBarView;
    }

    void bindPrice(int amountNow) {
        amountView.setText(String.format(Locale.getDefault(), "￥%d", amountNow));
        discountView.setText(R.string.app_version_update_no_discount);
    }

    /**
     * A zero discount hides both the divider and the discount text with GONE. A non-zero discount
     * is formatted through the discount template, but this method never makes hidden views visible
     * again.
     */
    void bindPriceWithDiscount(int amountNow, int discount) {
        amountView.setText(String.format(Locale.getDefault(), "￥%d", amountNow));
        if (discount != 0) {
            discountView.setText(discountView.getContext()
                    .getString(R.string.app_version_update_discount_template, discount));
        } else {
            dividerView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
    }

    void bindAction(String actionText, DebouncedClickListener clickListener) {
        actionButton.setText(actionText);
        actionButton.setOnClickListener(clickListener);
    }

    /**
     * The button background is a rectangle whose pressed colour is the base colour darkened by 35
     * through ColorUtil. Light mode also whitens the bottom bar and, when a window is given, the
     * navigation bar. It colours the amount with the accent and sets translucent black on the
     * divider and discount text.
     */
    void applyStyle(@ColorRes int colorRes, boolean isDarkMode, Window window) {
        // 背景
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        final int color = ContextCompat.getColor(actionButton.getContext(), colorRes);
        final int darkColor = ColorUtil.darken(color, 35);
        bg.setColor(ColorUtil.pressedColors(color, darkColor));
        actionButton.setBackground(bg);

        if (!isDarkMode) {
            if (window != null) {
                window.setNavigationBarColor(Color.WHITE);
            }
            bottomBarView.setBackgroundColor(Color.WHITE);
            amountView.setTextColor(color);
            dividerView.setBackgroundColor(Color.parseColor("#66000000"));
            discountView.setTextColor(Color.parseColor("#99000000"));
        }
    }

}
