/*
 * Keeps app settings in three MMKV stores, each wrapped by a nested class that a static getter
 * creates on first use. GeneralKVs holds app-wide flags, profile, update and launch state.
 * MultiKVs holds the current account row id, language and eye-care mode. PersonalKVs holds
 * per-account values whose keys end in that row id, so changing the row id switches every
 * PersonalKVs read and write to another account. Each wrapper copies listed keys from older
 * SharedPreferences files once, guarded by an "import_tag" flag in its own store.
 */
package com.cn.zenlenix.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;

import app.util.SpUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

public class AppKVs {
    public static final long[] intervalsMs = new long[]{-1, 0x7530, 0xea60};
    /**
     * Indexed by the layout mode (0..3) in getVerifyTimeout. The last entry, 0, gives a duration
     * of zero.
     */
    public static final int[] durationDays = new int[]{3, 7, 30, 0};
    /**
     * Each wrapper is created on the first call of its getter and reused after that; creating one
     * runs its one-time legacy import, so that first call may read old preference files.
     */
    private static MultiKVs multiKVs;
    private static GeneralKVs generalKVs;
    private static PersonalKVs personalKVs;

    /**
     * Returns the same object as getGeneralKVs.
     */
    public static GeneralKVs getInstance() {
        return getGeneralKVs();
    }

    /**
     * Blanks the signed-in user's profile: badge, avatar and email become "" and coins become 0.
     * The token and the account row id are left as they are; resetLoginState handles those.
     */
    public static void clearUserInfo() {
        getGeneralKVs().setUserBadge("");
        getGeneralKVs().setUserAvatar("");
        getGeneralKVs().setUserCoins(0);
        getGeneralKVs().setUserEmail("");
    }

    public static MultiKVs getMultiKVs() {
        if (multiKVs == null) {
            multiKVs = new MultiKVs();
        }
        return multiKVs;
    }

    public static GeneralKVs getGeneralKVs() {
        if (generalKVs == null) {
            generalKVs = new GeneralKVs();
        }
        return generalKVs;
    }

    public static PersonalKVs getPersonalKVs() {
        if (personalKVs == null) {
            personalKVs = new PersonalKVs();
        }
        return personalKVs;
    }

    /**
     * @param withUserSuffix 如果是true，则导入原始key时，vak是原始key+accountIdx
     */
    private static void importLegacyKeys(@NonNull MMKV mmkv, @NonNull String spName, boolean withUserSuffix, @NonNull String[] keys) {
        // The old file's map is loaded at most once, and only when some key is missing from the
        // MMKV store. Keys the store already holds are skipped, so an existing MMKV value is not
        // overwritten.
        Map<String, ?> all = null;
        for (String key : keys) {
            if (!mmkv.contains(key)) {
                if (all == null) {
                    all = SpUtils.getInstance(spName).getAll();
                }
                // A null or empty old file ends the whole import at once, since no later key could
                // be found in it either.
                if (all == null || all.size() == 0) {
                    return;
                }
                if (all.containsKey(key)) {
                    Object val = all.get(key);
                    if (key != null && val != null) {
                        // With the suffix, "bc" under row id 2 is written as "bc2", matching
                        // PersonalKVs.k. getMultiKVs creates MultiKVs here if needed, and its own
                        // import brings over "ac", the row id used for the suffix.
                        if (withUserSuffix) {
                            key += getMultiKVs().getUserRowId();
                        }
                        // The value is copied with the encode overload for its runtime type, and
                        // values of any other type are left behind. A Set is taken to hold
                        // strings, as SharedPreferences string sets do.
                        if (val instanceof Boolean) {
                            mmkv.encode(key, (boolean) val);
                        } else if (val instanceof Integer) {
                            mmkv.encode(key, (int) val);
                        } else if (val instanceof Long) {
                            mmkv.encode(key, (long) val);
                        } else if (val instanceof Float) {
                            mmkv.encode(key, (float) val);
                        } else if (val instanceof Double) {
                            mmkv.encode(key, (double) val);
                        } else if (val instanceof String) {
                            mmkv.encode(key, (String) val);
                        } else if (val instanceof Set) {
                            mmkv.encode(key, (Set<String>) val);
                        }
                    }
                }
            }
        }
    }

