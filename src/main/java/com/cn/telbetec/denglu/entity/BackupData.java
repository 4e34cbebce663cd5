/*
 * Backup payload with six Gson-exposed lists of stored records, two link lists kept out of exposed
 * output, and per-kind counters. clearEmptyLists nulls empty lists before output, and isEmpty asks
 * whether any exposed list has content.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

import app.util.CollectionUtils;

import java.util.List;

public class BackupData {
    @Expose
    public List<LoginAccount> loginList;
    @Expose
    public List<OtpAuthEntity> otpAuthList;
    @Expose
    public List<WalletAccount> walletList;
    @Expose
    public List<CustomAccount> customList;
    @Expose
    public List<CustomField> customFieldList;
    @Expose
    public List<WebDavAccount> webDavList;
    public List<LoginLinkApp> linkAppList;
    public List<LoginLinkInfo> linkInfoList;
    public int loginDataNumber;
    public int otpDataNumber;
    public int walletDataNumber;
    public int customRecordDataNumber;
    public int customFieldDataNumber;
    public int webDavDataNumber;

    /**
     * Sums the login, OTP, wallet, custom-record and WebDAV counters; e.g. 3 logins and 2 OTP
     * entries give 5.
     */
    public int getDataNumber() {
        return loginDataNumber + otpDataNumber + walletDataNumber + customRecordDataNumber + webDavDataNumber;
    }

    @SuppressWarnings("all")
    public void clearEmptyLists() {
        if (CollectionUtils.isEmpty(loginList)) {
            loginList = null;
        }
        if (CollectionUtils.isEmpty(otpAuthList)) {
            otpAuthList = null;
        }
        if (CollectionUtils.isEmpty(walletList)) {
            walletList = null;
        }
        if (CollectionUtils.isEmpty(customList)) {
            customList = null;
        }
        if (CollectionUtils.isEmpty(customFieldList)) {
            customFieldList = null;
        }
        if (CollectionUtils.isEmpty(webDavList)) {
            webDavList = null;
        }
        linkAppList = null;
        linkInfoList = null;
    }

    public boolean isEmpty() {
        // Checks only the six exposed lists, not the link lists or the counters.
        return CollectionUtils.isAllEmpty(loginList, otpAuthList, walletList, customList, customFieldList, webDavList);
    }
}
