/*
 * Two source-only int constants: YES as 0 and NO as 1.
 */
package com.cn.zenlenix.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DialogFragmentWhichView {
    int YES = 0;
    int NO = 1;
}