    /** Forgets the downloaded update and the offered update's details. */
    public static void clearUpgradeInfo() {
        // Removes only the downloaded file's hash and the offered update's JSON. The skipped
        // version and the remind count stay stored.
        getGeneralKVs().clearUpgradeInfo();
    }

    /**
     * Signs out locally. Row id -1 makes hasAccount false and points PersonalKVs keys at the "-1"
     * suffix, and the token becomes empty. Profile fields remain until clearUserInfo runs.
     */
    public static void resetLoginState() {
        getMultiKVs().setCurrentUserRowId(-1);
        getGeneralKVs().setToken("");
    }

    /**
     * These tags equal the legacy keys "ad", "ag" and "ah" that GeneralKVs imports from the old
     * file "a".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalKeyTag {
        String MAIN = "ad";
        String LOG = "ag";
        String OTP = "ah";
    }

    public static class GeneralKVs {
        /**
         * Mode 2 is MMKV's multi-process mode, so another process of the app that opens this store
         * sees the same values.
         */
        private final MMKV kv = MMKV.mmkvWithID("general", 2);

        private GeneralKVs() {
            // 仅首次从旧的SharedPreferences导入数据
            if (!kv.decodeBool("import_tag", false)) {
                importLegacyKeys(kv, "a", false, new String[]{"aa", "ab", "ad", "ag", "ah", "ae", "bg", "bi"});
                importLegacyKeys(kv, "b", false, new String[]{"ba"});
                kv.encode("import_tag", true);
            }
        }

        public void setAutofillSaveEnabled(boolean z) {
            kv.encode("bv", z);
        }

        public void setNotifyEnabled(boolean z) {
            kv.encode("by", z);
        }

        public void setCompatTEE(boolean z) {
            kv.encode("aa", z);
        }

        public void setFingerprintSupported(boolean z) {
            kv.encode("fingerprint_supported", z);
        }

        /** The folder of local backups of the older backup screen; by default "denglu1" on the shared storage. */
        public String getBackupDir() {
            // The default is built from the external storage path on each call and is never saved.
            return kv.decodeString("backup_dir", android.os.Environment.getExternalStorageDirectory().getPath() + "/denglu1");
        }

        public void setBackupDir(String dir) {
            kv.encode("backup_dir", dir);
        }

        public void setLastSyncTime(long time) {
            kv.encode("aj", time);
        }

        public void putString(String key, String value) {
            kv.encode(key, value);
        }

        public void setDarkMode(boolean z) {
            kv.encode("db", z);
        }

        public void setCompact(boolean z) {
            kv.encode("dc", z);
        }

        public void setSynced(boolean z) {
            kv.encode("as", z);
        }

        public void setToken(String token) {
            kv.encode("da", token);
        }

        public void setUserCoins(int coins) {
            kv.encode("ucc", coins);
        }

        public void setMuted(boolean z) {
            kv.encode("am", z);
        }

        public void setSecureWindowEnabled(boolean z) {
            kv.encode("bg", z);
        }

        public void setIntroduced(boolean z) {
            kv.encode("bi", z);
        }

        public void setTutorialShown(boolean z) {
            kv.encode("ae", z);
        }

        public void setNeedVerify(boolean z) {
            kv.encode("ak", z);
        }

        public void setBlocked(boolean z) {
            kv.encode("ba", z);
        }

        public void setUserBadge(String value) {
            kv.encode("ubb", value);
        }

        public void setUserAvatar(String avatarUrl) {
            kv.encode("uaa", avatarUrl);
        }

        public void setUserEmail(String value) {
            kv.encode("uee", value);
        }

        public void resetLaunchCount() {
            // Writing 0 to "ar" also clears every bit that addLaunchFlags has set, because both
            // use this key.
            kv.encode("ar", 0);
        }

        public int getLaunchCount() {
            return kv.decodeInt("ar", 0);
        }

        public long getLastSyncTime() {
            // Before any sync time is stored, this returns the current time, so the gap since the
            // last sync reads as zero.
            return kv.decodeLong("aj", System.currentTimeMillis());
        }

