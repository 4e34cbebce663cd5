package com.umeng.message.entity;

/** Stand-in for a Umeng push message: the app reads its custom payload. */
public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
