/*
 * setCurrentUser must run before encodeAccounts or parseBackup, because both take the key from the
 * static currentUser. Encoding turns the list into Gson JSON and encrypts it with CryptoUtils, and
 * parsing reverses those two steps.
 */
package com.cn.telbetec.denglu.util;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.backup.CryptoUtils;

/**
 * The older local backup file: the accounts as JSON, encrypted with the current user's master key
 * (a ".denglu1backup" file, which only that user can restore).
 */
public final class BackupUtils {
    private static UserEntity currentUser;

    private BackupUtils() {
    }

    public static void setCurrentUser(UserEntity user) {
        currentUser = user;
    }

    public static String encodeAccounts(List<AccountEntity> accounts) {
        return CryptoUtils.encrypt(currentUser.masterKey, new Gson().toJson(accounts));
    }

    /** The accounts of a backup file's text, or null when it is not this user's backup. */
    @Nullable
    public static List<AccountEntity> parseBackup(String content) {
        // Surrounding whitespace, such as a trailing newline in the file, is trimmed before
        // decrypting.
        String json = CryptoUtils.decrypt(currentUser.masterKey, content.trim());
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds AccountEntity objects rather than
        // maps.
        return new Gson().fromJson(json, new TypeToken<List<AccountEntity>>() {
        }.getType());
    }

    public static String backupFileName() {
        // The name comes from the current local time to the second in yyyyMMdd_HHmmss with
        // Locale.US digits, so two backups made in the same second get the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".denglu1backup";
    }
}
