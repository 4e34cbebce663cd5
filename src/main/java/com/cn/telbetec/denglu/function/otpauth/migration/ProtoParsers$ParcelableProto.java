/*
 * Marker subtype of Parcelable that declares no members of its own.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

import android.os.Parcelable;

public interface ProtoParsers$ParcelableProto extends Parcelable {
    }
