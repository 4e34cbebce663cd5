/*
 * Configures an AppCompat Toolbar from options collected by a nested builder: colours, menu,
 * navigation icon and listeners, and a flat or transparent look. Builder setters fill fields,
 * build copies them into a ToolbarHelper, and bindToolbar applies them all to one Toolbar and
 * keeps it. Integer.MIN_VALUE marks a colour or resource left unset. Icon tints come from
 * buildIconColors, which needs the bound toolbar, so binding must come before the menu and icon
 * methods.
 */
package com.cn.zenlenix.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;

import com.cn.zenlenix.R;
import com.cn.zenlenix.utils.SystemUiUtils;

import ui.EditTextUtil;

public class ToolbarHelper {
    @MenuRes
    private int menuRes;
    private Toolbar.OnMenuItemClickListener menuItemListener;
    @DrawableRes
    private int navigationIconRes;
    private View.OnClickListener navigationClickListener;

    @ColorInt
    private int iconColor;
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int titleColor;
    /**
     * Only 1 and 0 change behaviour. Style 1 with isDarkMode selects the white-background look,
     * and style 0 allows a custom background colour. Other values just get a white title and white
     * icons.
     */
    private int style;
    private boolean statusBarApplied;
    /**
     * When true, the helper's setNavigationClickListener ignores new listeners.
     */
    private boolean navigationListenerLocked;
    private boolean flatten;
    private boolean transparent;
    private boolean darkMode;
    private final boolean showBack;

    /**
     * Null until bindToolbar; buildIconColors throws while it is null.
     */
    private Toolbar toolbar;

    private ToolbarHelper(Builder builder) {
        this.menuRes = builder.menuRes;
        this.menuItemListener = builder.menuItemListener;
        this.navigationIconRes = builder.navigationIconRes;
        this.showBack = builder.showBack;
        this.navigationClickListener = builder.navigationClickListener;
        this.iconColor = builder.iconColor;
        this.backgroundColor = builder.backgroundColor;
        this.titleColor = builder.titleColor;
        this.style = builder.style;
        this.statusBarApplied = builder.statusBarApplied;
        this.navigationListenerLocked = builder.navigationListenerLocked;
        this.flatten = builder.flatten;
        this.transparent = builder.transparent;
        this.darkMode = builder.darkMode;
    }

    /**
     * Fields start at Integer.MIN_VALUE, meaning unset, with style at 1 and showBack true, so a
     * bare build() yields a back arrow with default tints.
     */
    public static class Builder {
        private Toolbar.OnMenuItemClickListener menuItemListener;
        @MenuRes
        private int menuRes = Integer.MIN_VALUE;
        @DrawableRes
        private int navigationIconRes = Integer.MIN_VALUE;
        @ColorInt
        private int iconColor = Integer.MIN_VALUE;
        @ColorInt
        private int backgroundColor = Integer.MIN_VALUE;
        @ColorInt
        private int titleColor = Integer.MIN_VALUE;
        private int style = 1;
        private boolean statusBarApplied;
        private View.OnClickListener navigationClickListener;
        private boolean navigationListenerLocked;
        private boolean flatten;
        private boolean transparent;
        private boolean darkMode;
        private boolean showBack = true;