        /** The time of the last local backup, as text; the backup screen reads it by its key. */
        public void setLastBackupTime(String formattedTime) {
            kv.encode("key_last_backup_count", formattedTime);
        }

        public String getString(String key) {
            return kv.decodeString(key, "");
        }

        public boolean isSynced() {
            return kv.decodeBool("as", false);
        }

        public String getToken() {
            return kv.decodeString("da", "");
        }

        public int getUserCoins() {
            return kv.decodeInt("ucc", 0);
        }

        public String getUserBadge() {
            return kv.decodeString("ubb", "");
        }

        public String getUserAvatar() {
            return kv.decodeString("uaa", "");
        }

        public String getUserEmail() {
            return kv.decodeString("uee", "");
        }

        /**
         * Compares now with the time stored by setLastStopTime. With nothing stored, it returns
         * false. A stop at 1,000,000 ms counts as too long from 1,180,000 ms on, so exactly
         * 180,000 ms later already counts.
         */
        public boolean isStoppedTooLong() {
            long lastCheckTime = kv.decodeLong("aq", -1L);
            if (lastCheckTime == -1L) {
                return false;
            }
            long currentTime = System.currentTimeMillis();
            final long CHECK_INTERVAL_MS = 180000L; // 3分钟
            return (currentTime - lastCheckTime) >= CHECK_INTERVAL_MS;
        }

        public boolean isAutofillEnabled() {
            return kv.decodeBool("bt", false);
        }

        public boolean isAutofillSaveEnabled() {
            return kv.decodeBool("bv", false);
        }

        public boolean isNotifyEnabled() {
            // Unlike most flags here, notifications default to on when the value was never set.
            return kv.decodeBool("by", true);
        }

        public boolean isCompatTEE() {
            // Also defaults to true when never set.
            return kv.decodeBool("aa", true);
        }

        public boolean isDarkMode() {
            return kv.decodeBool("db", false);
        }

        public boolean isCompact() {
            return kv.decodeBool("dc", false);
        }

        public boolean isMuted() {
            return kv.decodeBool("am", false);
        }

        public boolean isSecureFlagEnabled() {
            return kv.decodeBool("bg", false);
        }

        public boolean isIntroduced() {
            return kv.decodeBool("bi", false);
        }

        public boolean isTutorialShown() {
            return kv.decodeBool("ae", false);
        }

        public boolean needVerifyAfterScreenOff() {
            return kv.decodeBool("ak", false);
        }

        public boolean isBlocked() {
            return kv.decodeBool("ba", false);
        }

        /**
         * ORs the flag into the value under "ar", the same key as the launch count: a stored 1
         * with flag 4 becomes 5.
         */
        public void addLaunchFlags(int flag) {
            int launchFlags = getLaunchCount();
            kv.encode("ar", launchFlags | flag);
        }

        public void setLastStopTime(long timestamp) {
            kv.encode("aq", timestamp);
        }

        public void setAutofillEnabled(boolean z) {
            kv.encode("bt", z);
        }

        public void setRelaunched(boolean z) {
            kv.encode("relaunched", z);
        }

        public boolean isFirstLaunch() {
            // True until setFirstLaunch(false) is stored.
            return kv.decodeBool("first_launch", true);
        }

        public void setFirstLaunch(boolean z) {
            kv.encode("first_launch", z);
        }

        public void setFirstLaunchTime(long time) {
            kv.encode("first_launch_time", time);
        }

        public boolean isPolicyAccepted() {
            return kv.decodeBool("policy_agreed", false);
        }

        public void setPrivacyPolicyAgreed(boolean z) {
            kv.encode("policy_agreed", z);
        }

        /** The first start asks for the policy before the welcome pages, until it is agreed. */
        public boolean shouldShowPolicyAgain() {
            // Either setFirstLaunch(false) or setPrivacyPolicyAgreed(true) makes this false for
            // good.
            return isFirstLaunch() && !isPolicyAccepted();
        }

        /** A push that arrived while the main screen was gone, for it to show when it opens. */
        public String getPendingPush() {
            return kv.decodeString("pending_push", "");
        }

        public void setPendingPush(String content) {
            kv.encode("pending_push", content);
        }

