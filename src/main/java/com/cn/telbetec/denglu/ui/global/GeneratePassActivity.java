/*
 * Password generator screen where a length slider and four character-class checkboxes set options
 * in PassUtils, and each change regenerates the password. The password is drawn with one color
 * span per character, chosen by its PassUtils character type. initView loads the saved options
 * into the checkboxes before bindListeners attaches the handlers, then generates the first
 * password. isLandscape decides whether the wide layout is used, and setupToolbar follows the same
 * test to show either a settings panel reached from the menu or an advanced section toggled by a
 * button. Options are saved through PassUtils on every onPause, and the advanced toggle state is
 * kept in the instance state.
 */
package com.cn.telbetec.denglu.ui.global;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import app.util.AppContextHolder;
import app.util.ClipboardUtils;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.util.PassUtils;
import com.google.android.material.slider.Slider;

import ui.EditTextUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GeneratePassActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Length of the last generated password; onLengthChanged compares against it so that slider
     * moves which keep the same integer value do not regenerate.
     */
    private int passLength;
    private TextView passwordView;
    private Button generateButton;
    private Button copyButton;
    private Slider lengthSlider;
    private Button advancedButton;
    private Group advancedGroup;
    private View settingsPanel;
    private View mainPanel;
    /**
     * Holds symbols, digits, lowercase and uppercase, in that order; only ensureOneOptionChecked
     * reads it, so the order differs harmlessly from the order of PassUtils.getOptions.
     */
    private CheckBox[] optionBoxes;
    private CheckBox digitsBox, symbolsBox, lowercaseBox, uppercaseBox;
    /**
     * Created on the first generation and then cleared and refilled, so the same builder is shown
     * each time.
     */
    private SpannableStringBuilder coloredPassword;

    /**
     * One span per character position, reused across generations; the list grows to the longest
     * length generated and never shrinks.
     */
    private List<XForegroundColorSpan> colorSpans = new ArrayList<>();
    private boolean advancedVisible;
    /**
     * Resolved from the application context when the field is initialised, before any activity
     * context is available.
     */
    private int accentColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.colorAccent);

    // The last checked option is locked so that at least one stays selected.
    private void ensureOneOptionChecked() {
        // Counts the checked boxes and remembers the last checked index. A count of 1 disables
        // that box, a count above 1 re-enables any disabled box, and 0 changes nothing. For
        // example, with digits and symbols checked both stay enabled; unchecking symbols leaves
        // count 1, and digits becomes disabled.
        int count = 0, checkedIndex = 0;
        for (int i = 0; i < optionBoxes.length; i++) {
            if (optionBoxes[i].isChecked()) {
                count++;
                checkedIndex = i;
            }
        }
        if (count == 1) {
            optionBoxes[checkedIndex].setEnabled(false);
        } else if (count > 1) {
            for (CheckBox box : optionBoxes) {
                if (!box.isEnabled()) box.setEnabled(true);
            }
        }
    }

    private void generatePassword() {
        // The float slider value is truncated, so 12.0 gives 12; PassUtils.generate must return at
        // least that many characters, because the loop indexes each one.
        final int length = (int) lengthSlider.getValue();
        final String pass = PassUtils.generate(length);
        passLength = length;
        if (coloredPassword == null) {
            coloredPassword = new SpannableStringBuilder(pass);
        } else {
            coloredPassword.clear();
            coloredPassword.append(pass);
        }
        // When a previous password was shorter, size equals i on reaching a new index, so add
        // appends exactly at i; for a length of 8 followed by 12, spans 8 to 11 are created here.
        for (int i = 0; i < length; i++) {
            if (colorSpans.size() <= i || colorSpans.get(i) == null) {
                colorSpans.add(new XForegroundColorSpan());
            }
            // Type 1 is drawn black and types 2 and 4 get their own fixed colors; every other
            // value returned falls to the last color.
            int type = PassUtils.getCharType(pass.charAt(i));
            if (type == 1) {
                colorSpans.get(i).setColor(Color.BLACK);
            } else if (type == 2) {
                colorSpans.get(i).setColor(Color.parseColor("#407AD8"));
            } else if (type == 4) {
                colorSpans.get(i).setColor(Color.parseColor("#208325"));
            } else {
                colorSpans.get(i).setColor(Color.parseColor("#ed6040"));
            }
            // setSpan on a span already attached to this builder moves it instead of adding a
            // second copy; INCLUSIVE_EXCLUSIVE over i to i+1 covers exactly one character.
            coloredPassword.setSpan(colorSpans.get(i), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        passwordView.setText(coloredPassword);
    }

    /**
     * In the wide layout the advanced group is always shown, its toggle button is hidden and the
     * menu item opens a separate settings panel, whose inner toolbar returns to the main panel
     * using the tint for its title and back icon. Otherwise the menu item is hidden and the button
     * toggles the group. settingsPanel and mainPanel are assigned only in the wide branch, and the
     * menu item that uses them is visible only there.
     */
    private void setupToolbar(Toolbar toolbar, @ColorInt int iconTint) {
        final MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_set_pass_properties);
        if (isLandscape()) {
            advancedGroup.setVisibility(View.VISIBLE);
            advancedButton.setVisibility(View.GONE);
            menuItem.setVisible(true);
            settingsPanel = findView(R.id.generate_pass_settings_panel);
            mainPanel = findView(R.id.generate_pass_main_panel);
            Toolbar innerToolbar = findView(R.id.generate_pass_toolbar);
            innerToolbar.setTitleTextColor(iconTint);
            innerToolbar.setNavigationIcon(EditTextUtil.tint(ContextCompat.getDrawable(this, R.drawable.ic_ab_back), ColorStateList.valueOf(iconTint)));
            innerToolbar.setNavigationOnClickListener(this::showMainPanel);
            return;
        }
        menuItem.setVisible(false);
        advancedButton.setVisibility(View.VISIBLE);
        advancedGroup.setVisibility(View.GONE);
    }

    // Multi-window mode uses the wide layout as well.
    private boolean isLandscape() {
        final int orientation = getBaseContext().getResources().getConfiguration().orientation;
        boolean isInMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInMultiWindowMode = isInMultiWindowMode();
        }
        return orientation == Configuration.ORIENTATION_LANDSCAPE || isInMultiWindowMode;
    }

    private void showMainPanel(View v) {
        settingsPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
    }

    private static String formatSliderValue(float value) {
        // Integer formatting for the slider label, so 16.0 shows as "16" with the locale's digit
        // grouping.
        return NumberFormat.getIntegerInstance().format(value);
    }

    private boolean onToolbarMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_close: {
                // Closing swaps the default exit animation for a fade.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
            case R.id.menu_set_pass_properties: {
                mainPanel.setVisibility(View.GONE);
                settingsPanel.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Called for every value change, including those not made by the user; a value of 13 after a
     * passLength of 12 regenerates, while another 12 does nothing.
     */
    private void onLengthChanged(Slider slider, float value, boolean fromUser) {
        int len = (int) value;
        if (passLength != len) {
            generatePassword();
            passLength = len;
        }
    }

    /**
     * Each checkbox handler runs in the same order: update the lock on the last checked box, store
     * the flag in PassUtils, then regenerate with the new options.
     */
    private void onUppercaseChanged(CompoundButton buttonView, boolean isChecked) {
        ensureOneOptionChecked();
        PassUtils.setUppercaseEnabled(isChecked);
        generatePassword();
    }

    private void onSymbolsChanged(CompoundButton buttonView, boolean isChecked) {
        ensureOneOptionChecked();
        PassUtils.setSymbolsEnabled(isChecked);
        generatePassword();
    }

    private void onLowercaseChanged(CompoundButton buttonView, boolean isChecked) {
        ensureOneOptionChecked();
        PassUtils.setLowercaseEnabled(isChecked);
        generatePassword();
    }

    private void onDigitsChanged(CompoundButton buttonView, boolean isChecked) {
        ensureOneOptionChecked();
        PassUtils.setDigitsEnabled(isChecked);
        generatePassword();
    }

    /**
     * Attached only after initView has restored the checkbox states, so restoring does not trigger
     * four regenerations or PassUtils writes.
     */
    private void bindListeners() {
        lengthSlider.addOnChangeListener(this::onLengthChanged);
        uppercaseBox.setOnCheckedChangeListener(this::onUppercaseChanged);
        lowercaseBox.setOnCheckedChangeListener(this::onLowercaseChanged);
        symbolsBox.setOnCheckedChangeListener(this::onSymbolsChanged);
        digitsBox.setOnCheckedChangeListener(this::onDigitsChanged);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GeneratePassActivity.class));
        // A transition of 0, 0 opens the screen without an animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setMenu(R.menu.menu_generate_pass, this::onToolbarMenuItem)
                .setTitleColor(accentColor)
                .setIconColor(accentColor)
                .setTransparent(true)
                .setNavigationIcon(R.drawable.ic_ab_close)
                .setStatusBarApplied(true)
                .setNavigationListenerLocked(true)
                .build();
    }

    @Override
    protected void configureWindow() {
        removeUiFlags(UiConfig.SUPPORT_EYE_CARE, UiConfig.SLIDE_BACK);
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            // toString() copies only the characters and drops the color spans.
            ClipboardUtils.copy(passwordView.getText().toString(), getString(R.string.toast_copied));
        } else if (v == generateButton) {
            generatePassword();
        } else if (v == advancedButton) {
            // Flips advancedVisible along with the group visibility and the button label; the
            // button is visible only in the narrow layout.
            if (advancedVisible) {
                advancedVisible = false;
                advancedGroup.setVisibility(View.GONE);
                advancedButton.setText(R.string.action_show_advanced_settings);
            } else {
                advancedVisible = true;
                advancedGroup.setVisibility(View.VISIBLE);
                advancedButton.setText(R.string.action_hide_advanced_settings);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the current PassUtils options each time the screen leaves the foreground.
        PassUtils.saveOptions();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The key must match the one read in initView when the screen is recreated.
        outState.putBoolean("isSetViewsVisible", advancedVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return isLandscape() ? R.layout.activity_generate_pass_wide : R.layout.activity_generate_pass;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.title_generate_password));
        advancedGroup = findView(R.id.generate_pass_advanced_settings_group);
        advancedGroup.setReferencedIds(new int[]{
                R.id.generate_pass_options_title,
                R.id.generate_pass_advanced_settings_title,
                R.id.generate_pass_length_title,
                R.id.generate_pass_length_value,
                R.id.generate_pass_number_numberchecker,
                R.id.generate_pass_number_symbolchecker,
                R.id.generate_pass_number_lowercasechecker,
                R.id.generate_pass_number_uppercasechecker
        });
        passwordView = findView(R.id.generate_pass_show_view);
        copyButton = findView(R.id.generate_pass_copy);
        generateButton = findView(R.id.generate_pass_generate_new);
        advancedButton = findView(R.id.generate_pass_show_advanced_settings);
        advancedButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        lowercaseBox = findView(R.id.generate_pass_number_lowercasechecker);
        symbolsBox = findView(R.id.generate_pass_number_symbolchecker);
        digitsBox = findView(R.id.generate_pass_number_numberchecker);
        uppercaseBox = findView(R.id.generate_pass_number_uppercasechecker);
        // The options array is read as digits, symbols, lowercase, uppercase at indexes 0 to 3.
        final boolean[] checks = PassUtils.getOptions();
        digitsBox.setChecked(checks[0]);
        symbolsBox.setChecked(checks[1]);
        lowercaseBox.setChecked(checks[2]);
        uppercaseBox.setChecked(checks[3]);
        optionBoxes = new CheckBox[]{symbolsBox, digitsBox, lowercaseBox, uppercaseBox};
        // Applies the lock to the restored state before any listener exists, so a single saved
        // option starts disabled.
        ensureOneOptionChecked();
        lengthSlider = findView(R.id.generate_pass_length_slider);
        lengthSlider.setLabelFormatter(GeneratePassActivity::formatSliderValue);
        // Initial comparison value; generatePassword at the end of initView replaces it with the
        // slider's current length.
        passLength = (int) lengthSlider.getValueFrom();
        setupToolbar(toolbarHelper.getToolbar(), accentColor);
        if (savedInstanceState != null) {
            advancedVisible = savedInstanceState.getBoolean("isSetViewsVisible", false);
            // Runs after setupToolbar and overrides its choice: the wide layout keeps the group
            // visible, and the narrow one restores the saved toggle. Without saved state, the
            // narrow group stays hidden.
            advancedGroup.setVisibility(advancedVisible || isLandscape() ? View.VISIBLE : View.GONE);
        }
        bindListeners();
        generatePassword();
    }

    private interface XParcelableSpan extends android.os.Parcelable {
    }

    /**
     * Foreground color span whose color can be changed after creation, which lets generatePassword
     * reuse one instance per position; updateDrawState paints text in the stored color.
     */
    public static class XForegroundColorSpan extends CharacterStyle implements UpdateAppearance, XParcelableSpan {
        /**
         * Rebuilds a span from a parcel through the protected constructor, which reads back the
         * single color int that writeToParcel writes.
         */
        public static final Parcelable.Creator<XForegroundColorSpan> CREATOR
                = new Parcelable.Creator<XForegroundColorSpan>() {

            @Override
            public XForegroundColorSpan createFromParcel(Parcel p) {
                return new XForegroundColorSpan(p);
            }

            @Override
            public XForegroundColorSpan[] newArray(int size) {
                return new XForegroundColorSpan[size];
            }
        };

        private int color;

        public XForegroundColorSpan() {
        }

        /**
         * Only stores the value; the default before any call is 0.
         */
        public void setColor(@ColorInt int color) {
            if (color != this.color) {
                this.color = color;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.color);
        }

        protected XForegroundColorSpan(Parcel in) {
            this.color = in.readInt();
        }
    }
}