        public Builder setTitleColor(@ColorInt int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public ToolbarHelper build() {
            return new ToolbarHelper(this);
        }

        public Builder enableDarkMode(){
            darkMode = true;
            return this;
        }
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setIconColor(@ColorInt int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setTransparent(boolean transparent){
            this.transparent = transparent;
            return this;
        }
        /**
         * Sets both the menu and its listener; setMenuItemListener alone leaves no menu to
         * inflate.
         */
        public Builder setMenu(@MenuRes int menuRes, @NonNull Toolbar.OnMenuItemClickListener l) {
            this.menuRes = menuRes;
            this.menuItemListener = l;
            return this;
        }
        public Builder setMenuItemListener(@NonNull Toolbar.OnMenuItemClickListener l) {
            this.menuItemListener = l;
            return this;
        }

        /** False: the toolbar has no navigation icon. */
        public Builder setShowBack(boolean show) {
            this.showBack = show;
            return this;
        }

        public Builder setNavigationIcon(@DrawableRes int navigationIconRes) {
            this.navigationIconRes = navigationIconRes;
            return this;
        }

        public Builder setNavigationClickListener(View.OnClickListener navigationClickListener) {
            this.navigationClickListener = navigationClickListener;
            return this;
        }

        /**
         * Only guards the helper's own setter; a listener given to this builder is still attached
         * on bind.
         */
        public Builder setNavigationListenerLocked(boolean locked) {
            this.navigationListenerLocked = locked;
            return this;
        }

        public Builder setFlatten(boolean flatten) {
            this.flatten = flatten;
            return this;
        }

        public Builder setStatusBarApplied(boolean statusBarApplied) {
            this.statusBarApplied = statusBarApplied;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }
    }

    /**
     * Adds a titled item in group 0 with order 0, tinted like the inflated items. It does nothing
     * before bindToolbar, which also keeps buildIconColors from throwing.
     */
    public void addMenuItem(int menuId, String title) {
        if (toolbar != null) {
            MenuItem add = toolbar.getMenu().add(0,menuId,0,title);
            MenuItemCompat.setIconTintList(add, buildIconColors());
        }
    }

    public void bindToolbar(@NonNull Toolbar toolbar) {

        this.toolbar = toolbar;
        if (!statusBarApplied) {
            SystemUiUtils.bindInsetPadding(toolbar.getContext(), this.toolbar);
        }
        if (flatten) {
            ViewCompat.setElevation(this.toolbar, 0.0F);
        }

        // Colour steps run in order and the later ones win: this style branch, then transparent,
        // then titleColor. For example, style 0 with a backgroundColor and transparent true still
        // ends with a transparent background, and any titleColor replaces the title colour chosen
        // here.
        if (style == 1 && isDarkMode()) {
            Drawable overflowIcon = this.toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                this.toolbar.setOverflowIcon(EditTextUtil.tint(overflowIcon, buildIconColors()));
            }

            this.toolbar.setBackgroundColor(Color.WHITE);
            this.toolbar.setTitleTextColor(ContextCompat.getColor(this.toolbar.getContext(), R.color.base_colorTopBarTitleText));
        } else {

            this.toolbar.setTitleTextColor(Color.WHITE);
            // A custom background applies only with style 0; any other style outside the branch
            // above keeps the toolbar's own background.
            if (style == 0 && backgroundColor != Integer.MIN_VALUE) {
                this.toolbar.setBackgroundColor(backgroundColor);
            }
        }

        if (transparent) {
            if (!EditTextUtil.isLightStyle()) {
                Drawable overflowIcon = this.toolbar.getOverflowIcon();
                if (overflowIcon != null) {
                    this.toolbar.setOverflowIcon(EditTextUtil.tint(overflowIcon, buildIconColors()));
                }

                this.toolbar.setTitleTextColor(ContextCompat.getColor(this.toolbar.getContext(), R.color.base_colorTopBarTitleText));
            }

            this.toolbar.setElevation(0f);

            this.toolbar.setBackgroundColor(Color.TRANSPARENT);
        }

        if (titleColor != Integer.MIN_VALUE) {
            this.toolbar.setTitleTextColor(titleColor);
        }

        // Every inflated item gets the shared tint, and inflating adds to any items already in the
        // menu.
        if (menuRes != Integer.MIN_VALUE) {
            this.toolbar.inflateMenu(menuRes);
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                MenuItemCompat.setIconTintList(item, buildIconColors());
            }
        }

        // Fills the default back arrow into the field when unset. The drawable is loaded either
        // way but set only when showBack is true; otherwise the toolbar's existing icon is left
        // alone.
        if (navigationIconRes == Integer.MIN_VALUE) {
            navigationIconRes = R.drawable.base_ic_arrow_back;
        }
        Drawable navigationIcon = ContextCompat.getDrawable(this.toolbar.getContext(), navigationIconRes);
        if (navigationIcon != null && showBack) {
            Drawable wrap = EditTextUtil.tint(navigationIcon, buildIconColors());
            this.toolbar.setNavigationIcon(wrap);
        }

