/*
 * Bottom navigation bar for browsing, built by inflating a layout with back, forward, stop, home
 * and menu buttons into this FrameLayout. Each button click goes to one optional MenuClickListener
 * and is ignored while none is set. Callers set the enabled state of back, forward and stop
 * through the setters. Those three buttons are tinted from a color state list, and view elevation
 * replaces the layout's shadow view.
 */
package com.cn.gardelin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;

import app.util.DrawableUtils;

import com.cn.gardelin.R;

@Deprecated
public class BrowseBottomBar extends FrameLayout {

    private AppCompatImageButton backButton;
    private AppCompatImageButton stopButton;
    private AppCompatImageButton forwardButton;
    private AppCompatImageButton homeButton;
    private AppCompatImageButton menuButton;

    private ColorStateList tintColors;
    @Nullable
    private MenuClickListener menuClickListener;

    public BrowseBottomBar(Context context) {
        this(context, null);
    }

    public BrowseBottomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseBottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching the layout to this view is what lets the findViewById calls below find the
        // buttons.
        LayoutInflater.from(context)
                .inflate(R.layout.browse_widget_browse_bottom_bar, this, true);

        setBackgroundColor(Color.WHITE);

        // Must be loaded before setImageViewTint, which applies it to each given button.
        tintColors = getResources().getColorStateList(R.color.browse_color_tint_bottom_button);

        backButton = findViewById(R.id.imb_back_browse);
        forwardButton = findViewById(R.id.imb_forward_browse);
        homeButton = findViewById(R.id.imb_home_browse);
        stopButton = findViewById(R.id.imb_stop_browse);
        menuButton = findViewById(R.id.imb_menu_browse);

        // Only these three are tinted; home and menu keep their own icon colors.
        setImageViewTint(backButton, forwardButton, stopButton);

        // The inflated shadow view is hidden, and view elevation draws the shadow instead.
        findViewById(R.id.bottom_bar_shadow_browse).setVisibility(GONE);
        ViewCompat.setElevation(this, context.getResources()
                .getDimension(R.dimen.browse_elevation_bottom_bar));

        bindClickListeners();
    }

    private void onBackClick(View view) {
        // The null check makes a click do nothing before setMenuClickListener is called, or after
        // the listener is cleared with null.
        if (menuClickListener != null) menuClickListener.onBackClick();
    }

    private void onStopClick(View view) {
        if (menuClickListener != null) menuClickListener.onStopClick();
    }

    private void onForwardClick(View view) {
        if (menuClickListener != null) menuClickListener.onForwardClick();
    }

    private void onHomeClick(View view) {
        if (menuClickListener != null) menuClickListener.onHomeClick();
    }

    private void onMenuClick(View view) {
        if (menuClickListener != null) menuClickListener.onMenuClick();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        stopButton.setOnClickListener(this::onStopClick);
        forwardButton.setOnClickListener(this::onForwardClick);
        homeButton.setOnClickListener(this::onHomeClick);
        menuButton.setOnClickListener(this::onMenuClick);
    }

    private void setImageViewTint(AppCompatImageButton... imageButtons) {
        for (AppCompatImageButton imageButton : imageButtons) {
            DrawableUtils.tint(imageButton, tintColors);
        }
    }

    /**
     * Reports whether stop is enabled, as last set through setStopEnable or by the layout.
     */
    public boolean getStopEnable() {
        return stopButton.isEnabled();
    }

    public void setBackEnable(boolean enable) {
        backButton.setEnabled(enable);
    }

    public void setForwardEnable(boolean enable) {
        forwardButton.setEnabled(enable);
    }

    public void setStopEnable(boolean enable) {
        stopButton.setEnabled(enable);
    }

    public void setMenuClickListener(@Nullable MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Receives one callback per button, each called from that button's click on the main thread.
     */
    public interface MenuClickListener {
        void onMenuClick();

        void onHomeClick();

        void onBackClick();

        void onForwardClick();

        void onStopClick();
    }
}
