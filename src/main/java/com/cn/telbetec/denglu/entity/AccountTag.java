/*
 * Int codes stored in BaseCredential.accountTag; 0 means neither shared nor encrypted.
 */
package com.cn.telbetec.denglu.entity;

public @interface AccountTag {
    int DEFAULT = 0;
    /** 共享的密码不可见 */
    int SHARED_PASS_UNVISIBLE = 1;
    /** 共享的密码可见 */
    int SHARED_PASS_VISIBLE = 2;
    /** 私密信息加密存储 */
    int THING_ENCRYPTED = 3;
}
