/*
 * Checks whether the device maker string contains a given lowercase vendor key, case-insensitively
 * on the device side.
 */
package com.cn.zenlenix.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RomUtils {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROM {
        String FLYME = "meizu";
        String EMUI = "huawei";
        String MIUI = "xiaomi";
        String VIVO = "vivo";
        String OPPO = "oppo";
    }

    /**
     * Example: a maker of "HUAWEI" lowercases to "huawei" and matches EMUI; an empty or null maker
     * always gives false.
     */
    public static boolean isManufacturer(final @RomUtils.ROM String romName) {
        final String manufacture = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacture) && manufacture.toLowerCase().contains(romName);
    }
}
