/*
 * Builds a settings-style row with a tinted icon, a title, a single-line summary and an optional
 * bottom divider, configured first from XML attributes and then through setters. An action icon at
 * the end is created lazily the first time a non-zero icon resource is set, and the title is then
 * re-pinned to end before it. Summaries can be masked with a password transformation and toggled
 * by the eye icon. With copying enabled, a long press shows a one-item popup near the last touch
 * point that copies the stored summary. Besides the superclass state, only the copy flag is
 * written to saved instance state.
 */
package com.cn.telbetec.denglu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.cn.telbetec.denglu.R;

import app.util.ClipboardUtils;
import app.util.DensityUtils;

import java.lang.reflect.Field;

public class DetailItemView extends ConstraintLayout {
	private final AppCompatImageView iconView;
	private final TextView titleView;
	private final TextView summaryView;
	/**
	 * Null until setActionIcon receives a non-zero resource; the click and visibility setters do
	 * nothing while it is null.
	 */
	@Nullable
	private AppCompatImageView actionIconView;
	@ColorInt
	private final int tintColor;
	/**
	 * Whether the eye toggle currently shows the summary unmasked; only onActionIconClick changes
	 * it.
	 */
	private boolean contentExpanded;
	/**
	 * Placeholder for empty summaries; showCopyPopup compares against it so the placeholder is
	 * never offered for copying.
	 */
	private String defaultSummary;
	private boolean enableCopy = false;

	public DetailItemView(Context context) {
		this(context, null);
	}

