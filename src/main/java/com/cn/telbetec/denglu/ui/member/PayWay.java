/*
 * Source-only int constants for the two payment channels held in PayViewModel.payWay.
 */
package com.cn.telbetec.denglu.ui.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayWay {
    int WXPAY = 0;
    int ALIPAY = 1;
}
