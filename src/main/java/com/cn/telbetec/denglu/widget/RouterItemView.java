/*
 * Builds a settings-style row in code: a horizontal layout whose title takes all spare width,
 * followed by a container holding either a "›" arrow or a view the caller supplies. The title and
 * background type come from the RouterItemView styleable attributes. The background is a white
 * state-list drawable that turns light grey while pressed, with corners chosen by type, and the
 * static setBackground lets other views share the same look.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.R;

import app.util.DensityUtils;

/**
 * A row of the "Me" page and of similar lists: a title and, at its end, an action view (an arrow
 * unless a custom view such as a switch is set). Rows share their pressed background through
 * {@link #setBackground(View, Context, int)}.
 */
public class RouterItemView extends LinearLayout {
    /** Background types: 0 square, 1 rounded top, 2 rounded bottom, 3 rounded all round. */
    public static final int BG_PLAIN = 0;
    public static final int BG_TOP = 1;
    public static final int BG_BOTTOM = 2;
    public static final int BG_CARD = 3;

    private final TextView titleView;
    private final FrameLayout actionContainer;

    public RouterItemView(Context context) {
        this(context, null);
    }

    public RouterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp on both sides and no vertical padding, so the row's height comes from its layout
        // params and content.
        final int padding = DensityUtils.dp2px(context, 16f);
        setPadding(padding, 0, padding, 0);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RouterItemView);
        final String title = ta.getString(R.styleable.RouterItemView_routerTitle);
        // With no routerTitle the title is null and shows empty; with no routerBackground the
        // corners are square.
        final int bgType = ta.getInt(R.styleable.RouterItemView_routerBackground, BG_PLAIN);
        // Recycled as soon as both values are read; the TypedArray must not be used after this.
        ta.recycle();

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText(title);
        // Width 0 with weight 1 makes the title fill the spare width, which pushes the action
        // container to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        actionContainer = new FrameLayout(context);
        addView(actionContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        actionContainer.addView(arrow);

        // Types other than 1, 2 and 3 fall through to square corners.
        setBackground(this, context, bgType);
        setClickable(true);
        setFocusable(true);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Puts the view at the end of the row in place of the arrow. */
    public void setCustomActionView(@NonNull View view) {
        // Removing first keeps only one action view at a time, whether the arrow or an earlier
        // custom view.
        actionContainer.removeAllViews();
        actionContainer.addView(view);
    }

    /** Gives the view a white background that darkens while pressed, with corners by type. */
    public static void setBackground(@NonNull View view, @NonNull Context context, int type) {
        final float r = DensityUtils.dp2px(context, 8f);
        final float[] radii;
        switch (type) {
            case BG_TOP:
                // The radii are four (x, y) pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so the first four values round the two top corners.
                radii = new float[]{r, r, r, r, 0, 0, 0, 0};
                break;
            case BG_BOTTOM:
                // The last four values round the bottom-right and bottom-left corners.
                radii = new float[]{0, 0, 0, 0, r, r, r, r};
                break;
            case BG_CARD:
                radii = new float[]{r, r, r, r, r, r, r, r};
                break;
            default:
                // All zeros give square corners.
                radii = new float[8];
                break;
        }
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setCornerRadii(radii);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.parseColor("#FFEEEEEE"));
        pressed.setCornerRadii(radii);
        StateListDrawable states = new StateListDrawable();
        // The first matching state set wins and the empty set matches every state, so the pressed
        // entry must be added first.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        // This replaces any background the view already had.
        view.setBackground(states);
    }
}