	public DetailItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		defaultSummary = context.getString(R.string.text_empty);
		tintColor = ContextCompat.getColor(context, R.color.colorPrimary);
		setBackground(new ColorDrawable(Color.WHITE));
		iconView = new AppCompatImageView(context);
		iconView.setId(R.id.iv_item_icon);
		ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(tintColor));

		titleView = new AppCompatTextView(context);
		titleView.setId(R.id.tv_item_title);
		titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(15);

		summaryView = new AppCompatTextView(context);
		summaryView.setId(R.id.tv_item_summary);
		summaryView.setTextColor(Color.parseColor("#999999"));
		summaryView.setTextSize(14);
		summaryView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		summaryView.setSingleLine(true);
		// Long summaries are cut in the middle so both ends stay visible.
		summaryView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		View viewDivider = new View(context);
		viewDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDivider));
		viewDivider.setId(R.id.view_item_divider);

		int horizontal = DensityUtils.dp2px(context, 16);
		int item_iv_leftMargin = DensityUtils.dp2px(context, 20);
		int textMargin = DensityUtils.dp2px(context, 17);
		// The icon is centred vertically at the start with a 16dp margin; a constraint value of 0
		// is the parent id.
		final LayoutParams iconViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconViewLayoutParams.setMarginStart(horizontal);
		iconViewLayoutParams.topToTop = 0;
		iconViewLayoutParams.bottomToBottom = 0;
		iconViewLayoutParams.startToStart = 0;
		addView(iconView, iconViewLayoutParams);
		// The title fills from 20dp after the icon to 16dp before the parent end, 17dp from the
		// top; initActionIcon later moves its end to the action icon.
		final LayoutParams titleViewLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleViewLayoutParams.setMarginStart(item_iv_leftMargin);
		titleViewLayoutParams.setMarginEnd(horizontal);
		titleViewLayoutParams.topToTop = 0;
		titleViewLayoutParams.startToEnd = iconView.getId();
		titleViewLayoutParams.topMargin = textMargin;
		titleViewLayoutParams.endToEnd = 0;
		addView(titleView, titleViewLayoutParams);
		// The summary shares the title's horizontal edges and is pinned to the bottom with 17dp,
		// so the row height is title plus summary plus margins.
		final LayoutParams summaryViewLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		summaryViewLayoutParams.startToStart = titleView.getId();
		summaryViewLayoutParams.topToBottom = titleView.getId();
		summaryViewLayoutParams.endToEnd = titleView.getId();
		summaryViewLayoutParams.bottomToBottom = 0;
		summaryViewLayoutParams.topMargin = DensityUtils.dp2px(context, 1.5f);
		summaryViewLayoutParams.bottomMargin = textMargin;
		addView(summaryView, summaryViewLayoutParams);
		// A 1-pixel divider runs along the bottom from the summary's start to the parent end.
		LayoutParams dividerViewLayoutParams = new LayoutParams(0, 1);
		dividerViewLayoutParams.endToEnd = 0;
		dividerViewLayoutParams.bottomToBottom = 0;
		dividerViewLayoutParams.startToStart = summaryView.getId();
		addView(viewDivider, dividerViewLayoutParams);
		// Attributes are read by their index within the DetailItemView styleable, so these indices
		// must follow its declared order. Defaults are no icon, no action, divider shown and copy
		// off.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailItemView);
		int iconRes = typedArray.getResourceId(2, 0);
		String title = typedArray.getString(4);
		String summary = typedArray.getString(3);
		int actionIcon = typedArray.getResourceId(0, 0);
		boolean showAction = typedArray.getBoolean(5, false);
		boolean showDivider = typedArray.getBoolean(6, true);
		enableCopy = typedArray.getBoolean(1, false);
		typedArray.recycle();
		setIcon(iconRes);
		if (showDivider) {
			viewDivider.setVisibility(View.VISIBLE);
		} else {
			viewDivider.setVisibility(View.GONE);
		}
		if (title != null) titleView.setText(title);
		if (summary != null) summaryView.setText(summary);
		// A 0 resource is ignored; when showAction is set, the eye icon below replaces any icon
		// from the attribute, and the summary starts masked.
		setActionIcon(actionIcon);
		if (showAction) {
			setActionIcon(R.drawable.ic_eye_black_24dp);
			summaryView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			setActionIconClickListener(this::onActionIconClick);
		}
		setEnableCopy(enableCopy);
	}

	/**
	 * Creates the 40dp action icon centred vertically at the right edge with the borderless
	 * ripple, then re-pins the title's end 16dp before it so the two do not overlap.
	 */
	private void initActionIcon(Context context) {
		final int size = DensityUtils.dp2px(context, 40);
		final ConstraintLayout.LayoutParams actionIconViewLayoutParams = new ConstraintLayout.LayoutParams(size, size);
		actionIconViewLayoutParams.rightToRight = 0;
		actionIconViewLayoutParams.topToTop = 0;
		actionIconViewLayoutParams.bottomToBottom = 0;
		actionIconViewLayoutParams.setMarginEnd(DensityUtils.dp2px(context, 16));
		actionIconView = new AppCompatImageView(context);
		actionIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageViewCompat.setImageTintList(actionIconView, ColorStateList.valueOf(tintColor));
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
		actionIconView.setBackgroundResource(outValue.resourceId);
		actionIconView.setId(R.id.iv_action);
		addView(actionIconView, actionIconViewLayoutParams);
		final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
		layoutParams.endToStart = actionIconView.getId();
		layoutParams.setMarginEnd(DensityUtils.dp2px(context, 16));
		titleView.setLayoutParams(layoutParams);
	}

	/**
	 * The first tap reveals the summary and shows the crossed-eye icon; the next tap masks it
	 * again.
	 */
	private void onActionIconClick(View v) {
		if (!contentExpanded) {
			contentExpanded = true;
			setActionIcon(R.drawable.ic_eye_off_black_24dp);
			setContentVisible(true);
		} else {
			setActionIcon(R.drawable.ic_eye_black_24dp);
			setContentVisible(false);
			contentExpanded = false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			enableCopy = bundle.getBoolean("enableCopy", false);
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Nullable
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("enableCopy", enableCopy);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used to place the copy popup.
	 */
	private final Point touchPoint = new Point();
	@SuppressLint("ClickableViewAccessibility")
	public void setEnableCopy(boolean enable) {
		enableCopy = enable;
		if (enable) {
			setOnTouchListener(this::recordTouchPoint);
			setOnLongClickListener(this::onLongClickCopy);
		} else {
			setOnLongClickListener(null);
		}
	}

	/**
	 * Returns false so the event is not consumed and normal click and long-click handling still
	 * runs.
	 */
	private boolean recordTouchPoint(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.set((int) event.getRawX(), (int) event.getRawY());
		}
		return false;
	}

	/**
	 * Returns true to consume the long press after opening the copy popup.
	 */
	private boolean onLongClickCopy(View v) {
		showCopyPopup(v, touchPoint);
		return true;
	}

	@SuppressLint("RestrictedApi")
	private void showCopyPopup(View v, Point touchPoint) {
		final String summary = this.summaryView.getText().toString();
		if (summary.isEmpty() || summary.equals(defaultSummary)) return;
		final PopupMenu popupMenu = new PopupMenu(getContext(), v);
		final Menu menu = popupMenu.getMenu();
		menu.add(getContext().getString(R.string.txt_copy_content));
		popupMenu.setOnMenuItemClickListener(this::copySummary);
		try {
			// Reads PopupMenu's private mPopup helper by reflection to show the menu at an offset
			// from the anchor; if the field is missing or inaccessible, the exception is printed
			// and only the default show runs.
			final Field menuPopupField = PopupMenu.class.getDeclaredField("mPopup");
			menuPopupField.setAccessible(true);
			final Object menuPopupHelper = menuPopupField.get(popupMenu);
			if (menuPopupHelper instanceof MenuPopupHelper) {
				final MenuPopupHelper helper = (MenuPopupHelper) menuPopupHelper;
				final int[] loc = new int[2];
				v.getLocationInWindow(loc);
				// Horizontal offset of the touch from the view's left edge in the window.
				final int leftMargin = touchPoint.x - loc[0];
				final int menuNum = popupMenu.getMenu().size();
				// Estimated menu height at 48dp per item, so 48dp for the single item.
				int maxY = DensityUtils.dp2px(getContext(), menuNum * 48);
				final DisplayMetrics dm = new DisplayMetrics();
				//noinspection ConstantConditions
				((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(dm);
				final int y;
				// Example at density 3: view top 300px, height 100px, touch y 350px, screen
				// 2000px, maxY 144px. The space below is 1650, so y = 350 - 400 = -50, and adding
				// 60dp (180px) gives 130.
				if (dm.heightPixels - touchPoint.y >= maxY) {
					// 即将显示在手指下方
					y = touchPoint.y - (loc[1] + v.getHeight());
				} else {
					// 即将显示在手指上方
					y = touchPoint.y - loc[1];
				}
				helper.show(leftMargin, y + DensityUtils.dp2px(getContext(), 60));
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the popup still shows when reflection fails.
			popupMenu.show();
		}
	}

	/**
	 * Copies the summary's stored text, passes the title as the helper's second argument, and
	 * returns true to consume the click.
	 */
	private boolean copySummary(MenuItem item) {
		ClipboardUtils.copy(summaryView.getText(), titleView.getText().toString());
		return true;
	}

	/**
	 * A 0 resource is ignored and the current image is kept.
	 */
	public void setIcon(@DrawableRes int res) {
		if (res != 0) iconView.setImageResource(res);
	}

	public void setIcon(@NonNull Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setTitle(@NonNull String title) {
		titleView.setText(title);
	}

	public void setSummaryTextColor(@ColorInt int color) {
		summaryView.setTextColor(color);
	}

	/**
	 * Null or empty input shows the placeholder, which also suppresses the copy popup.
	 */
	public void setSummary(@Nullable String summary) {
		if (TextUtils.isEmpty(summary)) {
			summaryView.setText(defaultSummary);
		} else {
			summaryView.setText(summary);
		}
	}

	/**
	 * Non-empty text switches the summary to multi-line without ellipsis. This persists for later
	 * summary setters until setMarqueeSummary sets single-line again.
	 */
	public void setRemarkSummary(@Nullable String summary) {
		if (TextUtils.isEmpty(summary)) {
			summaryView.setText(defaultSummary);
		} else {
			// let the remark text span multiple lines without ellipsizing
			summaryView.setSingleLine(false);
			summaryView.setEllipsize(null);
			summaryView.setText(summary);
		}
	}

	/**
	 * Does nothing for 0; otherwise creates the action icon on first use.
	 */
	public void setActionIcon(@DrawableRes int res) {
		if (res == 0) return;
		if (actionIconView == null) initActionIcon(getContext());
		actionIconView.setImageResource(res);
	}

	/**
	 * Has no effect until an action icon exists, so setActionIcon must be called first.
	 */
	public void setActionIconClickListener(@NonNull OnClickListener listener) {
		if (actionIconView != null) actionIconView.setOnClickListener(listener);
	}

	public void setActionIconVisible(boolean isVisible) {
		if (actionIconView != null) actionIconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Non-empty text is shown masked, with the book icon as the action and its click going to
	 * listener. Empty text shows the placeholder and leaves the action icon as it was.
	 */
	public void setLargeSummary(@Nullable String text, @NonNull OnClickListener listener) {
		if (TextUtils.isEmpty(text)) {
			summaryView.setText(defaultSummary);
		} else {
			summaryView.setText(text);
			summaryView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			setActionIcon(R.drawable.ic_library_books_black_24dp);
			setActionIconClickListener(listener);
		}
	}

	/**
	 * The view must be selected for the marquee to scroll, and a repeat limit of -1 scrolls
	 * indefinitely.
	 */
	public void setMarqueeSummary(@NonNull String text) {
		if (TextUtils.isEmpty(text)) {
			summaryView.setText(defaultSummary);
		} else {
			summaryView.setText(text);
			summaryView.setSelected(true);
			summaryView.setSingleLine(true);
			summaryView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			summaryView.setMarqueeRepeatLimit(-1);
		}
	}

	/**
	 * Switches the summary between plain display and password masking without changing its stored
	 * text.
	 */
	public void setContentVisible(boolean isVisible) {
		if (isVisible) {
			summaryView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			summaryView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
