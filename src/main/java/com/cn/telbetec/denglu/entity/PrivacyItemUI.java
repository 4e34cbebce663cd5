/*
 * Holds the color, text and icon resource shown for one entry, plus a hasAdd flag.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * 用于表示私密主页里面的每一项
 *
 */
public class PrivacyItemUI {

    @ColorInt
    public int accentColor;
    public String title;
    public String summary;
    @DrawableRes
    public int icon;
    public boolean hasAdd;


    public PrivacyItemUI() {
    }

    /**
     * Leaves hasAdd at its default false; use the five-argument constructor to set it.
     */
    public PrivacyItemUI(int accentColor, String title, String summary, int icon) {
        this.accentColor = accentColor;
        this.title = title;
        this.summary = summary;
        this.icon = icon;
    }

    public PrivacyItemUI(int accentColor, String title, String summary, int icon,  boolean hasAdd) {
        this.accentColor = accentColor;
        this.title = title;
        this.summary = summary;
        this.icon = icon;
        this.hasAdd = hasAdd;
    }
}