        // Listeners are attached last and only when non-null, so a missing one leaves whatever the
        // toolbar already had.
        if (menuItemListener != null) {
            this.toolbar.setOnMenuItemClickListener(menuItemListener);
        }
        if (navigationClickListener != null) {
            this.toolbar.setNavigationOnClickListener(navigationClickListener);
        }
    }

    /**
     * Returns one flat colour when iconColor is set. Otherwise it builds three states: enabled and
     * not pressed, enabled and pressed, and disabled, where the last reuses the first colour with
     * alpha 140 of 255, so white becomes 0x8CFFFFFF. The accent-on-press palette is chosen for
     * style 1 with isDarkMode or for any transparent toolbar; every other case is white in all
     * states except the faded disabled one.
     */
    private ColorStateList buildIconColors() {
        if (toolbar == null) {
            throw new IllegalStateException("mToolbar is null, you should bind toolbar first!");
        }

        if (iconColor == Integer.MIN_VALUE) {
            // A minus sign requires the state to be absent, so the three rows cover every
            // combination without overlapping.
            int[][] states = new int[][]{new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
            int[] colors = new int[3];
            if (style == 1 && isDarkMode() || transparent) {
                colors[0] = ContextCompat.getColor(toolbar.getContext(), R.color.base_colorTopBarIcon);
                colors[1] = ContextCompat.getColor(toolbar.getContext(), R.color.base_colorAccent);
                colors[2] = ColorUtils.setAlphaComponent(colors[0], 140);
            } else {
                colors[0] = Color.WHITE;
                colors[1] = Color.WHITE;
                colors[2] = ColorUtils.setAlphaComponent(Color.WHITE, 140);
            }

            return new ColorStateList(states, colors);
        } else {
            return ColorStateList.valueOf(iconColor);
        }
    }

    /**
     * Returns null before bindToolbar or when no item has that id.
     */
    public MenuItem findMenuItem(@IdRes int menuId) {
        if (toolbar != null) {
            return toolbar.getMenu().findItem(menuId);
        } else {
            return null;
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Keeps only the first listener, and only when unlocked. The stored listener reaches the
     * toolbar in bindToolbar, so a call after binding changes nothing on screen.
     */
    public void setNavigationClickListener(View.OnClickListener navigationClickListener) {
        if (this.navigationClickListener == null && !navigationListenerLocked) {
            this.navigationClickListener = navigationClickListener;
        }
    }

    /**
     * Expects a bound toolbar and applies to every item currently in the menu.
     */
    public void setMenuEnabled(boolean enable) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(enable);
        }
    }

    /**
     * Replaces the icon and listener directly on the bound toolbar, ignoring showBack and the
     * lock. It does nothing before binding or if the drawable cannot be loaded.
     */
    public void setNavigationIcon(@DrawableRes int iconRes, @NonNull View.OnClickListener l) {
        if (toolbar != null) {
            Drawable navigationIcon = ContextCompat.getDrawable(this.toolbar.getContext(), iconRes);
            if (navigationIcon != null) {
                Drawable wrap = EditTextUtil.tint(navigationIcon, buildIconColors());
                toolbar.setNavigationIcon(wrap);
                toolbar.setNavigationOnClickListener(l);
            }
        }
    }

    /**
     * Null or empty titles are ignored, so this cannot clear a title.
     */
    public void setTitle(CharSequence title){
        if(toolbar != null && !TextUtils.isEmpty(title)){
            toolbar.setTitle(title);
        }
    }
    /**
     * True when either EditTextUtil.isLightStyle() returns true or enableDarkMode was used.
     * Together with style 1, it selects the white background and accent-tinted icons.
     */
    public boolean isDarkMode(){return EditTextUtil.isLightStyle() || darkMode;}
}
