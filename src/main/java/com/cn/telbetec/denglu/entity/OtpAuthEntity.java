/*
 * Holds one one-time-password account as a syncable entity whose exposed fields go through Gson,
 * while pin has no @Expose.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

public class OtpAuthEntity extends SyncableEntity {
    @Expose
    public String provider;
    @Expose
    public String userName;
    @Expose
    public String secret;
    @Expose
    public int counter;
    @Expose
    public int type;
    public String pin;

    @NonNull
    @Override
    public String toString() {
        // Lists only this class's own fields, not the inherited SyncableEntity ones, since
        // super.toString is not called.
        return "OtpAuthEntity{" +
                "provider='" + provider + '\'' +
                ", userName='" + userName + '\'' +
                ", secret='" + secret + '\'' +
                ", counter=" + counter +
                ", type=" + type +
                ", pin='" + pin + '\'' +
                '}';
    }
}
