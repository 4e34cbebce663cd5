/*
 * Toolbar-like RelativeLayout that builds all of its content in code from XML attributes: a
 * rounded pill background, square left and right icon buttons, and an optional center title or
 * search field between them. The constructor reads the attributes, then computes the colors once,
 * then adds the views. That order matters because the pill, icon tint and text style all read the
 * color fields set by initColors, and initColors itself reads forceLight. Getters expose the
 * created views so callers can set icons, listeners and text afterwards.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.cn.zenlenix.R;

import ui.EditTextUtil;

import app.util.DensityUtils;

public class TitleBar extends RelativeLayout {
    /**
     * Starts as LIGHT and is not changed in this class, so initColors picks the light palette only
     * when EditTextUtil.isLightStyle() or forceLight is true.
     */
    private int themeMode = TopBarStyle.LIGHT;
    private int barColor;
    private int barHeight;
    private int pillColor;
    private int titleColor;

    private boolean forceLight;
    private boolean fitStatusBar;
    private ColorStateList iconTint;

    private View centerView;
    private View statusBarPlaceholder; // 状态栏占位视图

    private AppCompatImageView leftButton;
    private TextView centerText;
    private AppCompatImageView rightButton;
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * All attributes are copied into locals or fields before the TypedArray is recycled; only then
     * are colors computed and views added.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // initialize
        final float defaultElevation = getResources().getDimension(R.dimen.base_elevation_toolbar);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        float elevation = a.getDimension(R.styleable.TitleBar_base_elevation, defaultElevation);

        // setting
        int leftIconResId = a.getResourceId(R.styleable.TitleBar_base_iconLeft, 0);
        int rightIconResId = a.getResourceId(R.styleable.TitleBar_base_iconRight, 0);
        // 0 adds a plain single-line title and 1 adds an editable search field. Any other value
        // adds no center view, which leaves getCenterText null and makes setCenterClickListener
        // throw until addCenterView is called.
        int centerType = a.getInt(R.styleable.TitleBar_base_centerMode, 0);

        // Must be read before initColors, which uses it to choose the palette.
        forceLight = a.getBoolean(R.styleable.TitleBar_base_forceLight, false);

        a.recycle();
        initColors();

        // layout
        int pillPading = DensityUtils.dp2px(context, 8.0F);
        // A fixed 56 dp used as the minimum height, as the size of the square icon buttons and as
        // the center view's height.
        barHeight = DensityUtils.dp2px(context, 56.0F);

        ViewCompat.setElevation(this, elevation);

