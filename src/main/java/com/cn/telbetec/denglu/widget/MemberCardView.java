/*
 * Builds a membership card entirely in code as a ConstraintLayout. The upper part holds the user's
 * name and expiry on the left and a level badge on the right; below a horizontal divider are three
 * columns for points, invite code and coupon count. Helper views act as anchors: a guideline fixes
 * the divider at 60% height, a tiny view separates name from expiry, two thin lines chained across
 * the width split the columns, and a 1px point sets the line between titles and values. The
 * constructor fills placeholder values, which setData later replaces from a MemberInfo. Two
 * transparent overlay views take the invite and coupon click listeners.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.MemberInfo;

import app.util.ValidateUtils;
import app.util.DensityUtils;

import app.database2.DataCenter;

public class MemberCardView extends ConstraintLayout {
    private TextView expireView;
    private TextView typeView;
    private TextView pointsView;
    private TextView inviteCodeView;
    private View inviteView;
    private TextView couponCountView;
    private View couponView;
    private String defaultExpireText;
    private String permanentText;
    /**
     * Level names from a string array resource, indexed directly by MemberInfo.memberType; entry 0
     * is shown before any data arrives.
     */
    private String[] levelNames;

    public MemberCardView(Context context) {
        this(context, null);
    }

    public MemberCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        levelNames = context.getResources().getStringArray(2130903065);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MemberCardView);
        // Attributes are read by styleable index, with color resources as fallbacks. The start
        // color is also reused as the level badge's text color.
        int backgroundStartColor = array.getColor(1,
                ContextCompat.getColor(context, 2131099968));
        int backgroundEndColor = array.getColor(0,
                ContextCompat.getColor(context, 2131099970));
        array.recycle();
        // White with partial alpha, used for the secondary value texts.
        int whiteAlphaColor = Color.parseColor("#ddFFFFFF");

        GradientDrawable drawable = new GradientDrawable();
        // A two-stop horizontal gradient with 8dp rounded corners fills the whole card.
        drawable.setColors(new int[]{backgroundStartColor, backgroundEndColor});
        drawable.setCornerRadius(DensityUtils.dp2px(context, 8F));
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        setBackground(drawable);

        int contentPadding = DensityUtils.dp2px(context, 16);
        int typeTextMargin = DensityUtils.dp2px(context, 20);
        setMinHeight(DensityUtils.dp2px(context, 160));

        // 白色分割线
        int dividerColor = Color.parseColor("#33FFFFFF");
        Guideline guidelineFive = new Guideline(context);
        guidelineFive.setId(R.id.guideline_five);
        // Size 0 with guidePercent and orientation 0 (horizontal) makes a horizontal guideline at
        // 60% of the card's height.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.guidePercent = 0.6F;
        params.orientation = 0;
        addView(guidelineFive, params);
        // 分割线
        View divider = new View(context);
        divider.setId(R.id.divider);
        divider.setBackgroundColor(dividerColor);
        // Width 0 with start and end bound to the parent stretches the 1px line across the card
        // minus 16dp on each side; its bottom rests on the guideline.
        ConstraintLayout.LayoutParams dividerLayoutParams = new ConstraintLayout.LayoutParams(0, 1);
        dividerLayoutParams.startToStart = ConstraintSet.PARENT_ID;
        dividerLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
        dividerLayoutParams.leftMargin = contentPadding;
        dividerLayoutParams.rightMargin = contentPadding;
        dividerLayoutParams.bottomToBottom = guidelineFive.getId();
        addView(divider, dividerLayoutParams);
        // 分割线上的竖线
        View verticalLine = new View(context);
        verticalLine.setId(R.id.vertical_line);
        // This 1x3dp view has no background, so it is not drawn. Constrained between the top and
        // the divider, it marks a point in the upper area; the name is placed just above it and
        // the expiry just below.
        ConstraintLayout.LayoutParams verticalLineLayoutParams = new ConstraintLayout.LayoutParams(1, DensityUtils.dp2px(context, 3));
        verticalLineLayoutParams.topToTop = ConstraintSet.PARENT_ID;
        verticalLineLayoutParams.bottomToTop = divider.getId();
        verticalLineLayoutParams.topMargin = DensityUtils.dp2px(context, 6);
        addView(verticalLine, verticalLineLayoutParams);
        // 积分，优惠券的左右两边竖线
        View divisionLeft = new View(context);
        divisionLeft.setId(R.id.division_left);
        divisionLeft.setBackgroundColor(dividerColor);
        View divisionRight = new View(context);
        divisionRight.setId(R.id.division_right);
        divisionRight.setBackgroundColor(dividerColor);
        // The horizontal constraints of the two divisions point at each other, forming a chain
        // from parent start to parent end. The chain spreads the two 1px lines across the width,
        // which splits the lower area into three columns. Vertically both lines are centered
        // between the divider and the bottom.
        ConstraintLayout.LayoutParams divisionLayoutParams1 = new ConstraintLayout.LayoutParams(1, DensityUtils.dp2px(context, 30));
        divisionLayoutParams1.topToBottom = divider.getId();
        divisionLayoutParams1.bottomToBottom = ConstraintSet.PARENT_ID;
        divisionLayoutParams1.startToStart = ConstraintSet.PARENT_ID;
        divisionLayoutParams1.endToStart = divisionRight.getId();
        ConstraintLayout.LayoutParams divisionLayoutParams2 = new ConstraintLayout.LayoutParams(1, DensityUtils.dp2px(context, 30));
        divisionLayoutParams2.topToBottom = divider.getId();
        divisionLayoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
        divisionLayoutParams2.startToEnd = divisionLeft.getId();
        divisionLayoutParams2.endToEnd = ConstraintSet.PARENT_ID;
        addView(divisionLeft, divisionLayoutParams1);
        addView(divisionRight, divisionLayoutParams2);

        // 分割线下的view  用来文字定位
        View startPoint = new View(context);
        startPoint.setId(R.id.start_point);
        // A 1x1 anchor centered between the divider and the bottom. Each column's title sits on
        // its top and each value hangs from its bottom, so every pair stays centered as a block.
        ConstraintLayout.LayoutParams startPointLayoutParams = new ConstraintLayout.LayoutParams(1, 1);
        startPointLayoutParams.topToBottom = divider.getId();
        startPointLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        addView(startPoint, startPointLayoutParams);

        // 姓名
        TextView nicknameView = new TextView(context);
        nicknameView.setTextColor(Color.WHITE);
        nicknameView.setId(R.id.nicknameView);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nicknameView.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams nicknameParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        nicknameParams.startToStart = ConstraintSet.PARENT_ID;
        nicknameParams.bottomToTop = verticalLine.getId();
        // The name is left-aligned 26dp in and sits right above verticalLine.
        nicknameParams.leftMargin = DensityUtils.dp2px(context, 26);
        addView(nicknameView, nicknameParams);
        // 到期时间
        expireView = new TextView(context);
        expireView.setId(R.id.date_view);
        expireView.setTextColor(whiteAlphaColor);
        expireView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ConstraintLayout.LayoutParams expireViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The expiry shares the name's start edge and sits right below verticalLine.
        expireViewParams.startToStart = nicknameView.getId();
        expireViewParams.topToBottom = verticalLine.getId();
        addView(expireView, expireViewParams);
        // 会员等级
        typeView = new TextView(context);
        typeView.setId(R.id.type_view);
        // The badge text uses the gradient's start color on a nearly opaque white pill (alpha 235,
        // 45dp corners).
        typeView.setTextColor(backgroundStartColor);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        int textPadding = DensityUtils.dp2px(context, 6);
        typeView.setPadding(contentPadding, textPadding, contentPadding, textPadding);
        typeView.setGravity(Gravity.CENTER);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtils.dp2px(context, 45));
        gradientDrawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 235));
        typeView.setBackground(gradientDrawable);
        ConstraintLayout.LayoutParams typeViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Binding the top to the parent and the bottom to the divider centers the badge vertically
        // in the upper area, 20dp from the right.
        typeViewLayoutParams.topToTop = ConstraintSet.PARENT_ID;
        typeViewLayoutParams.bottomToTop = divider.getId();
        typeViewLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
        typeViewLayoutParams.rightMargin = typeTextMargin;
        addView(typeView, typeViewLayoutParams);

        // 积分
        TextView pointsTitleView = new TextView(context);
        pointsTitleView.setId(R.id.points_title_view);
        pointsTitleView.setTextColor(Color.WHITE);
        pointsTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ConstraintLayout.LayoutParams pointsTitleViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Left column: between the parent start and divisionLeft.
        pointsTitleViewParams.startToStart = ConstraintSet.PARENT_ID;
        pointsTitleViewParams.endToStart = divisionLeft.getId();
        pointsTitleViewParams.bottomToTop = startPoint.getId();
        addView(pointsTitleView, pointsTitleViewParams);

        pointsView = new TextView(context);
        pointsView.setId(R.id.points_view);
        pointsView.setTextColor(whiteAlphaColor);
        pointsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5F);
        ConstraintLayout.LayoutParams pointsViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The value is centered under its title by binding both of its edges to the title's edges.
        pointsViewParams.startToStart = pointsTitleView.getId();
        pointsViewParams.endToEnd = pointsTitleView.getId();
        pointsViewParams.topToBottom = startPoint.getId();
        addView(pointsView, pointsViewParams);
        // 邀请码
        TextView inviteCodeTitleView = new TextView(context);
        inviteCodeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        inviteCodeTitleView.setId(R.id.invite_code_title_view);
        inviteCodeTitleView.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams inviteCodeTitleViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Middle column: between the two division lines.
        inviteCodeTitleViewParams.startToEnd = divisionLeft.getId();
        inviteCodeTitleViewParams.endToStart = divisionRight.getId();
        inviteCodeTitleViewParams.bottomToTop = startPoint.getId();
        addView(inviteCodeTitleView, inviteCodeTitleViewParams);

        inviteCodeView = new TextView(context);
        inviteCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5F);
        inviteCodeView.setId(R.id.invite_code_view);
        inviteCodeView.setTextColor(whiteAlphaColor);
        ConstraintLayout.LayoutParams inviteCodeViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        inviteCodeViewParams.startToStart = inviteCodeTitleView.getId();
        inviteCodeViewParams.endToEnd = inviteCodeTitleView.getId();
        inviteCodeViewParams.topToBottom = startPoint.getId();
        addView(inviteCodeView, inviteCodeViewParams);

        inviteView = new View(context);
        // Width and height 0, with edges bound on all four sides, make this overlay stretch from
        // the invite title's top to the code's bottom, as wide as the code. It receives the taps
        // passed to setInviteClickListener.
        ConstraintLayout.LayoutParams inviteViewParams = new Constraints.LayoutParams(0, 0);
        inviteViewParams.topToTop = inviteCodeTitleView.getId();
        inviteViewParams.startToStart = inviteCodeView.getId();
        inviteViewParams.endToEnd = inviteCodeView.getId();
        inviteViewParams.bottomToBottom = inviteCodeView.getId();
        // Added after the texts, so it is drawn and hit-tested above them.
        addView(inviteView, inviteViewParams);

        // 优惠券
        TextView couponTitleView = new TextView(context);
        couponTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        couponTitleView.setId(R.id.coupon_title_view);
        couponTitleView.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams couponTitleViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Right column: between divisionRight and the parent end.
        couponTitleViewParams.startToEnd = divisionRight.getId();
        couponTitleViewParams.endToEnd = ConstraintSet.PARENT_ID;
        couponTitleViewParams.bottomToTop = startPoint.getId();
        addView(couponTitleView, couponTitleViewParams);

        couponCountView = new TextView(context);
        couponCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5F);
        couponCountView.setId(R.id.coupon_view);
        couponCountView.setTextColor(whiteAlphaColor);
        ConstraintLayout.LayoutParams couponCountViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        couponCountViewParams.startToStart = couponTitleView.getId();
        couponCountViewParams.endToEnd = couponTitleView.getId();
        couponCountViewParams.topToBottom = startPoint.getId();
        addView(couponCountView, couponCountViewParams);

        couponView = new View(context);
        // Overlay for coupon taps, spanning from the coupon title's top to the count's bottom, as
        // wide as the title.
        ConstraintLayout.LayoutParams couponViewParams = new Constraints.LayoutParams(
                0, 0);
        couponViewParams.topToTop = couponTitleView.getId();
        couponViewParams.startToStart = couponTitleView.getId();
        couponViewParams.endToEnd = couponTitleView.getId();
        couponViewParams.bottomToBottom = couponCountView.getId();
        addView(couponView, couponViewParams);

        // The titles and the invite code's initial text come from string resources.
        pointsTitleView.setText(2131887116);
        inviteCodeTitleView.setText(2131887113);
        couponTitleView.setText(2131887112);
        inviteCodeView.setText(2131886516);

        defaultExpireText = context.getString(2131886485);
        permanentText = context.getString(2131886486);
        // The name is read once here, and setData never changes it. With no user or an empty name,
        // a fixed placeholder is shown instead.
        final String nickname = DataCenter.getUser() == null ? null : DataCenter.getUser().userName;
        nicknameView.setText(TextUtils.isEmpty(nickname) ? "?????" : nickname);
        expireView.setText(defaultExpireText);
        // Placeholder state until setData runs: the first level name, zero points and coupons, and
        // the default expiry text.
        typeView.setText(levelNames[0]);
        pointsView.setText("0");
        couponCountView.setText("0");
    }

    public void setData(@NonNull MemberInfo memberInfo) {
        // memberType indexes levelNames directly, so it must lie between 0 and the array length
        // minus 1, or this throws.
        typeView.setText(levelNames[memberInfo.memberType]);
        pointsView.setText(String.valueOf(memberInfo.memberPoint));
        couponCountView.setText(String.valueOf(memberInfo.couponNumber));
        // The code is shown only when ValidateUtils.isUpperAlnum8 accepts it; otherwise the text
        // already shown stays.
        if (ValidateUtils.isUpperAlnum8(memberInfo.inviteCode)) {
            inviteCodeView.setText(memberInfo.inviteCode);
        }
        String expire;
        // Type 3 always shows permanentText and type 0 the default text. Other types format
        // expireDate into a string resource, falling back to the default when it is null or empty.
        // Example: type 2 with a non-empty date shows the formatted string.
        if (memberInfo.memberType == 3) {
            expire = permanentText;
        } else if (memberInfo.memberType == 0) {
            expire = defaultExpireText;
        } else {
            expire = TextUtils.isEmpty(memberInfo.expireDate) ?
                    defaultExpireText : getContext().getString(2131886506, memberInfo.expireDate);
        }
        expireView.setText(expire);
    }

    public void setInviteClickListener(@NonNull OnClickListener clickListener) {
        // The listener goes on the transparent overlay, so a tap anywhere over the invite title
        // and code area triggers it.
        inviteView.setOnClickListener(clickListener);
    }

    public void setCouponClickListener(@NonNull OnClickListener clickListener) {
        // The listener goes on the coupon overlay, covering the coupon title and count.
        couponView.setOnClickListener(clickListener);
    }
}
