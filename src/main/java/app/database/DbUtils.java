/*
 * Static helpers shared by the DAOs. They read cursor columns by name, generate 32-character uids,
 * give the current time in seconds and copy the common sync and credential columns between
 * cursors, ContentValues and entities. They also delete a user's data and obtain named secret
 * keys. Key lookup prefers a TEE-backed store while the compat flag is set. Otherwise it falls
 * back to a random 40-character key kept encrypted in general key-value storage, and it clears the
 * flag after a TEE failure so later calls take the legacy path.
 */
package app.database;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.entity.BaseCredential;
import com.cn.telbetec.denglu.entity.SyncableEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.security.KeyProvider;
import com.cn.telbetec.denglu.util.PassUtils;
import com.tencent.wcdb.Cursor;

import app.backup.CryptoUtils;
import app.crypto.TeeKeyStore;
import app.database2.DataCenter;
import app.util.AppContextHolder;
import app.util.LogUtils;
import auth.db.CredentialCache;

import java.util.UUID;

public class DbUtils {

    /**
     * 若{@link Cursor}为空或者{@link Cursor#getCount}为0，则返回true
     */
    public static boolean isEmpty(@Nullable Cursor cursor){
        // Null-safe, so callers can pass a cursor that a query may not have produced.
        return cursor == null || cursor.getCount() == 0;
    }

    /**
     * 删除指定的{@link UserEntity}
     */
    public static boolean deleteUser(@NonNull UserEntity user) {
        boolean success = DataCenter.getUserDao().deleteUserByUid(user.uid);
        CredentialCache.getOtpAuthDao().deleteByUserRowId(user.rowId);
        AppKVs.getPersonalKVs().clearUserKeys();
        AppKVs.getMultiKVs().setCurrentUserRowId(-1);
        return success;
    }


    /**
     * 生成32位的UUID
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // A UUID string is 36 characters with four hyphens, so removing the hyphens leaves 32 hex
        // characters.
        uuid = uuid.replace("-", "");
        return uuid;
    }

    /**
     * Looks the column up by name on every call. The cursor must already be positioned on a row.
     */
    public static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getInt(columnIndex);
    }

    /**
     * The long read from the cursor is auto-boxed into the returned Long.
     */
    public static Long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getLong(columnIndex);
    }
    /**
     * 获取或直接生成一个随机数key
     */
    public static String getOrCreateLegacyKey(String keyName) {
        //randomKey需要加密存储
        String randomKey = AppKVs.getGeneralKVs().getString(keyName);
        if(TextUtils.isEmpty(randomKey)){
            String securityKey = PassUtils.randomString(40);
            String encryKeyBase64 = CryptoUtils.encrypt(KeyProvider.getKey(), securityKey);
            if (encryKeyBase64 != null) {
                AppKVs.getGeneralKVs().putString(keyName, encryKeyBase64);
            }
            return securityKey;
        }else {
            return CryptoUtils.decrypt(KeyProvider.getKey(), randomKey);
        }
    }

    /**
     * 获取或生成key，该key被放在TEE中，如果没有TEE，则直接生成一个随机数key并加密存储
     */
    public static String getOrCreateKey(String keyName) {
        String securityKey;
        if (AppKVs.getGeneralKVs().isCompatTEE()) {
            LogUtils.logWithTag("DBUtils", "isCompatTEE = true");
            //randomKey需要加密存储
            String randomKey = AppKVs.getGeneralKVs().getString(keyName);
            if (TextUtils.isEmpty(randomKey)) {
                LogUtils.logWithTag("DBUtils", "localKey = null");
                securityKey = TeeKeyStore.INSTANCE.getOrCreateKey(AppContextHolder.getContext(), keyName);
                if (TextUtils.isEmpty(securityKey)) {
                    LogUtils.logWithTag("DBUtils", "getOrCreateRandomKey by TEE failed");
                    securityKey = PassUtils.randomString(40);
                    String encryKeyBase64 = CryptoUtils.encrypt(KeyProvider.getKey(), securityKey);
                    AppKVs.getGeneralKVs().putString(keyName, encryKeyBase64);
                    // Later calls take the legacy branch, which decrypts the value stored just
                    // above and so returns the same key.
                    AppKVs.getGeneralKVs().setCompatTEE(false);
                } else {
                    LogUtils.logWithTag("DBUtils", "getOrCreateRandomKey by TEE successful");
                }
            } else {
                LogUtils.logWithTag("DBUtils", "localKey != null");
                securityKey = CryptoUtils.decrypt(KeyProvider.getKey(), randomKey);

                // Moves an existing local key into the TEE under the same name, so the key value
                // stays the same after migration.
                boolean merge = TeeKeyStore.INSTANCE.saveKey(AppContextHolder.getContext(), keyName, securityKey);
                if (merge) {
                    LogUtils.logWithTag("DBUtils", "merge to TEE successful");
                    //merge成功后重置为空
                    AppKVs.getGeneralKVs().putString(keyName, "");
                } else {
                    LogUtils.logWithTag("DBUtils", "merge to TEE failed");
                    // The encrypted local value is kept, so the legacy path returns this same key
                    // on later calls.
                    AppKVs.getGeneralKVs().setCompatTEE(false);
                }
            }
        } else {
            LogUtils.logWithTag("DBUtils", "isCompatTEE = false, getRandomKeyLegacy");
            securityKey = getOrCreateLegacyKey(keyName);
        }
        return securityKey;
    }

    public static String getString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, so 12,345 ms becomes 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Remark is written only when non-empty, which leaves the column untouched on update or at its
     * default on insert. Favorite is always written from accountTag.
     */
    public static void putCredentialFields(BaseCredential base, ContentValues values) {
        if (!TextUtils.isEmpty(base.remark)) {
            values.put("remark", base.remark);
        }
        values.put("favorite", base.accountTag);
    }

    /**
     * Reads the sync columns first and then the credential columns from the cursor's current row.
     */
    public static void readCredential(Cursor cursor, BaseCredential base) {
        readSyncFields(cursor, base);
        base.rowId = getInt(cursor, "_id");
        base.remark = getString(cursor, "remark");
        base.lastUseTime = getLong(cursor, "last_use_time");
        base.frequency = getInt(cursor, "frequency");
        base.accountTag = getInt(cursor, "favorite");
    }
    /**
     * Fills the fields that every syncable row carries, from the cursor's current row.
     */
    public static void readSyncFields(Cursor cursor, SyncableEntity entity) {
        entity.version = getInt(cursor, "version");
        entity.uid = getString(cursor, "uid");
        entity.insertTime = getLong(cursor, "insert_time");
        entity.updateTime = getLong(cursor, "update_time");
        entity.userRowId = getInt(cursor, "user_row_id");
    }
}
