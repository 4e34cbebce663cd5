/*
 * Converts the user's stored credentials to and from a JSON backup, and merges a parsed backup
 * back into the database. buildBackupData collects every entity list from the DAOs into a
 * BackupData. backupToJson writes each list under a short fixed key, passing sensitive strings
 * through encryptField. parseBackup reverses this after checking a format version and an encrypted
 * marker, and syncBackup hands the resulting lists to each DAO's mergeRemoteList. All encryption
 * and decryption uses the static encryptKey, so initEncryptKey must run first; otherwise
 * encrypting or decrypting a non-empty value throws AppException.
 */
package app.backup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.entity.BackupData;
import com.cn.telbetec.denglu.entity.BaseCredential;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.entity.LoginLinkInfo;
import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.cn.telbetec.denglu.entity.SyncSummary;
import com.cn.telbetec.denglu.entity.SyncableEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.entity.WebDavAccount;

import auth.db.CredentialCache;
import app.database.DbUtils;
import app.database2.DataCenter;
import app.util.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于导出数据到JSON和从JSON中读出数据
 */
public class BackupJson {
    /**
     * Key used by every non-empty encryptField and decryptField call. It is null until
     * initEncryptKey sets it and is overwritten on each later call, so it belongs to whichever
     * user was passed last.
     */
    private static String encryptKey;

    @WorkerThread
    public static void flushAllStores() {
        // Runs each DAO's purge call in turn; the login DAO also gets deleteDeletedLinks for its
        // link records. All of these are database calls, hence the worker-thread annotation.
        DataCenter.getLoginAccountDao().purgeDeleted();
        DataCenter.getLoginAccountDao().deleteDeletedLinks();
        DataCenter.getWalletAccountDao().purgeDeleted();
        DataCenter.getCustomAccountDao().purgeDeleted();
        DataCenter.getAccountDao().purgeDeleted();
        DataCenter.getWebdavDao().purgeDeleted();
        CredentialCache.getOtpAuthDao().purgeDeleted();
    }

    @NonNull
    @WorkerThread
    public static BackupData buildBackupData() {
        // Builds a fresh BackupData from the current database contents; it is the usual input for
        // backupToJson. The two link lists are read with methods that lack the current-user suffix
        // the other reads carry.
        final BackupData backupData = new BackupData();
        backupData.loginList = DataCenter.getLoginAccountDao().getAllForCurrentUser();
        backupData.linkAppList = DataCenter.getLoginAccountDao().getAllLinkedApps();
        backupData.linkInfoList = DataCenter.getLoginAccountDao().getAllLinkInfos();
        backupData.otpAuthList = CredentialCache.getOtpAuthDao().getAllForCurrentUser();
        backupData.walletList = DataCenter.getWalletAccountDao().getAllForCurrentUser();
        backupData.customList = DataCenter.getCustomAccountDao().getAllForCurrentUser();
        backupData.customFieldList = DataCenter.getAccountDao().getAllForCurrentUser();
        backupData.webDavList = DataCenter.getWebdavDao().getAllForCurrentUser();
        return backupData;
    }

