package com.cn.zenlenix.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Top bar theme style
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TopBarStyle {
    /**
     * use primary color as top bar background, with white title and icons
     */
    int COLOR = 0;

    /**
     * use white as top bar background
     */
    int LIGHT = 1;
}
