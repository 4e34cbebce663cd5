/*
 * Describes an account shared between users, with its content, type and a validity window, and
 * checks whether the share has run out. Equality and hashing use the same seven exposed fields and
 * leave out the local accountName.
 */
package com.cn.telbetec.denglu.entity;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class ShareAccount {
    @Expose
    public String shareId;
    @Expose
    @Nullable
    public String shareUserName;
    @Expose
    @Nullable
    public String ownUserName;//自己分享账号的用户名
    @Expose
    public String accountContent;
    @Expose
    public int accountType;
    @Expose
    public long shareStartTime;
    @Expose
    public long shareEndTime;  // -1表示永久有效

    private String accountName; // 账号名称

    /**
     * Returns the literal text "NULL", not null, so callers get a non-null string.
     */
    public String getAccountName() {
        return accountName == null ? "NULL" : accountName; // 防止null的情况
    }

    /**
     * Compares against the current clock in milliseconds. With shareEndTime 1000, a clock of 1001
     * gives true and a clock of exactly 1000 gives false.
     */
    public boolean isExpired() {
        if (shareEndTime == -1) {
            return false;
        }
        return System.currentTimeMillis() > shareEndTime;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShareAccount account = (ShareAccount) o;
        if (accountType != account.accountType) return false;
        if (shareStartTime != account.shareStartTime) return false;
        if (shareEndTime != account.shareEndTime) return false;
        if (!shareId.equals(account.shareId)) return false;
        // The two user names are @Nullable, so Objects.equals is used for them, while shareId and
        // accountContent use plain equals.
        if (!Objects.equals(shareUserName, account.shareUserName))
            return false;
        if (!Objects.equals(ownUserName, account.ownUserName))
            return false;
        return accountContent.equals(account.accountContent);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with a null user name counting as 0, so
        // equal accounts hash equally.
        int result = shareId.hashCode();
        result = 31 * result + (shareUserName != null ? shareUserName.hashCode() : 0);
        result = 31 * result + (ownUserName != null ? ownUserName.hashCode() : 0);
        result = 31 * result + accountContent.hashCode();
        result = 31 * result + accountType;
        result = 31 * result + (int) (shareStartTime ^ (shareStartTime >>> 32));
        result = 31 * result + (int) (shareEndTime ^ (shareEndTime >>> 32));
        return result;
    }
}