        /** Whether the main screen is gone; the push process reads it. */
        public boolean isAppInBackground() {
            // Defaults to true, so until setActivityDestroyed(false) is stored, the main screen
            // counts as gone.
            return kv.decodeBool("activity_destroyed", true);
        }

        public void setActivityDestroyed(boolean destroyed) {
            kv.encode("activity_destroyed", destroyed);
        }

        public void setActivityState(int state) {
            kv.encode("activity_state", state);
        }

        public boolean isCameraPermissionExplained() {
            return kv.decodeBool("camera_explained", false);
        }

        public void setCameraPermissionExplained(boolean z) {
            kv.encode("camera_explained", z);
        }

        public boolean isSecureThingBound() {
            return kv.decodeBool("secure_thing_bound", false);
        }

        public void setSecureThingBound(boolean z) {
            kv.encode("secure_thing_bound", z);
        }

        public long getGradeTimeStamp() {
            return kv.decodeLong("grade_time", 0L);
        }

        public void setGradeTimeStamp(long time) {
            kv.encode("grade_time", time);
        }

        public boolean isGradeDisabled() {
            return kv.decodeBool("grade_disabled", false);
        }

        public void setGradeDisabled(boolean z) {
            kv.encode("grade_disabled", z);
        }

        /** The serial of the last invite activity shown, so each is shown once. */
        public int getInviteSerial() {
            // -1 while no serial has been saved.
            return kv.decodeInt("invite_serial", -1);
        }

        public void saveInviteActivitySerial(int serial) {
            kv.encode("invite_serial", serial);
        }

        public void setLoginTime(long time) {
            kv.encode("login_time", time);
        }

        public void setSignUpTime(long time) {
            kv.encode("sign_up_time", time);
        }

        public boolean isGuideShown() {
            return kv.decodeBool("speed_dial_guide", false);
        }

        public void setSpeedDialGuideShown(boolean z) {
            kv.encode("speed_dial_guide", z);
        }

        public boolean isWalletGuideShown() {
            return kv.decodeBool("wallet_guide", false);
        }

        public void setWalletGuideShown(boolean z) {
            kv.encode("wallet_guide", z);
        }

        public boolean isCustomFloatIcon() {
            return kv.decodeBool("custom_float_icon", false);
        }

        public void setCustomFloatIcon(boolean z) {
            kv.encode("custom_float_icon", z);
        }

        /** The update the server offered last, as its JSON. */
        public String getUpgradeInfo() {
            return kv.decodeString("upgrade_info", "");
        }

        public void setUpgradeInfo(String json) {
            kv.encode("upgrade_info", json);
        }

        /** The update the user chose to skip. */
        /** The downloaded update's file name (its hash) in the cache folder. */
        public String getApkHash() {
            return kv.decodeString("apk_hash", "");
        }

        public void setApkHash(String hash) {
            kv.encode("apk_hash", hash);
        }

        /** The update that the user chose to skip (see setIgnoredVersion). */
        public String getIgnoredHash() {
            return kv.decodeString("ignored_version", "");
        }

        /** How often the current update was offered. */
        public int getRemindTimes() {
            return kv.decodeInt("remind_times", 0);
        }

        public void setRemindTimes(int times) {
            kv.encode("remind_times", times);
        }

        void clearUpgradeInfo() {
            // Uses MMKV's SharedPreferences editor. Reached from outside only through
            // AppKVs.clearUpgradeInfo, since the method is package-private.
            kv.edit().remove("apk_hash").remove("upgrade_info").apply();
        }

        /** Whether the user agreed to the membership terms. */
        public boolean isMemberAgreed() {
            return kv.decodeBool("member_agreed", false);
        }

        public void setMemberAgreed(boolean agreed) {
            kv.encode("member_agreed", agreed);
        }

        public void setIgnoredVersion(String hash) {
            kv.encode("ignored_version", hash);
        }

        /** How many pages the browser's history keeps. */
        public int getMaxHistoryCount() {
            // 500 here and 20 in getPageSize are the values returned while nothing is stored under
            // these keys.
            return kv.decodeInt("max_history_count", 500);
        }

