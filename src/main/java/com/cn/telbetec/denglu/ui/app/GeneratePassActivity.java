/*
 * Runs a floating window that generates a password of a chosen length and colors each character by
 * its type. The length comes from the seek bar. Four switches forward their state to PassUtils
 * through static calls, and each change regenerates the password through generatePassword. That
 * method reuses one SpannableStringBuilder and a list of mutable color spans that only grows. The
 * portrait layout shows or hides the advanced rows with a button, while the landscape or
 * multi-window layout swaps two panels through the toolbars. PassUtils.clear runs when the
 * activity is destroyed.
 */
package com.cn.telbetec.denglu.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.ui.RecyclerViewHelper;
import com.cn.zenlenix.utils.DeviceUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.ShareUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.util.PassUtils;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class GeneratePassActivity extends BaseActivity implements View.OnClickListener {
    private TextView passText;
    /**
     * Length of the last generated password; it starts at the seek bar minimum.
     */
    int passLength;
    private SpannableStringBuilder passSpannable;
    /**
     * Holds one span per character position; the spans are kept across regenerations and reused,
     * never replaced.
     */
    private List<XForegroundColorSpan> colorSpans = new ArrayList<>();
    private SwitchCompat digitSwitch;
    private SwitchCompat symbolSwitch;
    private SwitchCompat upperSwitch;
    private SwitchCompat lowerSwitch;
    private IndicatorSeekBar lengthSeekBar;
    private Button refreshButton;
    private Button copyButton;
    private Button advancedButton;
    private View basicPanel;
    private View advancedPanel;
    /**
     * False until the advanced button is first tapped; it flips on every tap.
     */
    private boolean advancedExpanded;
    private View[] advancedViews = new View[4];

    @Override
    public int getLayoutId() {
        // The layout is chosen by isLandscape, so multi-window mode also gets the landscape
        // layout.
        if (isLandscape()) {
            return R.layout.generate_password_land_layout;
        }
        return R.layout.generate_password_layout;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }

    /**
     * Left empty so the base class's overlay update does nothing on this screen.
     */
    @Override
    public void updateMaskOverlay() {
        // do nothing
    }

    @Override
    public void onAttachedToWindow() {
        // The window width is a fraction of the screen width: 0.8 in portrait, 0.5 in landscape
        // and 0.75 otherwise. Multi-window above API 24 forces 0.8, so a 1080 px portrait screen
        // gives an 864 px window.
        int orientation = getBaseContext().getResources().getConfiguration().orientation;
        float scale;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = 0.8F;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale = 0.5F;
        } else {
            scale = 0.75F;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && isInMultiWindowMode()) {
            scale = 0.8F;
        }
        LogUtils.log("GeneratePassActivity", "onAttachedToWindow");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth(this) * scale);
        getWindow().setAttributes(params);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.toolbar);
        int defColor = ContextCompat.getColor(this, R.color.colorAccent);
        ColorStateList defState = ColorStateList.valueOf(defColor);
        toolbar.setTitleTextColor(defColor);
        Drawable navDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationIcon(RecyclerViewHelper.tint(navDrawable, defState));
        toolbar.setTitle(R.string.generate_pass);
        advancedViews[0] = findView(R.id.sub_group_layout);
        advancedViews[1] = findView(R.id.lower_layout);
        advancedViews[2] = findView(R.id.upper_layout);
        advancedViews[3] = findView(R.id.symbol_layout);
        passText = findView(R.id.pass_text);
        copyButton = findView(R.id.copy_btn);
        refreshButton = findView(R.id.refresh_btn);
        advancedButton = findView(R.id.advanced_btn);
        advancedButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        digitSwitch = findView(R.id.digit_switch);
        upperSwitch = findView(R.id.upper_switch);
        symbolSwitch = findView(R.id.symbol_switch);
        lowerSwitch = findView(R.id.lower_switch);
        // These are set before bindListeners attaches the listeners, so none of them regenerates
        // the password or reaches PassUtils.
        digitSwitch.setChecked(true);
        symbolSwitch.setChecked(true);
        upperSwitch.setChecked(true);
        lowerSwitch.setChecked(false);
        lengthSeekBar = findView(R.id.inlineIndicatorSeekBar);
        // The length range is 12 to 64 characters, and passLength starts at the minimum of 12.
        lengthSeekBar.setMax(64F);
        lengthSeekBar.setMin(12F);
        lengthSeekBar.setTickCount(1);
        passLength = (int) lengthSeekBar.getMin();
        // The order matters: setupToolbar reads advancedButton, found above, and generatePassword
        // needs passText and the seek bar to exist.
        setupToolbar(toolbar, defColor);
        bindListeners();
        generatePassword();
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            ShareUtils.copy(passText.getText().toString(), getString(R.string.password));
        } else if (v == refreshButton) {
            generatePassword();
        } else if (v == advancedButton) {
            // Shows or hides all four advanced rows together and swaps the button label to match
            // the new state.
            if (advancedExpanded) {
                advancedExpanded = false;
                for (View entry : advancedViews) {
                    entry.setVisibility(View.GONE);
                }
                advancedButton.setText(R.string.advanced_settings);
            } else {
                advancedExpanded = true;
                for (View entry : advancedViews) {
                    entry.setVisibility(View.VISIBLE);
                }
                advancedButton.setText(R.string.simple_settings);
            }
        }
    }

    private boolean isLandscape() {
        int orientation = getBaseContext().getResources().getConfiguration().orientation;
        // From API 24, multi-window mode counts as landscape whatever the real orientation is.
        boolean multiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
        return orientation == Configuration.ORIENTATION_LANDSCAPE || multiWindow;
    }

    private void setupToolbar(Toolbar toolbar, int defColor) {
        toolbar.inflateMenu(R.menu.generate_menu);
        Menu menu = toolbar.getMenu();
        MenuItem showItem = menu.findItem(R.id.act_show);
        MenuItem shareItem = menu.findItem(R.id.act_share);
        MenuItemCompat.setIconTintList(showItem, ColorStateList.valueOf(defColor));
        MenuItemCompat.setIconTintList(shareItem, ColorStateList.valueOf(defColor));
        boolean landscape = isLandscape();
        // In portrait the show item is hidden, so the menu cannot reach basicPanel, which is only
        // looked up in the landscape branch.
        if (!landscape) {
            showItem.setVisible(false);
            advancedButton.setVisibility(View.VISIBLE);
        } else {
            advancedButton.setVisibility(View.GONE);
            showItem.setVisible(true);
            // These panels belong to the landscape layout and are looked up only here.
            basicPanel = findView(R.id.basic_panel);
            advancedPanel = findView(R.id.advanced_panel);
            Toolbar tb_sub = findView(R.id.toolbar_sub);
            tb_sub.setTitleTextColor(defColor);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_white_24dp);
            tb_sub.setNavigationIcon(RecyclerViewHelper.tint(drawable, ColorStateList.valueOf(defColor)));
            // The sub-toolbar's navigation icon switches to the advanced panel; the act_show menu
            // item switches back.
            tb_sub.setNavigationOnClickListener(v -> {
                basicPanel.setVisibility(View.GONE);
                advancedPanel.setVisibility(View.VISIBLE);
            });
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.act_share) {
                    // The share item closes the window with a fade instead of the default
                    // transition.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                }
                if (id != R.id.act_show) {
                    return false;
                }
                basicPanel.setVisibility(View.VISIBLE);
                advancedPanel.setVisibility(View.GONE);
                return true;
            }
        });
    }

    private void bindListeners() {
        lengthSeekBar.setOnSeekChangeListener(new PassSeekListener(this));
        // Each switch listener first updates the enabled states, then tells PassUtils, then
        // regenerates the password, so the new password uses the updated set of character types.
        lowerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSwitchStates();
            PassUtils.setLowerEnabled(isChecked);
            generatePassword();
        });
        upperSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSwitchStates();
            PassUtils.setUpperEnabled(isChecked);
            generatePassword();
        });
        digitSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSwitchStates();
            PassUtils.setDigitEnabled(isChecked);
            generatePassword();
        });
        symbolSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSwitchStates();
            PassUtils.setSymbolEnabled(isChecked);
            generatePassword();
        });
    }

    final void generatePassword() {
        // Progress is both the requested length and the loop bound below, so PassUtils.generate
        // must return at least that many characters.
        int progress = lengthSeekBar.getProgress();
        String password = PassUtils.generate(progress);
        passLength = progress;
        // The builder is created once and then cleared and refilled, so the TextView always gets
        // the same object.
        if (passSpannable == null) {
            passSpannable = new SpannableStringBuilder(password);
        } else {
            passSpannable.clear();
            passSpannable.append(password);
        }
        for (int i = 0; i < progress; i++) {
            // Adds a span only for positions not yet covered. For example, a 20-character run
            // after a 12-character one adds 8 spans and reuses the first 12.
            if (colorSpans.size() <= i || colorSpans.get(i) == null) {
                colorSpans.add(new XForegroundColorSpan());
            }
            char ch = password.charAt(i);
            // The type from PassUtils picks one fixed color: types 0, 1 and 2 each have their own,
            // and any other value gets the fourth.
            int type = PassUtils.getCharType(ch);
            if (type == 0) {
                colorSpans.get(i).setColor(Color.BLACK);
            } else if (type == 1) {
                colorSpans.get(i).setColor(Color.parseColor("#407AD8"));
            } else if (type == 2) {
                colorSpans.get(i).setColor(Color.parseColor("#208325"));
            } else {
                colorSpans.get(i).setColor(Color.parseColor("#ed6040"));
            }
            // Each span covers exactly the one character at i, from i to i + 1.
            passSpannable.setSpan(colorSpans.get(i), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        passText.setText(passSpannable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PassUtils.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Keeps at least one character class selected by disabling the last checked switch
    private void updateSwitchStates() {
        // After the loop, index holds the last checked switch. One checked switch is disabled so
        // it cannot be unchecked; two or more re-enable any disabled switch; zero changes nothing.
        // For example, with only digits on, digitSwitch is disabled, and turning lower on
        // re-enables it.
        SwitchCompat[] switches = new SwitchCompat[]{upperSwitch, symbolSwitch, digitSwitch, lowerSwitch};
        int index = -1;
        int count = 0;
        for (int i = 0, switchesLength = switches.length; i < switchesLength; i++) {
            if (switches[i].isChecked()) {
                index = i;
                count++;
            }
        }
        if (count == 1) {
            switches[index].setEnabled(false);
        } else if (count > 1) {
            for (SwitchCompat entry : switches) {
                if (!entry.isEnabled()) {
                    entry.setEnabled(true);
                }
            }
        }
    }

    /**
     * Passing 0, 0 to overridePendingTransition opens the window with no transition animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GeneratePassActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The color is mutable, so one instance per position can be recolored and reused.
     * UpdateAppearance marks it as changing only how text is drawn. Only the color is written to a
     * parcel.
     */
    public static class XForegroundColorSpan extends CharacterStyle implements UpdateAppearance, XParcelableSpan {

        private int color;

        public XForegroundColorSpan() {
            // Empty constuctor
        }

        /**
         * Sets the text color for this span.
         */
        public void setColor(@ColorInt int color) {
            if (color != this.color) {
                this.color = color;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The paint color is applied at draw time, so a new color shows the next time the text
            // is laid out or drawn.
            ds.setColor(color);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the color is written, and the Parcel constructor below reads it back in the
            // same order.
            dest.writeInt(color);
        }

        protected XForegroundColorSpan(Parcel in) {
            color = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Built by SpanCreator, which is what the Parcelable contract reads to recreate the span.
         */
        public static final Creator<XForegroundColorSpan> CREATOR = new SpanCreator();
    }

    /**
     * Private marker type that lets XForegroundColorSpan declare Parcelable through this
     * interface.
     */
    private interface XParcelableSpan extends Parcelable {
    }
}
