/*
 * Pairs a function name with the drawable resource id of its icon.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.DrawableRes;

public class MemberFunction {
    public String functionName;
    @DrawableRes
    public int iconRes;
}
