/*
 * Source-only int constants 0 to 3 for the device brand codes listed.
 */
package com.cn.telbetec.denglu.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceBrand {
    int ANDROID = 0;
    int APPLE = 1;
    int MI = 2;
    int HUAWEI = 3;
}