    /**
     * 导出数据到JSON中
     */
    @SneakyThrows
    public static JSONObject backupToJson(BackupData data) {
        // Besides building JSON, this sets data's count fields (loginDataNumber, otpDataNumber and
        // the rest) as a side effect. Each count is the list size minus the records with version
        // -1; for example, 5 logins with 2 deletion markers give 3. A null list leaves its count
        // untouched and its array empty, but every array is still written.
        final JSONObject jsonObject = new JSONObject();
        // 登录信息
        final JSONArray loginJsonArray = new JSONArray();
        // Scratch holder reused by each section; only the assignments into data's count fields
        // carry the value out.
        int contentNumber;
        final List<LoginAccount> loginList = data.loginList;
        if (loginList != null) {
            int deletedCount = 0;
            for (LoginAccount loginAccount : loginList) {
                // Deletion markers still go into the array so the restoring side receives them;
                // they are only left out of the count.
                if (loginAccount.version == -1) {
                    ++deletedCount;
                }
                loginJsonArray.put(loginToJson(loginAccount));
            }
            contentNumber = loginList.size() - deletedCount;
            data.loginDataNumber = contentNumber;
        }
        // 登录关联App
        final JSONArray linkAppJsonArray = new JSONArray();
        // Link apps are written with no deletion filtering and no count, and none of their fields
        // go through encryptField.
        if (!CollectionUtils.isEmpty(data.linkAppList)) {
            for (LoginLinkApp app : data.linkAppList) {
                final JSONObject object = new JSONObject();
                object.put("wc", app.name);
                object.put("wa", app.packageName);
                object.put("wb", app.signature);
                object.put("j", app.version);
                object.put("h", app.updateTime);
                linkAppJsonArray.put(object);
            }
        }
        // 登录关联App信息
        final JSONArray linkInfoJsonArray = new JSONArray();
        // Link infos pair a package name with an account uid in clear text, plus a version; as
        // with link apps, no count is kept.
        if (!CollectionUtils.isEmpty(data.linkInfoList)) {
            for (LoginLinkInfo info : data.linkInfoList) {
                final JSONObject object = new JSONObject();
                object.put("xb", info.appPackageName);
                object.put("xa", info.accountUId);
                object.put("j", info.version);
                linkInfoJsonArray.put(object);
            }
        }
        // OtpAuth信息
        final JSONArray otpAuthJsonArray = new JSONArray();
        final List<OtpAuthEntity> otpAuthList = data.otpAuthList;
        if (otpAuthList != null) {
            int deletedCount = 0;
            for (OtpAuthEntity otpAuth : otpAuthList) {
                if (otpAuth.version == -1) {
                    ++deletedCount;
                }
                otpAuthJsonArray.put(otpToJson(otpAuth));
            }
            contentNumber = otpAuthList.size() - deletedCount;
            data.otpDataNumber = contentNumber;
        }
        // 钱包信息
        final JSONArray walletJsonArray = new JSONArray();
        final List<WalletAccount> walletList = data.walletList;
        if (walletList != null) {
            int deletedCount = 0;
            for (WalletAccount wallet : walletList) {
                if (wallet.version == -1) {
                    ++deletedCount;
                }
                walletJsonArray.put(walletToJson(wallet));
            }
            contentNumber = walletList.size() - deletedCount;
            data.walletDataNumber = contentNumber;
        }
        // 定制数据
        final JSONArray customJsonArray = new JSONArray();
        final List<CustomAccount> customList = data.customList;
        if (customList != null) {
            int deletedCount = 0;
            for (CustomAccount custom : customList) {
                if (custom.version == -1) {
                    ++deletedCount;
                }
                customJsonArray.put(customToJson(custom));
            }
            contentNumber = customList.size() - deletedCount;
            data.customRecordDataNumber = contentNumber;
        }
        // 定制字段
        final JSONArray customFieldJsonArray = new JSONArray();
        final List<CustomField> fieldList = data.customFieldList;
        if (fieldList != null) {
            int deletedCount = 0;
            for (CustomField field : fieldList) {
                if (field.version == -1) {
                    ++deletedCount;
                }
                customFieldJsonArray.put(customFieldToJson(field));
            }
            contentNumber = fieldList.size() - deletedCount;
            data.customFieldDataNumber = contentNumber;
        }
        // WebDav信息
        final JSONArray webDavJsonArray = new JSONArray();
        final List<WebDavAccount> webDavList = data.webDavList;
        if (webDavList != null) {
            int deletedCount = 0;
            for (WebDavAccount webDav : webDavList) {
                if (webDav.version == -1) {
                    ++deletedCount;
                }
                webDavJsonArray.put(webDavToJson(webDav));
            }
            contentNumber = webDavList.size() - deletedCount;
            data.webDavDataNumber = contentNumber;
        }
        // z is the format version, which parseBackup requires to be at least 1. k holds a fixed
        // marker string encrypted with the current key; parseBackup decrypts it and compares it
        // with the same literal to confirm the key matches. The array keys below must stay in step
        // with the optJSONArray keys read in parseBackup.
        jsonObject.put("z", 1);
        jsonObject.put("k", BackupJson.encryptField("shcgsauikkkk"));
        jsonObject.put("ya", walletJsonArray);
        jsonObject.put("yb", customJsonArray);
        jsonObject.put("yc", customFieldJsonArray);
        jsonObject.put("l", loginJsonArray);
        jsonObject.put("w", linkAppJsonArray);
        jsonObject.put("x", linkInfoJsonArray);
        jsonObject.put("y", otpAuthJsonArray);
        jsonObject.put("ye", webDavJsonArray);
        return jsonObject;
    }