        /** How many history or bookmark rows one page of the list loads. */
        public int getPageSize() {
            return kv.decodeInt("page_size", 20);
        }
    }

    public static class MultiKVs {
        /**
         * Also a multi-process store. It holds the current account row id that PersonalKVs appends
         * to its keys.
         */
        private final MMKV kv = MMKV.mmkvWithID("multi_mmkv", 2);

        private MultiKVs() {
            // 仅首次从旧的SharedPreferences导入数据
            if (!kv.decodeBool("import_tag", false)) {
                importLegacyKeys(kv, "b", false, new String[]{"bo", "bq"});
                importLegacyKeys(kv, "a", false, new String[]{"ac"});
                kv.encode("import_tag", true);
            }
        }

        public int getUserRowId() {
            // -1 means no account: it is both the default and the value resetLoginState stores.
            return kv.decodeInt("ac", -1);
        }

        public String getLanguage() {
            // "auto" until a language is stored.
            return kv.decodeString("bo", "auto");
        }

        public String getAccountName() {
            return kv.decodeString("au", "");
        }

        public boolean hasAccount() {
            return getUserRowId() != -1;
        }

        public boolean isEyeCareMode() {
            return kv.decodeBool("bq", false);
        }

        public void setCurrentUserRowId(int index) {
            kv.encode("ac", index);
        }

        public void setEyeCareMode(boolean flagged) {
            kv.encode("bq", flagged);
        }

        public void setLanguage(String m) {
            kv.encode("bo", m);
        }

        public void setAccountName(String name) {
            kv.encode("au", name);
        }
    }

    public static class PersonalKVs {
        /**
         * Opened in MMKV's default single-process mode, unlike the other two stores.
         */
        private final MMKV kv = MMKV.mmkvWithID("personal");

        private PersonalKVs() {
            // 仅首次从旧的SharedPreferences导入数据，键名追加账户索引
            if (!kv.decodeBool("import_tag", false)) {
                // The five keys are written with the current row id appended, for example "br"
                // becomes "br0" for row 0. With no account yet, the row id is -1 and "br" becomes
                // "br-1".
                importLegacyKeys(kv, "b", true, new String[]{"bc", "bm", "bn", "bp", "br"});
                kv.encode("import_tag", true);
            }
        }

        // 键名追加当前账户索引
        private String k(String base) {
            // For row id 3, "ax" becomes "ax3"; with no account, the suffix is "-1". The row id is
            // read on every call, so a change in MultiKVs takes effect at once.
            return base + AppKVs.getMultiKVs().getUserRowId();
        }

        public int getAutoLockIndex() {
            return kv.decodeInt(k("br"), 0);
        }

        public boolean isPremium() {
            return kv.decodeBool(k("ax"), false);
        }

        public int getMaxCount() {
            return kv.decodeInt(k("aw"), 0);
        }

        public String getDisplayName(@NonNull String defValue) {
            // decodeString without a default gives null for a missing key, and TextUtils.isEmpty
            // treats null and "" alike, so both return defValue.
            String value = kv.decodeString(k("bz"));
            return TextUtils.isEmpty(value) ? defValue : value;
        }

        public String getBackupName(@NonNull String defValue) {
            String value = kv.decodeString(k("bn"));
            return TextUtils.isEmpty(value) ? defValue : value;
        }

        public int getVolume() {
            // Each account starts at volume 7 until it stores its own value.
            return kv.decodeInt(k("bu"), 7);
        }

        public long getVerifyTimeout() {
            int modeIndex = getTimeoutIndex();
            // Turns the day count chosen by the stored index into milliseconds. Index 1 gives 7 ×
            // 86,400,000 = 604,800,000, and index 3 gives 0. The stored index is expected to be
            // 0..3, the range setTimeoutIndex declares.
            return AppKVs.durationDays[modeIndex] * 24L * 3600L * 1000L;
        }

        public int getTimeoutIndex() {
            return kv.decodeInt(k("al"), 0);
        }

        public int getCustomSortOrder() {
            // 3 equals SortMode.SORT_MODE_TIME. The custom and wallet lists use "bpCustom" and
            // "bpWallet" before the suffix, so each list keeps its own order per account.
            return kv.decodeInt(k("bp" + "Custom"), 3);
        }

        public int getLoginSortOrder() {
            return kv.decodeInt(k("bp"), 3);
        }

        public int getWalletSortOrder() {
            return kv.decodeInt(k("bp" + "Wallet"), 3);
        }

        public long getLastVerifyTime() {
            // The first read for an account stores the current time. Later reads return that same
            // moment until setLastVerifyTime changes it.
            if (!kv.contains(k("ai"))) {
                setLastVerifyTime(System.currentTimeMillis());
            }
            return kv.decodeLong(k("ai"));
        }

        public boolean isVerified() {
            return kv.decodeBool(k("av"), false);
        }

        public boolean isLegacyMode() {
            // Always false; nothing is read from the store.
            return false;
        }

        public boolean isAutoPlay() {
            return kv.decodeBool(k("ap"), false);
        }

        public boolean isAutoTrack() {
            return kv.decodeBool(k("at"), false);
        }

        public boolean isStealthEnabled() {
            return kv.decodeBool(k("bw"), false);
        }

        public boolean isBiometricEnabled() {
            return kv.decodeBool(k("bc"), false);
        }

        public void setAutoLockIndex(int count) {
            kv.encode(k("br"), count);
        }

        public void setPremium(boolean z) {
            kv.encode(k("ax"), z);
        }

        public void setVerified(boolean z) {
            kv.encode(k("av"), z);
        }

        public void setLockOnExit(boolean z) {
            kv.encode(k("bx"), z);
        }

        public boolean isLockOnExit() {
            return kv.decodeBool(k("bx"), false);
        }

        public void setMaxCount(int value) {
            kv.encode(k("aw"), value);
        }

        public void setDisplayName(@NonNull String value) {
            kv.encode(k("bz"), value);
        }

        public void setBackupName(@NonNull String value) {
            kv.encode(k("bn"), value);
        }

        public void setAutoPlay(boolean z) {
            kv.encode(k("ap"), z);
        }

        public void setAutoTrack(boolean z) {
            kv.encode(k("at"), z);
        }

        public void setStealthEnabled(boolean z) {
            kv.encode(k("bw"), z);
        }

        public void setVolume(int vol) {
            kv.encode(k("bu"), vol);
        }

        public void setTimeoutIndex(@IntRange(from = 0, to = 3) int mode) {
            // The @IntRange bounds match the four entries of durationDays that getVerifyTimeout
            // indexes.
            kv.encode(k("al"), mode);
        }

        public void setCustomSortOrder(int type) {
            kv.encode(k("bp" + "Custom"), type);
        }

        public void setLoginSortOrder(int type) {
            kv.encode(k("bp"), type);
        }

        public void setWalletSortOrder(int type) {
            kv.encode(k("bp" + "Wallet"), type);
        }

        public void setBiometricEnabled(boolean confirmed) {
            kv.encode(k("bc"), confirmed);
        }

        public void setLastVerifyTime(long time) {
            kv.encode(k("ai"), time);
        }

        @SuppressLint("ApplySharedPref")
        public void clearUserKeys() {
            AppKVs.getGeneralKVs().setToken("");
            // Removes every key made of a letter-only base name and the current index. The token is
            // cleared beforehand in GeneralKVs.
            String[] userKeys = kv.allKeys();
            // Keys are matched against the row id current at this call. Run it before
            // resetLoginState changes that id, or another suffix's keys are cleared.
            int index = AppKVs.getMultiKVs().getUserRowId();
            SharedPreferences.Editor editor = kv.edit();
            String suffix = String.valueOf(index);
            for (String k : userKeys) {
                // With index 5, "br5" and "bpCustom5" are removed. "br15" stays, because the
                // character before its final "5" is the digit 1. "import_tag" does not end in "5"
                // and also stays.
                if (k.endsWith(suffix) && k.length() > suffix.length()
                        && Character.isLetter(k.charAt(k.length() - suffix.length() - 1))) {
                    editor.remove(k);
                }
            }
            // commit writes synchronously; the SuppressLint above silences lint's warning about
            // it.
            editor.commit();
        }
    }
}
