/*
 * Integer codes naming a WebDAV provider choice, with NOT_SET as -1; SOURCE retention drops the
 * annotation at compile time and leaves only the constant values.
 */
package com.cn.telbetec.denglu.ui.backup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WebDavProvider {
    int JG_CLOUD = 0;
    int CT_FILE = 1;
    int DROPBOX = 2;
    int GOOGLE = 3;
    int YANDEX = 4;
    int TERA_CLOUD = 5;
    int BOX = 6;
    int CUSTOM = 7;
    int PAI_DISK = 8;

    // not set
    int NOT_SET = -1;
}