    /**
     * 从JSON中读取数据
     */
    @SneakyThrows
    public static BackupData parseBackup(String backupJson) {
        // @SneakyThrows lets the checked JSONException from a malformed string, or from a
        // non-object array element, escape without a throws clause. In that case the whole parse
        // fails rather than skipping the bad entry.
        final BackupData data = new BackupData();
        final JSONObject jsonObject = new JSONObject(backupJson);
        // optInt falls back to 0 when z is absent, so a backup with no version is rejected with
        // 1004 just like an older one.
        final int originalVer = jsonObject.optInt("z", 0);
        if (originalVer < 1) {
            // 不支持版本 < 1
            throw new AppException(1004);
        }
        // decryptField returns null for a missing k and throws if encryptKey is unset, so
        // initEncryptKey must already have run. Any marker that does not decrypt to the exact
        // literal, as happens with a different key, is rejected with 1001.
        final String user = BackupJson.decryptField(jsonObject.optString("k"));
        if (TextUtils.isEmpty(user) || !user.equals("shcgsauikkkk")) {
            // 校验标识不匹配
            throw new AppException(1001);
        }

        // 登录信息
        JSONArray jsonArray = jsonObject.optJSONArray("l");
        // When an array key is absent, the matching list in data stays null rather than empty.
        // Entries for which the per-type reader returns null are skipped, so the list can be
        // shorter than the array.
        if (jsonArray != null) {
            final List<LoginAccount> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if the element is not an object; only errors raised inside
                // loginFromJson are absorbed there.
                final LoginAccount account = BackupJson.loginFromJson(jsonArray.getJSONObject(i));
                if (account != null) {
                    list.add(account);
                }
            }
            data.loginList = list;
        }
        // 登录关联App
        jsonArray = jsonObject.optJSONArray("w");
        if (jsonArray != null) {
            final List<LoginLinkApp> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = jsonArray.getJSONObject(i);
                final LoginLinkApp app = new LoginLinkApp();
                app.packageName = object.optString("wa");
                app.name = object.optString("wc");
                app.signature = object.optString("wb");
                app.version = object.optInt("j", 0);
                // A missing h falls back to the current time in seconds. Link apps are built
                // inline with no empty-field check, so every array entry is kept.
                app.updateTime = object.optLong("h", DbUtils.currentTimeSeconds());
                list.add(app);
            }
            data.linkAppList = list;
        }
        // 登录关联App信息
        jsonArray = jsonObject.optJSONArray("x");
        if (jsonArray != null) {
            final List<LoginLinkInfo> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = jsonArray.getJSONObject(i);
                final LoginLinkInfo info = new LoginLinkInfo();
                info.appPackageName = object.optString("xb");
                info.accountUId = object.optString("xa");
                // A missing j reads as version 0, which is not treated as a deletion marker.
                info.version = object.optInt("j", 0);
                list.add(info);
            }
            data.linkInfoList = list;
        }
        // OtpAuth信息
        jsonArray = jsonObject.optJSONArray("y");
        if (jsonArray != null) {
            final List<OtpAuthEntity> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final OtpAuthEntity auth = BackupJson.otpFromJson(jsonArray.getJSONObject(i));
                if (auth != null) {
                    list.add(auth);
                }
            }
            data.otpAuthList = list;
        }
        // 钱包信息
        jsonArray = jsonObject.optJSONArray("ya");
        if (jsonArray != null) {
            final List<WalletAccount> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final WalletAccount wallet = BackupJson.walletFromJson(jsonArray.getJSONObject(i));
                if (wallet != null) {
                    list.add(wallet);
                }
            }
            data.walletList = list;
        }
        // 定制数据
        jsonArray = jsonObject.optJSONArray("yb");
        if (jsonArray != null) {
            final List<CustomAccount> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final CustomAccount custom = BackupJson.customFromJson(jsonArray.getJSONObject(i));
                if (custom != null) {
                    list.add(custom);
                }
            }
            data.customList = list;
        }
        // 定制字段
        jsonArray = jsonObject.optJSONArray("yc");
        if (jsonArray != null) {
            final List<CustomField> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final CustomField field = BackupJson.customFieldFromJson(jsonArray.getJSONObject(i));
                if (field != null) {
                    list.add(field);
                }
            }
            data.customFieldList = list;
        }
        // WebDav信息
        jsonArray = jsonObject.optJSONArray("ye");
        if (jsonArray != null) {
            final List<WebDavAccount> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final WebDavAccount webDav = BackupJson.webDavFromJson(jsonArray.getJSONObject(i));
                if (webDav != null) {
                    list.add(webDav);
                }
            }
            data.webDavList = list;
        }
        return data;
    }

    /**
     * 将数据与数据库同步，并返回获取同步结果
     *
     * @return 同步状态
     */
    public static SyncSummary syncBackup(BackupData data) {
        // When data.isEmpty() is true, an all-default summary is returned without touching the
        // database. Otherwise, logins, OTP entries, wallets, custom records, custom fields and
        // WebDav accounts are each merged by their own DAO, and the results are stored in the
        // summary. The two link lists are restored with no result recorded. Lists that parseBackup
        // left null are passed on as null.
        final SyncSummary summary = new SyncSummary();
        if (data.isEmpty()) {
            // 空数据
            return summary;
        }
        // Logins are merged before the link apps and link infos are restored; the link info
        // records refer to accounts by accountUId.
        summary.loginResult = DataCenter.getLoginAccountDao().mergeRemoteList(data.loginList);
        DataCenter.getLoginAccountDao().restoreLinkedApps(data.linkAppList);
        DataCenter.getLoginAccountDao().restoreLinkInfos(data.linkInfoList);
        summary.otpAuthResult = CredentialCache.getOtpAuthDao().mergeRemoteList(data.otpAuthList);

        summary.walletResult = DataCenter.getWalletAccountDao().mergeRemoteList(data.walletList);
        summary.customResult = DataCenter.getCustomAccountDao().mergeRemoteList(data.customList);
        summary.cusFieldResult = DataCenter.getAccountDao().mergeRemoteList(data.customFieldList);
        summary.webDavResult = DataCenter.getWebdavDao().mergeRemoteList(data.webDavList);
        return summary;
    }

    /**
     * Mirror of putCredentialFields for records built on BaseCredential. Missing g and h default
     * to the current time in seconds. A missing n defaults to the update time just read, so h must
     * be read before n: an entry with h = 1700 and no n gets lastUseTime 1700. A missing remark
     * becomes null.
     */
    private static void readCredentialFields(BaseCredential credential, JSONObject object) {
        // 时间
        credential.insertTime = object.optLong("g", DbUtils.currentTimeSeconds());
        credential.updateTime = object.optLong("h", DbUtils.currentTimeSeconds());
        // 备注
        credential.remark = BackupJson.decryptField(object.optString("e"));
        // 使用频率和最近使用时间
        credential.frequency = object.optInt("m", 0);
        credential.lastUseTime = object.optLong("n", credential.updateTime);
        credential.accountTag = object.optInt("o", 0);
    }

    /**
     * Lighter counterpart for entities without the credential extras (OTP, custom field, WebDav);
     * it mirrors putSyncTimes.
     */
    private static void readSyncTimes(SyncableEntity ent, JSONObject object) {
        ent.insertTime = object.optLong("g", DbUtils.currentTimeSeconds());
        ent.updateTime = object.optLong("h", DbUtils.currentTimeSeconds());
    }

    @Nullable
    private static LoginAccount loginFromJson(JSONObject jsonObject) {
        // Unlike the other readers, this one uses getInt for j and d, so a login missing either
        // key throws JSONException. The exception is caught and turned into a null entry, which
        // parseBackup drops. Deletion markers return with only uid and version set, and logins
        // have no empty-field check.
        final LoginAccount loginAccount = new LoginAccount();
        try {
            loginAccount.uid = jsonObject.optString("i");
            loginAccount.version = jsonObject.getInt("j");
            if (loginAccount.version == -1) {
                return loginAccount;
            }
            loginAccount.accountName = BackupJson.decryptField(jsonObject.optString("a"));
            loginAccount.userName = BackupJson.decryptField(jsonObject.optString("b"));
            loginAccount.password = BackupJson.decryptField(jsonObject.optString("c"));
            loginAccount.labelIndex = jsonObject.getInt("d");
            loginAccount.website = BackupJson.decryptField(jsonObject.optString("f"));

            // 通用字段
            BackupJson.readCredentialFields(loginAccount, jsonObject);
            return loginAccount;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject loginToJson(LoginAccount account) {
        // Sensitive strings go through encryptField, which turns null or empty into the empty
        // string; uid and label index stay plain. A deletion marker stops after i and j, matching
        // what loginFromJson expects.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", account.uid);
            jsonObject.put("j", account.version);
            if (account.version == -1) {
                return jsonObject;
            }
            jsonObject.put("a", BackupJson.encryptField(account.accountName));
            jsonObject.put("b", BackupJson.encryptField(account.userName));
            jsonObject.put("c", BackupJson.encryptField(account.password));
            jsonObject.put("d", account.labelIndex);
            jsonObject.put("f", BackupJson.encryptField(account.website));

            // 通用字段
            BackupJson.putCredentialFields(account, jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static OtpAuthEntity otpFromJson(JSONObject jsonObject) {
        // A missing j reads as 0, so only an explicit -1 yields a deletion marker. Counter and
        // type default to 0. The keys yb and yc here are entry-level and do not clash with the
        // top-level arrays of the same names.
        final OtpAuthEntity otpAuth = new OtpAuthEntity();
        otpAuth.uid = jsonObject.optString("i");
        otpAuth.version = jsonObject.optInt("j");
        if (otpAuth.version == -1) {
            return otpAuth;
        }
        otpAuth.userName = BackupJson.decryptField(jsonObject.optString("b"));
        otpAuth.secret = BackupJson.decryptField(jsonObject.optString("yd"));
        otpAuth.provider = BackupJson.decryptField(jsonObject.optString("yc"));
        otpAuth.counter = jsonObject.optInt("yb", 0);
        otpAuth.type = jsonObject.optInt("ya", 0);

        // 通用字段
        BackupJson.readSyncTimes(otpAuth, jsonObject);
        // The empty check runs after decryption, so a field that was stored empty, or whose
        // decryption yields empty, drops the whole entry.
        if (anyEmpty(otpAuth.userName, otpAuth.secret)) {
            return null;
        }
        return otpAuth;
    }

    private static JSONObject otpToJson(OtpAuthEntity otpAuth) {
        // Mirrors otpFromJson: encrypted user name, secret and provider, plain counter and type,
        // then only the insert and update times.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", otpAuth.uid);
            jsonObject.put("j", otpAuth.version);
            if (otpAuth.version == -1) {
                return jsonObject;
            }
            jsonObject.put("b", BackupJson.encryptField(otpAuth.userName));
            jsonObject.put("yd", BackupJson.encryptField(otpAuth.secret));
            jsonObject.put("yc", BackupJson.encryptField(otpAuth.provider));
            jsonObject.put("yb", otpAuth.counter);
            jsonObject.put("ya", otpAuth.type);

            // 通用字段
            BackupJson.putSyncTimes(otpAuth, jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the remark encrypted, and the times, usage count, last-use time and tag as plain
     * numbers. The keys must match readCredentialFields.
     */
    private static void putCredentialFields(BaseCredential credential, JSONObject object) throws JSONException {
        object.put("e", BackupJson.encryptField(credential.remark));
        object.put("g", credential.insertTime);
        object.put("h", credential.updateTime);
        // 添加使用频率和最近使用时间
        object.put("m", credential.frequency);
        object.put("n", credential.lastUseTime);
        object.put("o", credential.accountTag);
    }

    /**
     * Only the two sync times are written here; these entities carry no remark, frequency or tag.
     */
    private static void putSyncTimes(SyncableEntity ent, JSONObject object) throws JSONException {
        object.put("g", ent.insertTime);
        object.put("h", ent.updateTime);
    }

    @Nullable
    private static CustomAccount customFromJson(JSONObject jsonObject) {
        // Entries whose decrypted title or content is empty are dropped. Remark, usage and tag
        // come from the shared credential reader.
        final CustomAccount custom = new CustomAccount();
        custom.uid = jsonObject.optString("i");
        custom.version = jsonObject.optInt("j");
        if (custom.version == -1) {
            return custom;
        }
        custom.title = BackupJson.decryptField(jsonObject.optString("ba"));
        custom.content = BackupJson.decryptField(jsonObject.optString("bb"));

        // 通用字段
        BackupJson.readCredentialFields(custom, jsonObject);
        if (anyEmpty(custom.title, custom.content)) {
            return null;
        }
        return custom;
    }

    private static JSONObject customToJson(CustomAccount custom) {
        // Writes title and content encrypted under ba and bb, then the shared credential fields.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", custom.uid);
            jsonObject.put("j", custom.version);
            if (custom.version == -1) {
                return jsonObject;
            }
            jsonObject.put("ba", BackupJson.encryptField(custom.title));
            jsonObject.put("bb", BackupJson.encryptField(custom.content));

            // 通用字段
            BackupJson.putCredentialFields(custom, jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static CustomField customFieldFromJson(JSONObject jsonObject) {
        // The owning account uid in be is stored and read in clear text and is not checked. Only
        // an empty key or value drops the entry.
        final CustomField field = new CustomField();
        field.uid = jsonObject.optString("i");
        field.version = jsonObject.optInt("j");
        if (field.version == -1) {
            return field;
        }
        field.key = BackupJson.decryptField(jsonObject.optString("bc"));
        field.value = BackupJson.decryptField(jsonObject.optString("bd"));
        field.accountUId = jsonObject.optString("be");

        // 通用字段
        BackupJson.readSyncTimes(field, jsonObject);
        if (anyEmpty(field.key, field.value)) {
            return null;
        }
        return field;
    }

    private static JSONObject customFieldToJson(CustomField field) {
        // Mirror of customFieldFromJson; be stays plain on both sides.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", field.uid);
            jsonObject.put("j", field.version);
            if (field.version == -1) {
                return jsonObject;
            }
            jsonObject.put("bc", BackupJson.encryptField(field.key));
            jsonObject.put("bd", BackupJson.encryptField(field.value));
            jsonObject.put("be", field.accountUId);

            // 通用字段
            BackupJson.putSyncTimes(field, jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static WalletAccount walletFromJson(JSONObject jsonObject) {
        // Public key and address are read as plain strings while the other text fields are
        // decrypted, matching walletToJson. An entry is dropped if coin name, wallet name, private
        // key or address is empty; password, key store and alias may be empty.
        final WalletAccount wallet = new WalletAccount();
        wallet.uid = jsonObject.optString("i");
        wallet.version = jsonObject.optInt("j");
        if (wallet.version == -1) {
            return wallet;
        }
        wallet.coinName = BackupJson.decryptField(jsonObject.optString("ad"));
        wallet.walletName = BackupJson.decryptField(jsonObject.optString("aa"));
        wallet.privateKey = BackupJson.decryptField(jsonObject.optString("ab"));
        wallet.publicKey = jsonObject.optString("ac");
        wallet.password = BackupJson.decryptField(jsonObject.optString("c"));
        wallet.address = jsonObject.optString("ae");
        wallet.keyStore = BackupJson.decryptField(jsonObject.optString("ag"));
        wallet.alias = BackupJson.decryptField(jsonObject.optString("af"));

        // 通用字段
        BackupJson.readCredentialFields(wallet, jsonObject);

        if (anyEmpty(wallet.coinName, wallet.walletName, wallet.privateKey, wallet.address)) {
            return null;
        }
        return wallet;
    }

    private static JSONObject walletToJson(WalletAccount wallet) {
        // The password reuses the login key c, and the public key and address skip encryption;
        // walletFromJson reads them back the same way.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", wallet.uid);
            jsonObject.put("j", wallet.version);
            if (wallet.version == -1) {
                return jsonObject;
            }
            jsonObject.put("ad", BackupJson.encryptField(wallet.coinName));
            jsonObject.put("aa", BackupJson.encryptField(wallet.walletName));
            jsonObject.put("ab", BackupJson.encryptField(wallet.privateKey));
            jsonObject.put("ac", wallet.publicKey);
            jsonObject.put("c", BackupJson.encryptField(wallet.password));
            jsonObject.put("ae", wallet.address);
            jsonObject.put("ag", BackupJson.encryptField(wallet.keyStore));
            jsonObject.put("af", BackupJson.encryptField(wallet.alias));

            // 通用字段
            BackupJson.putCredentialFields(wallet, jsonObject);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static WebDavAccount webDavFromJson(JSONObject object) {
        // User name, password and address go through decryptWebDavField, so values stored without
        // encryption still load. The provider name, tag and backup time are plain. An entry is
        // dropped if any of the three text fields ends up empty.
        final WebDavAccount webDav = new WebDavAccount();
        webDav.uid = object.optString("i");
        webDav.version = object.optInt("j");
        if (webDav.version == -1) {
            return webDav;
        }
        webDav.username = BackupJson.decryptWebDavField(object.optString("bg"));
        webDav.password = BackupJson.decryptWebDavField(object.optString("bh"));
        webDav.providerName = object.optString("bi");
        webDav.address = BackupJson.decryptWebDavField(object.optString("bf"));
        webDav.providerTag = object.optInt("bj");
        webDav.backupTime = object.optLong("bk");

        // 通用字段
        BackupJson.readSyncTimes(webDav, object);

        if (anyEmpty(webDav.username, webDav.password, webDav.address)) {
            return null;
        }

        return webDav;
    }

    private static JSONObject webDavToJson(WebDavAccount webDav) {
        // Writes with the ordinary encryptField; the tolerant handling exists only on the reading
        // side.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i", webDav.uid);
            jsonObject.put("j", webDav.version);
            if (webDav.version == -1) {
                return jsonObject;
            }
            jsonObject.put("bi", webDav.providerName);
            jsonObject.put("bg", BackupJson.encryptField(webDav.username));
            jsonObject.put("bh", BackupJson.encryptField(webDav.password));

            jsonObject.put("bf", BackupJson.encryptField(webDav.address));

            jsonObject.put("bk", webDav.backupTime);
            jsonObject.put("bj", webDav.providerTag);

            // 通用字段
            BackupJson.putSyncTimes(webDav, jsonObject);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static String decryptField(String field) {
        // Null or empty input yields null instead of an exception, which lets the anyEmpty checks
        // drop entries with missing fields. The key check comes second, so empty fields decode
        // even before initEncryptKey.
        if (TextUtils.isEmpty(field)) {
            return null;
        }
        if (TextUtils.isEmpty(encryptKey)) {
            throw new AppException("ENCRYPT_KEY is null, please init it first!");
        }
        return CryptoUtils.decrypt(encryptKey, field);
    }

    /** Backups written before these fields were encrypted hold them in clear text, which is kept as it is. */
    private static String decryptWebDavField(String field) {
        // The raw text is returned only when decryptField gives null; for an empty input that
        // means returning the empty or null input itself, which anyEmpty then rejects.
        final String plain = BackupJson.decryptField(field);
        return plain == null ? field : plain;
    }

    public static String encryptField(String field) {
        // Null or empty input becomes the empty string, so such a field round-trips to null
        // through decryptField. Because the key check comes second, empty fields encode without a
        // key.
        if (TextUtils.isEmpty(field)) {
            return "";
        }
        if (TextUtils.isEmpty(encryptKey)) {
            throw new AppException("ENCRYPT_KEY is null, please init it first!");
        }
        return CryptoUtils.encrypt(encryptKey, field);
    }

    private static boolean anyEmpty(String... fields) {
        // Returns true at the first null or empty argument and false when none is, including when
        // it is called with no arguments.
        for (String field : fields) {
            if (TextUtils.isEmpty(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts names ending in either of the two backup extensions. endsWith is case-sensitive, so
     * an upper-case extension is rejected.
     */
    public static boolean isBackupFile(String name) {
        //noinspection RedundantIfStatement
        if (TextUtils.isEmpty(name)) {
            return false;
        } else if (name.endsWith(".denglu1") || name.endsWith(".denglu1backup")) {
            return true;
        } else {
            return false;
        }
    }

    public static String newBackupFileName() {
        // New backups get the shorter of the two extensions accepted by isBackupFile.
        return timestamp() + ".denglu1";
    }

    public static String newTextFileName() {
        return timestamp() + ".txt";
    }

    private static String timestamp() {
        // Uses local time to the second, so two names made within the same second are identical. A
        // new formatter is built per call because SimpleDateFormat is not thread-safe, and the
        // fixed locale keeps the digits stable.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
    }

    public static void initEncryptKey(UserEntity user) {
        // Throws IllegalStateException when the user, password or saltMasterKey is null. With no
        // masterKey on the user, it uses the key cached under the user's rowId; if there is none,
        // it derives a key from password and salt and stores it. With a masterKey present, that
        // key is used, after a one-time re-derivation check while the flag is unset.
        if (user == null || user.password == null || user.saltMasterKey == null) {
            throw new IllegalStateException("user/user.password/user.salt is empty");
        }
        if (TextUtils.isEmpty(user.masterKey)) {
            // 尚未存在masterKey，尝试从缓存中查询
            String key = DataCenter.getUserDao().getMasterKeyByRowId(String.valueOf(user.rowId));
            if (!TextUtils.isEmpty(key)) {
                // key有缓存，直接使用
                encryptKey = key;
                return;
            }
            // key无缓存，直接生成并存放缓存
            key = KeyDeriver.deriveKey(user.password, user.saltMasterKey);
            // The derived key is stored so that later calls take the cached path above instead of
            // deriving again.
            DataCenter.getUserDao().updateMasterKey(key);
            encryptKey = key;
        } else {
            // 仅校验一次masterKey，不一致时以重新生成的为准
            // The "checked once" flag is kept in GeneralKVs' string entries until AppKVs has
            // isMasterKeyFixed/setMasterKeyFixed.
            if (!"1".equals(AppKVs.getInstance().getString("master_key_fixed"))) {
                // The flag is written before the comparison, so later calls skip the re-derivation
                // whatever its outcome.
                AppKVs.getInstance().putString("master_key_fixed", "1");
                final String fixKey = KeyDeriver.deriveKey(user.password, user.saltMasterKey);
                // When the re-derived key differs, both the stored copy and the in-memory user are
                // updated, so the assignment below picks up the new key.
                if (!user.masterKey.equals(fixKey)) {
                    // 修复缓存
                    DataCenter.getUserDao().updateMasterKey(fixKey);
                    // 更新内存
                    user.masterKey = fixKey;
                }
            }
            // 直接使用
            encryptKey = user.masterKey;
        }
    }
}
