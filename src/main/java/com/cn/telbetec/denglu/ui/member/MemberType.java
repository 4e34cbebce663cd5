package com.cn.telbetec.denglu.ui.member;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retention marker holding the member type codes 0 to 4; MemberActivity compares against
 * PERMANENT.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MemberType {
    /**
     * Free member
     */
    int FREE = 0;
    /**
     * Month member
     */
    int MONTH = 1;
    /**
     * Year member
     */
    int YEAR = 2;
    /**
     * Permanent member
     */
    int PERMANENT = 3;
    /**
     * Org member
     */
    int ORG = 4;
}