//         layout - background - pill
        setMinimumHeight(barHeight); // 一定可以保持barHeight高度

        View pillView = new View(context);
        GradientDrawable pillDrawable = new GradientDrawable();
        pillDrawable.setShape(GradientDrawable.RECTANGLE);
        pillDrawable.setCornerRadius(DensityUtils.dp2px(context, 45.0F));
        pillDrawable.setColor(pillColor);
        pillView.setBackground(pillDrawable);
        // The pill is inset by 8 dp on every side, so its height is 56 − 2 × 8 = 40 dp and it sits
        // centered within the bar height.
        LayoutParams pillLp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight - pillPading * 2);
        pillLp.addRule(BELOW, R.id.TitleBar_status_place);
        pillLp.setMargins(pillPading, pillPading, pillPading, pillPading);
        // Start and end margins are set in addition to left and right, so the inset follows
        // right-to-left layouts.
        pillLp.setMarginStart(pillPading);
        pillLp.setMarginEnd(pillPading);
        addView(pillView, pillLp);

        // layout - icon-left
        leftButton = new AppCompatImageView(context);
        LayoutParams leftLp = new LayoutParams(barHeight, barHeight);
        leftLp.addRule(ALIGN_PARENT_START);
        leftLp.setMargins(pillPading, 0, 0, 0);
        leftLp.setMarginStart(pillPading);
        // The ids are required, because addCenterView anchors the center view between the buttons
        // by these ids.
        leftButton.setId(R.id.TitleBar_left_button);
        leftButton.setImageResource(leftIconResId);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageViewCompat.setImageTintList(leftButton, iconTint);
        addView(leftButton, leftLp);

        // layout - icon-right
        rightButton = new AppCompatImageView(context);
        LayoutParams rightLp = new LayoutParams(barHeight, barHeight);
        rightLp.addRule(ALIGN_PARENT_END);
        rightLp.setMargins(0, 0, pillPading, 0);
        rightLp.setMarginEnd(pillPading);
        rightButton.setId(R.id.TitleBar_right_button);
        rightButton.setImageResource(rightIconResId);
        rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageViewCompat.setImageTintList(rightButton, iconTint);
        addView(rightButton, rightLp);

        // layout - text
        if (centerType == 0) {
            centerText = new AppCompatTextView(context);
            centerText.setEllipsize(TextUtils.TruncateAt.END);

            setSomeTextStyle(centerText);
            centerText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 5.0F));
            centerText.setIncludeFontPadding(false);
            addCenterView(centerText);
        } else if (centerType == 1) {
            // The search variant removes the edit text's background, takes focus immediately, and
            // shows a search action on the keyboard.
            centerText = new AppCompatEditText(context);
            centerText.setBackground(null);

            setSomeTextStyle(centerText);
            centerText.setInputType(InputType.TYPE_CLASS_TEXT);
            centerText.requestFocus();
            centerText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            addCenterView(centerText);
        }

        setBackgroundColor(barColor);
    }

    private void initColors() {
        // State sets are matched in order, so index 0 is the normal enabled color, index 1 the
        // pressed color and index 2 the disabled color; both palettes use alpha 155 of 255 for the
        // disabled icon.
        int[][] states = {
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
        };

        int[] colors = new int[3];
        if (themeMode == TopBarStyle.LIGHT && (EditTextUtil.isLightStyle() || forceLight)) { // 浅主题
            pillColor = Color.parseColor("#FFf0f0f0");
            barColor = Color.WHITE;

            titleColor = ContextCompat.getColor(getContext(), R.color.base_colorTopBarTitleText);
            colors[0] = ContextCompat.getColor(getContext(), R.color.base_colorTopBarIcon);
            colors[1] = ContextCompat.getColor(getContext(), R.color.base_colorAccent);
            colors[2] = ColorUtils.setAlphaComponent(colors[0], 155);
        } else {
            titleColor = Color.WHITE;
            pillColor = Color.parseColor("#43FFFFFF");
            barColor = ContextCompat.getColor(getContext(), R.color.base_colorPrimary);

            colors[0] = Color.WHITE;
            colors[1] = ColorUtils.setAlphaComponent(Color.WHITE, 175);
            colors[2] = ColorUtils.setAlphaComponent(Color.WHITE, 155);
        }

        iconTint = new ColorStateList(states, colors);
    }

    /**
     * Spans the width between the left and right buttons at full bar height. Calling it again adds
     * another view and replaces centerView, but it does not change centerText.
     */
    public void addCenterView(View view) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);

        lp.addRule(RelativeLayout.END_OF, leftButton.getId());
        lp.addRule(RelativeLayout.START_OF, rightButton.getId());
        addView(view, lp);
        this.centerView = view;
    }

    public @ColorInt int getBackgroundColor() {
        return barColor;
    }

    public TextView getCenterText() {
        return centerText;
    }

    public View getCenterView() {
        return centerView;
    }

    public AppCompatImageView getLeftButton() {
        return leftButton;
    }

    public AppCompatImageView getRightButton() {
        return rightButton;
    }

    /**
     * Throws when no center view exists, which is the case when centerMode was neither 0 nor 1 and
     * addCenterView was never called.
     */
    public void setCenterClickListener(@NonNull OnClickListener listener) {
        if (centerView == null) {
            throw new IllegalStateException("you should add centerView first!");
        }
        centerView.setOnClickListener(listener);
    }

    public void setCenterTextContent(CharSequence content) {
        if (centerText != null) {
            centerText.setText(content);
        }
    }

    /**
     * Stores the flag, but changes visibility only when a status bar placeholder view exists.
     */
    public void setFitStatusBar(boolean fitStatusBar) {
        this.fitStatusBar = fitStatusBar;
        if (statusBarPlaceholder != null) {
            statusBarPlaceholder.setVisibility(fitStatusBar ? View.VISIBLE : View.GONE);
        }
    }

    public void setCenterTextContent(@StringRes int resId) {
        if (centerText != null) {
            centerText.setText(resId);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    /**
     * Uses the titleColor computed by initColors, so it gives the bar's colors only after the
     * constructor has set them; the hint uses the same color at alpha 190.
     */
    public void setSomeTextStyle(TextView textView) {
        // layout - text
        textView.setTextColor(titleColor);
        textView.setHintTextColor(ColorUtils.setAlphaComponent(titleColor, 190));
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextSize(16.2f);
        textView.setLines(1);
        textView.setSingleLine();
        textView.setBackground(null);
    }
}
