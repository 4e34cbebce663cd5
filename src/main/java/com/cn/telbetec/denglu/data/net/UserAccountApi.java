/*
 * Wraps the account server's HTTP endpoints as RxJava Observables and keeps the local user store
 * in step with each answer. Most public methods share one chain: build a JSON body with the
 * current user's uid and token, pass it through RxTransformers.beforeRequest, call the lazily
 * built AccountApi, unwrap the response with RxTransformers.afterRequest, then write the result
 * into DataCenter, AppKVs or a DAO before handing it to the main thread. Key derivation and field
 * encryption run on the computation scheduler and database writes on the io scheduler. One shared
 * Retrofit, the AccountApi built from it and the last generated share key pair live on a single
 * instance.
 */
package com.cn.telbetec.denglu.data.net;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.api.ApiException;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.entity.AssetJsonObject;
import com.cn.telbetec.denglu.entity.BackupData;
import com.cn.telbetec.denglu.entity.CheckStatus;
import com.cn.telbetec.denglu.entity.CloudDataDetail;
import com.cn.telbetec.denglu.entity.DeviceInfo;
import com.cn.telbetec.denglu.entity.InviteActivityInfo;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginTemplate;
import com.cn.telbetec.denglu.entity.MemberInfo;
import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.entity.SecureThing;
import com.cn.telbetec.denglu.entity.ShareAccount;
import com.cn.telbetec.denglu.entity.ShareKeyPair;
import com.cn.telbetec.denglu.entity.SyncSummary;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.ObservableSource;

import app.util.JsonRequestBodies;
import app.util.AppContextHolder;
import app.util.LogUtils;
import app.util.TextFormat;
import app.util.ValidateUtils;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.RxTransformers;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

import app.database2.DataCenter;

import api.AccountApi;

import app.database.DbUtils;

import device.DeviceIdProvider;

import encoder.AccountContentEncoder;

import app.backup.BackupJson;
import app.backup.CryptoUtils;
import app.backup.KeyDeriver;
import app.backup.KeyPairUtils;

import app.network.HttpClientBuilder;

import network.HttpClientFactory;

/**
 * Singleton. Every caller shares the lazily created Retrofit and AccountApi, and the share key
 * pair held between generating keys and saving them.
 */
public final class UserAccountApi {

    /**
     * Filled once by getRetrofit: index 0 holds the encoded private key and index 1 the encoded
     * public key of the pair handed to the HTTP client builder as its client certificate.
     */
    private final String[] rsaKeys = new String[2];
    /**
     * Created on the first getApiService call from getRetrofit and reused by every request after
     * that.
     */
    private AccountApi api;
    /**
     * Null until the first getRetrofit call. Building it also generates the key pair stored in
     * rsaKeys.
     */
    private Retrofit retrofit;
    /**
     * Set by attachShareKeys with the plain public and private share keys, then read by
     * saveShareKeyPair once the server accepts them. If two key-creation chains overlap, the save
     * uses whichever pair was generated last.
     */
    private ShareKeyPair shareKeyPair;

    /**
     * Private so that the only instance is the one InstanceHolder creates.
     */
    private UserAccountApi() {
    }

    /**
     * Returns the one instance. It is created the first time InstanceHolder is loaded.
     */
    public static UserAccountApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Persists the prepared user. It saves the user and member info when two-factor auth is off,
     * or when this is a first login finishing a two-factor step (isReLogin false, isTwoFAuth
     * true). A plain login with two-factor on (both flags false) saves nothing and returns the
     * entity unchanged so the two-factor step can follow. The member info is also placed on the
     * in-memory user after refreshMemberType.
     */
    private static UserEntity updateUserEntityLocal(boolean isReLogin, boolean isTwoFAuth, UserEntity userEntity) {
        if (userEntity.isTwoFAuthOff() || (!isReLogin && isTwoFAuth)) {
            DataCenter.getUserDao().saveUser(userEntity);
            if (userEntity.memberInfo != null) {
                DataCenter.getMemberInfoDao().saveMember(userEntity.memberInfo);
                userEntity.memberInfo.refreshMemberType();
                DataCenter.getUser().memberInfo = userEntity.memberInfo;
            }
        }
        // A re-login always saves the user, even when the branch above was skipped. When both
        // branches run, saveUser is called twice.
        if (isReLogin) {
            DataCenter.getUserDao().saveUser(userEntity);
        }
        return userEntity;
    }

    /**
     * Uses the same condition as updateUserEntityLocal, so keys are only derived for users that
     * will be saved. The master key comes from the entry password and the server's saltMasterKey.
     * The stored share private key is decrypted with that master key only when it is non-empty.
     */
    private static UserEntity prepareUserEntity(boolean isReLogin, boolean isTwoFAuth, String entryPassword, UserEntity userEntity) {
        if (userEntity.isTwoFAuthOff() || (!isReLogin && isTwoFAuth)) {
            // The derived key is assigned to the entity and kept in a local variable, so the
            // decrypt call below uses the key just derived rather than anything cached.
            final String masterKey = userEntity.masterKey = KeyDeriver.deriveKey(entryPassword, userEntity.saltMasterKey);
            userEntity.password = entryPassword;
            // An empty or null sharePriKey means the user has no share key pair yet, so decryption
            // is skipped and the field is left as received.
            if (!TextUtils.isEmpty(userEntity.sharePriKey)) {
                userEntity.sharePriKey = CryptoUtils.decrypt(masterKey, userEntity.sharePriKey);
            }
        }
        return userEntity;
    }

    /**
     * Body of userEntityTransformer: prepares the entity, then persists it. The flags and entry
     * password are captured when the transformer is created, not when it is subscribed.
     */
    private static ObservableSource applyUserEntityChange(boolean isReLogin, boolean isTwoFAuth, String entryPassword,
                                             Observable<UserEntity> upstream) {
        // Key derivation is CPU-bound, so it runs on the computation scheduler. The DAO writes
        // that follow are moved to the io scheduler.
        return upstream.observeOn(Schedulers.computation())
                .map(userEntity -> prepareUserEntity(isReLogin, isTwoFAuth, entryPassword, userEntity))
                .observeOn(Schedulers.io())
                .map(userEntity -> updateUserEntityLocal(isReLogin, isTwoFAuth, userEntity));
    }

    /**
     * Used as the filter in searchUsers. An empty or null name stops the chain before any request
     * is made.
     */
    private static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * ----------------------------------- 基础接口操作 ---------------------------------------------
     */

    /**
     * 修改邮箱，成功后保存新邮箱   String newEmail, String vCode ---> ResponseEntity ---> Void
     *
     * @param newEmail 新的邮箱
     * @param vCode    验证码
     */
    public Observable<Void> changeEmail(String newEmail, String vCode) {
        // The body is built when changeEmail is called, so it carries the uid and token current at
        // that moment, not at subscription.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("newEmail", newEmail);
        params.addProperty("vCode", vCode);
        // afterRequest comes after saveNewEmail, so the local email is updated only when the raw
        // ResponseEntity reports success. Subscribers get Void either way.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestEmailChange)
                .map(entity -> saveNewEmail(newEmail, entity))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> requestEmailChange(JsonObject body) {
        return getApiService().changeEmail(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Writes the new email only when the response reports success. The entity is passed on
     * unchanged so afterRequest can unwrap it or raise its error.
     */
    private static ResponseEntity<Void> saveNewEmail(String newEmail, ResponseEntity<Void> entity) {
        if (entity.isSuccess()) {
            DataCenter.getUserDao().updateEmail(newEmail);
        }
        return entity;
    }

    /**
     * 修改手机 newPhone vCode  ---> ResponseEntity ---> Void 成功后保存新手机号
     *
     * @param newPhone 新的手机号
     * @param vCode    验证码
     */
    public Observable<Void> changePhoneNumber(String newPhone, String vCode) {
        // Same pattern as changeEmail: the body is built at call time and the local phone is
        // written only when the response reports success.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("newPhoneNumber", newPhone);
        params.addProperty("vCode", vCode);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestPhoneChange)
                .map(entity -> saveNewPhone(newPhone, entity))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> requestPhoneChange(JsonObject body) {
        return getApiService().changePhoneNumber(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Passes the response on untouched after the conditional DAO write, so afterRequest still sees
     * any failure.
     */
    private static ResponseEntity<Void> saveNewPhone(String newPhone, ResponseEntity<Void> entity) {
        if (entity.isSuccess()) {
            DataCenter.getUserDao().updatePhone(newPhone);
        }
        return entity;
    }

    /**
     * 请求更改用户密码，成功后用返回的 token 和新密码派生的 masterKey 更新本地用户
     *
     * @param password    新密码
     * @param passwordTip 新密码提示
     */
    public Observable<Boolean> changePassword(@NonNull String password, @NonNull String passwordTip) {
        // The request body is built inside flatMap, so the user's current password, token and
        // share key are read at subscription. afterRequest yields the new token as a String. The
        // computation step pairs it with a freshly derived master key, and the io step stores
        // both.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(unused -> requestPasswordChange(password, passwordTip, unused))
                .compose(RxTransformers.afterRequest())
                .observeOn(Schedulers.computation())
                .map(newToken -> buildPasswordCredentials(password, newToken))
                .observeOn(Schedulers.io())
                .map(credentials -> savePasswordCredentials(password, passwordTip, credentials))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the old and new passwords and the password tip along with a description of this
     * device.
     */
    private ObservableSource<ResponseEntity<String>> requestPasswordChange(String password, String passwordTip, Integer unused) {
        final UserEntity user = DataCenter.getUser();
        encryptPassword(user.password);
        encryptPassword(password);
        final JsonObject params = new JsonObject();
        params.addProperty("userId", user.uid);
        params.addProperty("token", user.token);
        params.addProperty("oldPassword", user.password);
        params.addProperty("newPassword", password);
        params.addProperty("newPasswordTip", passwordTip);
        // Only users with a share key pair send newSharePriKey. The decrypted share private key
        // held in memory is encrypted under a key derived from the new password and the existing
        // saltMasterKey. This matches prepareUserEntity, which decrypts it with the master key at
        // the next login.
        if (user.hasSharePair()) {
            params.addProperty("newSharePriKey",
                    CryptoUtils.encrypt(KeyDeriver.deriveKey(password, DataCenter.getUser().saltMasterKey), user.sharePriKey));
        }

        // Only DeviceInfo fields marked @Expose are serialized into the body. The same Gson
        // configuration is used wherever device info is sent.
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.loadDeviceInfo();
        params.add("deviceInfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(deviceInfo));

        return getApiService().changePassword(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Returns a two-slot array: index 0 is the new token, index 1 the master key derived from the
     * new password and the unchanged salt. savePasswordCredentials reads the slots in that order.
     */
    private static String[] buildPasswordCredentials(String password, String newToken) {
        return new String[]{newToken, KeyDeriver.deriveKey(password, DataCenter.getUser().saltMasterKey)};
    }

    /**
     * The in-memory user's token, master key, password and tip change only when the DAO reports
     * the save succeeded. Otherwise the memory copy keeps the old credentials and the result is
     * false.
     */
    private static Boolean savePasswordCredentials(String password, String passwordTip, String[] credentials) {
        if (DataCenter.getUserDao().saveCredentials(password, credentials[0], credentials[1])) {
            DataCenter.getUser().token = credentials[0];
            DataCenter.getUser().masterKey = credentials[1];
            DataCenter.getUser().password = password;
            DataCenter.getUser().passwordTip = passwordTip;
            return true;
        }
        return false;
    }

    /**
     * 获取用户列表
     */
    public Observable<List<UserEntity>> getUserList() {
        // Waits 1000 ms after beforeRequest before fetching. With a single emitted value,
        // switchMap behaves like flatMap; the only way to stop the request is to dispose during
        // the delay.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .delay(1000L, TimeUnit.MILLISECONDS)
                .switchMap(this::fetchUserList)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the users returned by getMySharedUsers. The body is serialized to a string first and
     * sent through createJsonRequestBody.
     */
    private ObservableSource<ResponseEntity<List<UserEntity>>> fetchUserList(Integer unused) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", DataCenter.getUser().uid);
        jsonObject.addProperty("token", DataCenter.getUser().token);
        return getApiService().getMySharedUsers(JsonRequestBodies.createJsonRequestBody(jsonObject.toString()));
    }

    /**
     * Final step of signUp. It inserts the new user, saves member info when the server supplied
     * it, and always returns true. DAO failures surface only as thrown errors.
     */
    private static Boolean persistUserSession(UserEntity entity) {
        DataCenter.getUserDao().insertUser(entity);
        if (entity.memberInfo != null) {
            DataCenter.getMemberInfoDao().saveMember(entity.memberInfo);
        }
        return true;
    }

    /**
     * 获取服务端绑定的安全密钥，解密后保存到本地
     */
    @WorkerThread
    public Observable<SecureThing> getSecureThing() {
        // No observeOn to the main thread, hence @WorkerThread. Results arrive on the computation
        // thread that decrypted them.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestSecureThing)
                .compose(UserAccountApi::unwrapSecureThingResponse)
                .observeOn(Schedulers.computation())
                .map(UserAccountApi::decryptSecureThing)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asks the restoreThingBindInfo endpoint for the bind record stored for this user.
     */
    private ObservableSource<ResponseEntity<SecureThing>> requestSecureThing(Integer unused) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);

        return getApiService().restoreThingBindInfo(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Used with compose in place of afterRequest. It lets this chain keep the null-data case,
     * which it turns into an empty SecureThing.
     */
    private static ObservableSource<SecureThing> unwrapSecureThingResponse(Observable<ResponseEntity<SecureThing>> upstream) {
        return upstream.flatMap(UserAccountApi::unwrapSecureThing);
    }

    /**
     * A failed response becomes an ApiException error. A successful response with no data yields a
     * new SecureThing rather than an error, and decryptSecureThing sees that object as unbound.
     */
    private static ObservableSource<SecureThing> unwrapSecureThing(ResponseEntity<SecureThing> responseEntity) {
        if (!responseEntity.isSuccess()) {
            return Observable.error(new ApiException(responseEntity));
        }
        final SecureThing data = responseEntity.getData();
        if (data == null) {
            return Observable.just(new SecureThing());
        }
        return Observable.just(data);
    }

    /**
     * Only a bound record is decrypted, stored in the SecureThing table and flagged in AppKVs.
     * initEncryptKey must run before decryptField, so the field cipher uses the current user's
     * key. An unbound record passes through with no local change.
     */
    private static SecureThing decryptSecureThing(SecureThing entity) {
        if (!entity.isUnbound()) {
            LogUtils.logWithTag("MainSource", "thing before decrypt = " + entity.toString());
            BackupJson.initEncryptKey(DataCenter.getUser());
            entity.pubKey = BackupJson.decryptField(entity.pubKey);
            entity.bindId = BackupJson.decryptField(entity.bindId);
            LogUtils.logWithTag("MainSource", "thing after decrypt = " + entity.toString());
            // 解密后保存到本地表
            DataCenter.getSecureThingDao().insertSecureThing(entity);
            // 绑定标记
            AppKVs.getInstance().setSecureThingBound(true);
        }
        return entity;
    }

    /**
     * 加密后上传绑定的安全密钥
     *
     * @param secureThing 安全密钥
     */
    public Observable<Boolean> saveSecureThing(@NonNull SecureThing secureThing) {
        // Encryption edits the caller's SecureThing in place. After subscription, the object
        // passed in holds encrypted pubKey and bindId values.
        return Observable.just(secureThing)
                .observeOn(Schedulers.computation())
                .map(UserAccountApi::encryptSecureThing)
                .observeOn(Schedulers.io())
                .flatMap(encryptedThing -> uploadBindInfo(secureThing, encryptedThing))
                .compose(RxTransformers.afterRequest())
                .map(success -> markBindInfoSaved(success));
    }

    private ObservableSource<ResponseEntity<Boolean>> uploadBindInfo(SecureThing originalThing, SecureThing encryptedThing) {
        final JsonObject params = new JsonObject();
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.add("bindInfo", gson.toJsonTree(originalThing));

        return getApiService().backupThingBindInfo(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * afterRequest has turned the response into its Boolean data. Only true sets the bound flag;
     * false leaves the flag as it was.
     */
    private static Boolean markBindInfoSaved(Boolean success) {
        if (success) {
            AppKVs.getInstance().setSecureThingBound(true);
        }
        return success;
    }

    /**
     * Same key setup as decryptSecureThing, but in the other direction. The two must stay
     * symmetric, or a record uploaded here cannot be restored by getSecureThing.
     */
    private static SecureThing encryptSecureThing(SecureThing entity) {
        LogUtils.logWithTag("MainSource", "thing before encrypt = " + entity.toString());
        BackupJson.initEncryptKey(DataCenter.getUser());
        entity.pubKey = BackupJson.encryptField(entity.pubKey);
        entity.bindId = BackupJson.encryptField(entity.bindId);
        LogUtils.logWithTag("MainSource", "thing after encrypt = " + entity.toString());
        return entity;
    }

    /**
     * 获得同步信息
     */
    public Observable<SyncSummary> getSyncSummary() {
        // Fetches every account from getAllAccounts. It parses the JSON into BackupData on the
        // computation thread, then lets BackupJson.syncBackup merge it and produce the summary on
        // the io thread.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestSyncSummary)
                .compose(RxTransformers.afterRequest())
                .observeOn(Schedulers.computation())
                .map(UserAccountApi::parseBackupData)
                .observeOn(Schedulers.io())
                .map(BackupJson::syncBackup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<JsonElement>> requestSyncSummary(JsonObject body) {
        return getApiService().getAllAccounts(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * initEncryptKey runs first so parseBackup can read encrypted fields with the current user's
     * key. The JsonElement is turned back into text because parseBackup takes a string.
     */
    private static BackupData parseBackupData(JsonElement element) {
        BackupJson.initEncryptKey(DataCenter.getUser());
        return BackupJson.parseBackup(element.toString());
    }

    /**
     * 备份数据到服务器
     */
    public Observable<CloudDataDetail> backupData() {
        // The rowId only starts the chain. loadBackupData builds the backup from local stores and
        // ignores its argument.
        return Observable.just(DataCenter.getUser().rowId)
                .compose(RxTransformers.onStart())
                .compose(RxTransformers.beforeRequest())
                .observeOn(Schedulers.io())
                .flatMap(UserAccountApi::loadBackupData)
                .observeOn(Schedulers.computation())
                .flatMap(this::uploadBackupData)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::updateLastSyncTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An empty local backup ends the chain with AppException 1003 before any request is sent.
     */
    private static ObservableSource<BackupData> loadBackupData(Integer ignore) {
        final BackupData backupData = BackupJson.buildBackupData();
        if (backupData.isEmpty()) {
            return Observable.error(new AppException(1003));
        }
        return Observable.just(backupData);
    }

    /**
     * Uses org.json rather than Gson because backupToJson's result is placed under accountList.
     * The JSONException from put is passed to the Observable as an error.
     */
    private ObservableSource<ResponseEntity<CloudDataDetail>> uploadBackupData(BackupData backupData) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", DataCenter.getUser().uid);
        jsonObject.put("token", DataCenter.getUser().token);
        // Sets the field cipher key before serializing, so the account list is encrypted with the
        // current user's key.
        BackupJson.initEncryptKey(DataCenter.getUser());
        jsonObject.put("accountList", BackupJson.backupToJson(backupData));
        return getApiService().backupToCloud(JsonRequestBodies.createJsonRequestBody(jsonObject.toString()));
    }

    /**
     * Runs only after a successful upload. It flushes BackupJson's stores, then records the sync
     * time twice: as epoch milliseconds through setLastSyncTime, and as formatted text under the
     * key_last_sync_time string key. The same text is placed on the returned detail.
     */
    private static CloudDataDetail updateLastSyncTime(CloudDataDetail detail) {
        BackupJson.flushAllStores();
        final long now = System.currentTimeMillis();
        final String currentTime = TextFormat.formatDateTime(now);
        AppKVs.getInstance().setLastSyncTime(now);
        AppKVs.getInstance().putString(AppContextHolder.getContext().getString(R.string.key_last_sync_time), currentTime);
        detail.lastSyncTime = currentTime;
        return detail;
    }

    public Observable<Void> syncAccounts() {
        // t1 is taken before the chain is built and passed with 1000 ms to minDuration. The chain
        // posts the user id and token to the deleteCloudData endpoint.
        final long t1 = System.currentTimeMillis();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", DataCenter.getUser().uid);
        jsonObject.addProperty("token", DataCenter.getUser().token);
        return Observable.just(jsonObject)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 1000L))
                .flatMap(this::requestSyncData)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> requestSyncData(JsonObject body) {
        return getApiService().deleteCloudData(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 获得所有设备信息，并标记当前设备
     */
    public Observable<List<DeviceInfo>> getDeviceList() {
        // Fetches the login devices with a 500 ms minDuration measured from the call, then flags
        // the entry for this device.
        final long t1 = System.currentTimeMillis();
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(this::fetchDeviceList)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::markCurrentDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<List<DeviceInfo>>> fetchDeviceList(Integer unused) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().getLoginDeviceList(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Compares each udid with this device's id and marks only the first match as local. Entries
     * with a null udid are skipped, and a list with no match is returned unchanged.
     */
    private static List<DeviceInfo> markCurrentDevice(List<DeviceInfo> list) {
        final String localDeviceId = DeviceIdProvider.getDeviceId();
        String currentId;
        for (DeviceInfo deviceInfo : list) {
            currentId = deviceInfo.getUdid();
            if (currentId != null && currentId.equals(localDeviceId)) {
                deviceInfo.setLocal(true);
                break;
            }
        }
        return list;
    }

    /**
     * 修改密码提示
     *
     * @param passwordTip 新提示
     */
    public Observable<Boolean> updatePasswordTip(String passwordTip) {
        // The tip is written locally through updateSharePasswordTip only when the server returns
        // true.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("newPasswordTip", passwordTip);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestPasswordTipUpdate)
                .compose(RxTransformers.afterRequest())
                .map(success -> saveSharePasswordTip(passwordTip, success))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> requestPasswordTipUpdate(JsonObject body) {
        return getApiService().updatePasswordTip(JsonRequestBodies.toRequestBody(body));
    }

    private static Boolean saveSharePasswordTip(String passwordTip, Boolean success) {
        if (success) {
            DataCenter.getUserDao().updateSharePasswordTip(passwordTip);
        }
        return success;
    }

    /**
     * 获取分享账号列表，按分享开始时间倒序
     *
     * @param shareListType 列表类型，0 或 1
     */
    public Observable<List<ShareAccount>> getShareAccountList(int shareListType) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        final long t1 = System.currentTimeMillis();
        // 800 ms minDuration from the call time. The list is fetched by type, then names are
        // filled and the list sorted on the computation thread.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 800L))
                .flatMap(body -> requestShareList(shareListType, body))
                .compose(RxTransformers.afterRequest())
                .observeOn(Schedulers.computation())
                .map(list -> sortShareAccounts(shareListType, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<List<ShareAccount>>> requestShareList(int shareListType, JsonObject body) {
        // 0 selects accounts the user has shared and 1 accounts shared with the user.
        switch (shareListType) {
            case 0:
                return getApiService().getMySharedAccounts(JsonRequestBodies.toRequestBody(body));
            case 1:
                return getApiService().getSharedWithMeAccounts(JsonRequestBodies.toRequestBody(body));
            default:
                // Any other type throws inside flatMap, so the subscriber gets an
                // IllegalArgumentException error and no request is sent.
                throw new IllegalArgumentException("unknown shareListType");
        }
    }

    /**
     * 按分享id删除分享
     *
     * @param shareId 分享id
     */
    public Observable<Boolean> requestShareList(String shareId) {
        // Posts the share id to deleteSharedAccount and emits the Boolean that afterRequest
        // unwraps.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("shareId", shareId);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestShareDeletion)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> requestShareDeletion(JsonObject body) {
        return getApiService().deleteSharedAccount(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Forwards to decryptAndSortShareAccounts with the argument order swapped. The list type is
     * not used by the sort.
     */
    private List<ShareAccount> sortShareAccounts(int shareListType, List<ShareAccount> list) {
        return decryptAndSortShareAccounts(list, shareListType);
    }

    private List<ShareAccount> decryptAndSortShareAccounts(List<ShareAccount> list, int shareListType) {
        final Gson gson = new Gson();
        for (ShareAccount shareAccount : list) {
            // Each accountContent must be a JSON object whose a member is a string. The entry's
            // account name is set from that member, and a missing member gives a null name.
            shareAccount.setAccountName((String) gson.fromJson(shareAccount.accountContent, Map.class).get("a"));
        }
        // Sorts the list in place and returns the same instance.
        Collections.sort(list, UserAccountApi::compareShareStartTime);
        return list;
    }

    /**
     * Negating Long.compare gives newest first. Start times 100, 300 and 200 sort as 300, 200,
     * 100. Long.compare only returns -1, 0 or 1, so the negation cannot overflow.
     */
    private static int compareShareStartTime(ShareAccount entity1, ShareAccount entity2) {
        return -Long.compare(entity1.shareStartTime, entity2.shareStartTime);
    }

    /**
     * 获取检查状态
     */
    public Observable<CheckStatus> getCheckStatus() {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        final long t1 = System.currentTimeMillis();
        // Posts uid and token to checkAccountStatus with an 800 ms minDuration and emits the
        // CheckStatus data.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 800L))
                .flatMap(this::requestCheckStatus)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<CheckStatus>> requestCheckStatus(JsonObject body) {
        return getApiService().checkAccountStatus(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 输入账号查询是否可用
     */
    public Observable<Boolean> checkUserNameAvailable(String userName) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("userName", userName);
        // Same delayed, single-shot pattern as getUserList: the check is sent 1000 ms after
        // beforeRequest with the uid, token and requested name.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .delay(1000L, TimeUnit.MILLISECONDS)
                .switchMap(this::requestUserNameCheck)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    private ObservableSource<ResponseEntity<Boolean>> requestUserNameCheck(JsonObject body) {
        return getApiService().existedUserName(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 输入邮箱查询是否可用，true 表示未被注册
     */
    public Observable<Boolean> checkEmail(String email) {
        // Sends only the email, with no uid or token, so it can run before anyone is logged in.
        // Emits the server's Boolean after a 1000 ms delay.
        final JsonObject params = new JsonObject();
        params.addProperty("email", email);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .delay(1000L, TimeUnit.MILLISECONDS)
                .switchMap(this::requestEmailCheck)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> requestEmailCheck(JsonObject body) {
        return getApiService().checkEmail(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 生成密钥对并创建 Retrofit
     */
    @WorkerThread
    Retrofit getRetrofit() {
        // The first call generates an RSA key pair and builds the client. Key generation is slow,
        // hence @WorkerThread. Later calls return the cached instance and leave rsaKeys unchanged.
        if (retrofit == null) {
            final KeyPair keyPair = KeyPairUtils.generateKeyPair();
            final PublicKey publicKey = keyPair.getPublic();
            final PrivateKey privateKey = keyPair.getPrivate();
            // The private key goes in slot 0 and the public key in slot 1. setClientCertificate
            // receives the array in that order.
            rsaKeys[0] = KeyPairUtils.encodePrivateKey(privateKey);
            rsaKeys[1] = KeyPairUtils.encodePublicKey(publicKey);
            retrofit = new HttpClientBuilder()
                    .setBaseUrl("https://api.example/V6/")
                    .setGsonEnabled(true)
                    .enableHeaders()
                    .setRxJavaEnabled(false)
                    .setCacheEnabled(true)
                    .setClientCertificate(rsaKeys, HttpClientFactory.createTrustManager())
                    .addHostFilter("api.example")
                    .build();
        }
        return retrofit;
    }

    @WorkerThread
    private AccountApi getApiService() {
        // Every request method reaches the network through here. The first call also triggers
        // getRetrofit.
        if (api == null) {
            api = getRetrofit().create(AccountApi.class);
        }
        return api;
    }

    public Observable<Boolean> logout() {
        // Posts to deleteThingBindInfo. clearLocalLogin runs for both true and false, so any
        // Boolean from the server clears the local bind state. Only an error skips it.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::logoutDeviceById)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::clearLocalLogin)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The body holds only the uid and token. The rowId argument is the seed 0 and is not sent.
     */
    private ObservableSource<ResponseEntity<Boolean>> logoutDeviceById(Integer rowId) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().deleteThingBindInfo(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Clears the bound flag before deleting the stored SecureThing rows, then passes the server's
     * result on unchanged.
     */
    private static Boolean clearLocalLogin(Boolean success) {
        AppKVs.getInstance().setSecureThingBound(false);
        DataCenter.getSecureThingDao().deleteAllSecureThings();
        return success;
    }

    /**
     * 注销当前设备
     */
    public Observable<Boolean> logoutCurrentDevice() {
        // Unbinds this device on the server and wipes local login state only when the server
        // returns true.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::unbindCurrentDevice)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::clearLocalData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Identifies this device by DeviceIdProvider.getDeviceId. removeDevice sends the same request
     * for any udid.
     */
    private ObservableSource<ResponseEntity<Boolean>> unbindCurrentDevice(Integer unused) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("udid", DeviceIdProvider.getDeviceId());
        return getApiService().logoutLoginDevice(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Resets AppKVs login state first, then DataCenter. A false result leaves everything local in
     * place.
     */
    private static Boolean clearLocalData(Boolean result) {
        if (result) {
            AppKVs.resetLoginState();
            DataCenter.reset();
        }
        return result;
    }

    /**
     * 获取云端数据详情
     */
    public Observable<CloudDataDetail> getCloudDataDetail() {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        final long t1 = System.currentTimeMillis();
        // 360 ms minDuration from the call time. It emits the CloudDataDetail from
        // getCloudNumberDetail with no local writes.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 360L))
                .flatMap(this::requestCloudDataDetail)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<CloudDataDetail>> requestCloudDataDetail(JsonObject body) {
        return getApiService().getCloudNumberDetail(JsonRequestBodies.toRequestBody(body));
    }

    public Observable<MemberInfo> getMemberInfo() {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        final long t1 = System.currentTimeMillis();
        // minDuration sits after refreshMemberInfo here. The local save happens as soon as the
        // data arrives, and only the emission to the subscriber is subject to the 360 ms floor.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestMemberInfo)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::refreshMemberInfo)
                .compose(RxTransformers.minDuration(t1, 360L))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<MemberInfo>> requestMemberInfo(JsonObject body) {
        return getApiService().getMemberInfo(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Skips refreshMemberType and the DAO write when the in-memory member info equals the fetched
     * one, by MemberInfo.equals. Otherwise it refreshes, saves and replaces the in-memory copy.
     */
    private static MemberInfo refreshMemberInfo(MemberInfo memberInfo) {
        final MemberInfo currentInfo = DataCenter.getUser().memberInfo;
        if (currentInfo != null && currentInfo.equals(memberInfo)) {
            return memberInfo;
        }
        memberInfo.refreshMemberType();
        DataCenter.getMemberInfoDao().saveMember(memberInfo);
        DataCenter.getUser().memberInfo = memberInfo;
        return memberInfo;
    }

    /**
     * 兑换会员
     *
     * @param exchangeCode 兑换码
     */
    public Observable<MemberInfo> exchangeMemberCode(@NonNull String exchangeCode) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("exchangeCode", exchangeCode);
        final long t1 = System.currentTimeMillis();
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestExchange)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::saveMemberInfo)
                .compose(RxTransformers.minDuration(t1, 360L))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<MemberInfo>> requestExchange(JsonObject body) {
        return getApiService().exchangeMember(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Always refreshes, saves and replaces the in-memory member info with the exchange result,
     * without the equality short-cut used by refreshMemberInfo.
     */
    private static MemberInfo saveMemberInfo(MemberInfo memberInfo) {
        memberInfo.refreshMemberType();
        DataCenter.getMemberInfoDao().saveMember(memberInfo);
        DataCenter.getUser().memberInfo = memberInfo;
        return memberInfo;
    }

    /**
     * 购买会员
     *
     * @param months 购买的月数
     */
    public Observable<MemberInfo> purchaseMember(int months) {
        // Sends the month count to exchangeMemberByPoint. As in exchangeMemberCode, the result is
        // saved locally before the 360 ms minDuration.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("months", months);
        final long t1 = System.currentTimeMillis();
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestMemberPurchase)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::cacheMemberInfo)
                .compose(RxTransformers.minDuration(t1, 360L))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<MemberInfo>> requestMemberPurchase(JsonObject body) {
        return getApiService().exchangeMemberByPoint(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Same writes as saveMemberInfo: the member type is refreshed before saving, so the stored
     * copy and the in-memory copy match.
     */
    private static MemberInfo cacheMemberInfo(MemberInfo memberInfo) {
        memberInfo.refreshMemberType();
        DataCenter.getMemberInfoDao().saveMember(memberInfo);
        DataCenter.getUser().memberInfo = memberInfo;
        return memberInfo;
    }

    /**
     * 获取会员订单类型列表
     */
    @WorkerThread
    public Observable<AssetJsonObject<MemberOrder>> getMemberOrders() {
        // Returns the endpoint's Observable directly, with no subscribeOn or observeOn.
        // Subscription runs on the caller's thread, which is why callers must already be off the
        // main thread.
        return getApiService().getMemberOrders()
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 获取登录模板
     */
    @WorkerThread
    public Observable<AssetJsonObject<LoginTemplate>> getLoginTemplates() {
        return getApiService().getLoginTemplates()
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 获得邀请好友接口数据
     */
    @WorkerThread
    public Observable<InviteActivityInfo> getInviteActivityInfo() {
        // Only afterRequest is applied. No beforeRequest step runs for this call.
        return getApiService().getInviteActivityInfo()
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 获得活动的数据
     */
    @WorkerThread
    public Observable<InviteActivityInfo> fetchInviteActivityInfo() {
        // Reads getDynActivityInfo rather than getInviteActivityInfo and passes the unwrapped data
        // through an identity map.
        return getApiService().getDynActivityInfo()
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::passThroughInviteInfo);
    }

    /**
     * Returns its argument unchanged.
     */
    private static InviteActivityInfo passThroughInviteInfo(InviteActivityInfo info) {
        return info;
    }

    /**
     * 校验邀请码
     *
     * @param inviteCode 邀请码
     * @return true or false
     */
    public Observable<Boolean> checkInviteCodeValid(@NonNull String inviteCode) {
        // Codes that are not exactly 8 characters are filtered out, so the Observable completes
        // without emitting and without a request. No beforeRequest runs in this chain.
        return Observable.just(inviteCode)
                .filter(UserAccountApi::isValidInviteCode)
                .delay(1000L, TimeUnit.MILLISECONDS)
                .switchMap(this::checkInviteCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks length only. The character check happens later in checkInviteCode, after the 1000 ms
     * delay.
     */
    private static boolean isValidInviteCode(String inviteCode) {
        return inviteCode.length() == 8;
    }

    private ObservableSource<Boolean> checkInviteCode(String inviteCode) {
        // An 8-character code that fails isUpperAlnum8 emits false without reaching the server.
        // Only a code that passes both checks is posted.
        if (!ValidateUtils.isUpperAlnum8(inviteCode)) {
            return Observable.just(false);
        }
        final JsonObject params = new JsonObject();
        params.addProperty("inviteCode", inviteCode);
        return getApiService().checkInviteCode(JsonRequestBodies.toRequestBody(params))
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 提交反馈信息
     *
     * @param content 问题描述
     * @param contact 联系方式
     */
    public Observable<Void> submitFeedback(@NonNull String content, @NonNull String contact) {
        // Sends the uid with the content and contact but no token. A 500 ms minDuration is
        // measured from the call.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("content", content);
        params.addProperty("contact", contact);
        final long t1 = System.currentTimeMillis();
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(this::postFeedback)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> postFeedback(JsonObject body) {
        return getApiService().sendFeedback(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * -------------------------- 账号注册登录 -----------------------------------------------------
     */

    /**
     * 注册账号
     */
    public Observable<Boolean> signUp(String userName, String entryPassword, String verifyCode, String email) {
        // After registration the returned entity gets a master key derived from the entry password
        // on the computation thread. It is then inserted with its member info on the io thread,
        // and the chain emits true.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(count -> requestRegister(entryPassword, userName, verifyCode, email, count))
                .compose(RxTransformers.afterRequest())
                .observeOn(Schedulers.computation())
                .map(entity -> deriveMasterKey(entryPassword, entity))
                .observeOn(Schedulers.io())
                .map(UserAccountApi::persistUserSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The email is added only when non-empty, so an empty string and null are treated the same.
     */
    private ObservableSource<ResponseEntity<UserEntity>> requestRegister(String entryPassword, String userName, String verifyCode,
                                            String email, Integer unused) {
        final JsonObject params = new JsonObject();
        encryptPassword(entryPassword);
        params.addProperty("password", entryPassword);
        params.addProperty("userName", userName);
        params.addProperty("vCode", verifyCode);
        if (!TextUtils.isEmpty(email)) {
            params.addProperty("email", email);
        }
        return getApiService().register(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Keeps the plain entry password on the entity with the master key, so persistUserSession
     * stores both.
     */
    private static UserEntity deriveMasterKey(String entryPassword, UserEntity entity) {
        // 用户注册登录时保存masterKey
        entity.masterKey = KeyDeriver.deriveKey(entryPassword, entity.saltMasterKey);
        entity.password = entryPassword;
        return entity;
    }

    /**
     * 登录获得账户数据
     *
     * @param userName 用户名
     * @param password 登录密码
     */
    public Observable<UserEntity> loginAndFetchUser(String userName, String password) {
        // Passes isTwoFAuth and isReLogin as false. The user is therefore saved and given a master
        // key only when the server reports two-factor auth off; otherwise the unsaved entity is
        // returned for the two-factor step.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(count -> requestLogin(password, userName, count))
                .compose(RxTransformers.afterRequest())
                .compose(userEntityTransformer(password, false, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the body at subscription time with a version of 2, the password, the user name and
     * this device's exposed fields.
     */
    private ObservableSource<ResponseEntity<UserEntity>> requestLogin(String password, String userName, Integer id) {
        final JsonObject params = new JsonObject();
        encryptPassword(password);
        params.addProperty("version", 2);
        params.addProperty("password", password);
        params.addProperty("userName", userName);
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.loadDeviceInfo();
        params.add("deviceInfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(deviceInfo));
        return getApiService().login(JsonRequestBodies.toRequestBody(params));
    }

    private String encryptPassword(String password) {
        return CryptoUtils.hash(password);
    }

    /**
     * The argument order is password, isTwoFAuth, isReLogin. applyUserEntityChange takes the two
     * flags in the reverse order, so a swap here changes which users are saved.
     */
    private ObservableTransformer<UserEntity, UserEntity> userEntityTransformer(String entryPassword, boolean isTwoFAuth,
                                                                 boolean isReLogin) {
        return upstream -> applyUserEntityChange(isReLogin, isTwoFAuth, entryPassword, upstream);
    }

    /**
     * 提交两步验证码登录获得账户数据
     *
     * @param password 验证码
     */
    public Observable<UserEntity> reloginWithPassword(String password, UserEntity entity, boolean isTwoFAuth) {
        // The uid, twoFAuthTag and stored password are read from the entity at call time. The
        // stored password, not the code typed in, is used later to derive the master key.
        final long t1 = System.currentTimeMillis();
        final String userId = entity.uid;
        final int version = entity.twoFAuthTag;
        final String oldPassword = entity.password;
        return Observable.just(password)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(password0 -> verifyTwoFactorLogin(userId, version, isTwoFAuth, password0))
                .compose(RxTransformers.afterRequest())
                .compose(userEntityTransformer(oldPassword, true, entity.isReLogin))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The password argument is sent as authCode. The device is marked trusted only when isTwoFAuth
     * is true.
     */
    private ObservableSource<ResponseEntity<UserEntity>> verifyTwoFactorLogin(String userId, int version, boolean isTwoFAuth, String password) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("twoFAuthTag", version);
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.loadDeviceInfo();
        deviceInfo.setTrusted(isTwoFAuth);
        params.add("deviceInfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(deviceInfo));
        params.addProperty("authCode", password);
        return getApiService().loginByTwoFactorAuth(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * 更新当前设备信息
     */
    public Observable<Boolean> refreshDeviceInfo() {
        // On success, the local two-factor enable tag is set to 1 through updateTwoFAEnableTag.
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::updateDeviceInfo)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::setLocalSyncFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Always marks this device as trusted in the description it sends.
     */
    private ObservableSource<ResponseEntity<Boolean>> updateDeviceInfo(Integer unused) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.loadDeviceInfo();
        deviceInfo.setTrusted(true);
        params.add("deviceInfo", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(deviceInfo));
        return getApiService().refreshDeviceInfo(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * A false result leaves the local tag untouched.
     */
    private static Boolean setLocalSyncFlag(Boolean success) {
        if (success) {
            DataCenter.getUserDao().updateTwoFAEnableTag(1);
        }
        return success;
    }

    /**
     * 删除设备
     *
     * @param deviceId 设备id
     */
    public Observable<Boolean> removeDeviceById(int deviceId) {
        final long t1 = System.currentTimeMillis();
        // The int id is boxed to Integer for the chain. A 500 ms minDuration is measured from the
        // call.
        return Observable.just(deviceId)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(this::requestDeviceRemoval)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends deviceId together with the uid and token to deleteLoginDevice. No local record is
     * changed.
     */
    private ObservableSource<ResponseEntity<Boolean>> requestDeviceRemoval(Integer deviceId) {
        final JsonObject params = new JsonObject();
        params.addProperty("deviceId", deviceId);
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().deleteLoginDevice(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * 按设备udid注销设备
     *
     * @param extraKey 设备udid
     */
    public Observable<Boolean> removeDevice(String extraKey) {
        // Same endpoint as logoutCurrentDevice, but for the udid the caller supplies, and without
        // clearing any local data.
        return Observable.just(extraKey)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::unbindDevice)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> unbindDevice(String extraKey) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("udid", extraKey);
        return getApiService().logoutLoginDevice(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * 重命名设备名称
     *
     * @param deviceId   设备id
     * @param deviceName 重命名新name
     */
    public Observable<Boolean> renameDeviceById(int deviceId, String deviceName) {
        final long t1 = System.currentTimeMillis();
        // Carries the device id through the chain. The new name is captured by the lambda when the
        // method is called.
        return Observable.just(deviceId)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(id -> renameDevice(deviceName, id))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts deviceId and newName to renameLoginDevice. The local device list is not updated here.
     */
    private ObservableSource<ResponseEntity<Boolean>> renameDevice(String deviceName, Integer id) {
        final JsonObject params = new JsonObject();
        params.addProperty("deviceId", id);
        params.addProperty("newName", deviceName);
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().renameLoginDevice(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * 修改当前用户名
     *
     * @param newName 新名字
     */
    public Observable<Boolean> changeUserName(String newName) {
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        params.addProperty("newUserName", newName);
        // subscribeOn is placed before the map, but subscribeOn sets the subscription thread for
        // the whole upstream wherever it appears. saveUserName runs on whatever thread delivers
        // the response.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestUserNameChange)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .map(success -> saveUserName(newName, success))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> requestUserNameChange(JsonObject body) {
        return getApiService().changeUserName(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Writes the new name locally only when the server returns true.
     */
    private static Boolean saveUserName(String newName, Boolean success) {
        if (success) {
            DataCenter.getUserDao().updateUserName(newName);
        }
        return success;
    }

    /**
     * 按用户名搜索用户
     *
     * @param userName 需要查询的名字
     */
    public Observable<List<UserEntity>> searchUsers(@NonNull String userName) {
        // The filter drops an empty name before beforeRequest runs, so the chain completes with
        // nothing emitted and no request sent.
        return Observable.just(userName)
                .filter(UserAccountApi::isNotEmpty)
                .compose(RxTransformers.beforeRequest())
                .delay(1000L, TimeUnit.MILLISECONDS)
                .switchMap(this::queryUsersByName)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like fetchUserList, the body goes through createJsonRequestBody as a string rather than
     * through toRequestBody.
     */
    private ObservableSource<ResponseEntity<List<UserEntity>>> queryUsersByName(String userName) {
        final JsonObject params = new JsonObject();
        params.addProperty("userName", userName);
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().searchUser(JsonRequestBodies.createJsonRequestBody(params.toString()));
    }

    /**
     * 根据用户名查询
     */
    public Observable<String> getUserByName(String userName) {
        // Sends only the user name to searchPasswordTip and emits the String data.
        final JsonObject params = new JsonObject();
        params.addProperty("userName", userName);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestAccountInfo)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<String>> requestAccountInfo(JsonObject body) {
        return getApiService().searchPasswordTip(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 注销账号，成功后删除本地用户数据
     */
    public Observable<Boolean> fetchMemberStatus() {
        // Posts to cancelAccount. On success the local user is deleted and DataCenter reset, and
        // the result reflects the local delete, not only the server answer.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestPhoneStatus)
                .compose(RxTransformers.afterRequest())
                .map(UserAccountApi::checkMemberStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> requestPhoneStatus(JsonObject body) {
        return getApiService().cancelAccount(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * The user is passed to deleteUser before reset, because reset comes after this read. The
     * server's true becomes false here if the local delete fails.
     */
    private static Boolean checkMemberStatus(Boolean success) {
        if (success) {
            final boolean deleteOk = DbUtils.deleteUser(DataCenter.getUser());
            DataCenter.reset();
            return deleteOk;
        } else {
            return false;
        }
    }

    /**
     * 分享账号
     */
    public Observable<Boolean> shareAccount(@NonNull UserEntity shareUserEntity, @NonNull LoginAccount shareAccount,
                                        boolean passwordVisible, int encryptType, long duration, int durationUnit) {
        // The empty body is filled on the computation thread because encoding the shared account
        // is done there. The upload follows on the same thread that fillShareParams used.
        final JsonObject params = new JsonObject();
        final long t1 = System.currentTimeMillis();
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 360L))
                .observeOn(Schedulers.computation())
                .map(body -> fillShareParams(shareUserEntity, shareAccount, passwordVisible, encryptType, durationUnit, duration, body))
                .flatMap(this::requestShareAccount)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Encodes the account with the recipient's sharePubKey and the chosen encryptType, and sends
     * that type as accountType.
     */
    private static JsonObject fillShareParams(UserEntity shareUserEntity, LoginAccount shareAccount, boolean passwordVisible,
                                              int encryptType, int durationUnit, long duration, JsonObject body) {
        body.addProperty("token", DataCenter.getUser().token);
        body.addProperty("ownUserId", DataCenter.getUser().uid);
        body.addProperty("shareUserId", shareUserEntity.uid);
        // Changes the caller's LoginAccount: tag 2 when the password may be shown, 1 otherwise.
        // The tag is set before encoding so it is part of accountContent.
        shareAccount.accountTag = passwordVisible ? 2 : 1;
        body.addProperty("accountContent", AccountContentEncoder.getInstance().encode(shareAccount, encryptType, shareUserEntity.sharePubKey));
        body.addProperty("accountType", encryptType);
        // 时长按单位换算为分钟，未知单位记为 -1
        switch (durationUnit) {
            case 0:
                break;
            case 1:
                duration = TimeUnit.HOURS.toMinutes(duration);
                break;
            case 2:
                duration = TimeUnit.DAYS.toMinutes(duration);
                break;
            default:
                duration = -1;
                break;
        }
        // Example: duration 3 with unit 1 sends 180, 2 with unit 2 sends 2880, 45 with unit 0
        // sends 45, and any unit such as 5 sends -1 whatever the duration.
        body.addProperty("shareDuration", duration);
        return body;
    }

    private ObservableSource<ResponseEntity<Boolean>> requestShareAccount(JsonObject body) {
        return getApiService().shareAccount(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * 生成分享密钥对并上传，私钥加密后上传，成功后保存到本地
     */
    public Observable<Boolean> createSharedAccountKeys() {
        // Generation and encryption happen on the computation thread and the upload on the io
        // thread. The local keys are written only after the server accepts them.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .observeOn(Schedulers.computation())
                .map(this::attachShareKeys)
                .observeOn(Schedulers.io())
                .flatMap(this::sendShareAccount)
                .compose(RxTransformers.afterRequest())
                .map(this::saveShareKeyPair)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a new share key pair and keeps the plain pair in shareKeyPair for saveShareKeyPair.
     * The public key is sent as is, and the private key only after encryptField with the current
     * user's key.
     */
    private JsonObject attachShareKeys(JsonObject body) {
        final KeyPair keyPair = KeyPairUtils.generateKeyPair();
        final String pubKey = KeyPairUtils.encodePublicKey(keyPair.getPublic());
        final String priKey = KeyPairUtils.encodePrivateKey(keyPair.getPrivate());
        shareKeyPair = new ShareKeyPair(pubKey, priKey);
        String encryptedKey = priKey;
        new StringBuilder().append("sharePriKey = ").append(encryptedKey);
        BackupJson.initEncryptKey(DataCenter.getUser());
        // initEncryptKey runs just before this so the private key is encrypted under the current
        // user's key, the same key the other BackupJson field calls use.
        encryptedKey = BackupJson.encryptField(encryptedKey);
        new StringBuilder().append("encryptedPriKey = ").append(encryptedKey);
        body.addProperty("sharePubKey", pubKey);
        body.addProperty("sharePriKey", encryptedKey);
        return body;
    }

    private ObservableSource<ResponseEntity<Boolean>> sendShareAccount(JsonObject body) {
        return getApiService().enableAccountShare(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Stores the plain pair generated by attachShareKeys in the DAO and the in-memory user only
     * when the upload returned true.
     */
    private Boolean saveShareKeyPair(Boolean success) {
        if (success) {
            DataCenter.getUserDao().saveKeyPair(shareKeyPair);
            DataCenter.getUser().sharePubKey = shareKeyPair.sharePubKey;
            DataCenter.getUser().sharePriKey = shareKeyPair.sharePriKey;
        }
        return success;
    }

    /**
     * 按分享id提交分享请求
     *
     * @param shareId 分享id
     */
    public Observable<Boolean> fetchSharedAccount(String shareId) {
        // Posts the share id with a 500 ms minDuration and emits the Boolean from
        // fetchSharedAccount without touching local data.
        final long t1 = System.currentTimeMillis();
        return Observable.just(shareId)
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.minDuration(t1, 500L))
                .flatMap(this::getShareAccount)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Boolean>> getShareAccount(String shareId) {
        final JsonObject params = new JsonObject();
        params.addProperty("shareId", shareId);
        params.addProperty("userId", DataCenter.getUser().uid);
        params.addProperty("token", DataCenter.getUser().token);
        return getApiService().fetchSharedAccount(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * 用当前用户名和密码重新登录
     */
    public Observable<UserEntity> loginWithPassword(String password) {
        // minDuration comes before beforeRequest here, unlike the other chains that use it.
        // saveUserEntity runs on the io thread.
        final long t1 = System.currentTimeMillis();
        return Observable.just(0)
                .compose(RxTransformers.minDuration(t1, 360L))
                .compose(RxTransformers.beforeRequest())
                .flatMap(count -> requestLoginWithSession(password, count))
                .compose(RxTransformers.afterRequest())
                .observeOn(Schedulers.io())
                .map(UserAccountApi::saveUserEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs in with the stored user name and the given password, sending this device's description.
     */
    private ObservableSource<ResponseEntity<UserEntity>> requestLoginWithSession(String password, Integer ignore) {
        final JsonObject params = new JsonObject();
        encryptPassword(password);
        params.addProperty("password", password);
        params.addProperty("userName", DataCenter.getUser().userName);
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.loadDeviceInfo();
        params.add("deviceInfo", new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(deviceInfo));
        return getApiService().login(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Saves only when two-factor auth is off and a token came back. No master key is derived here,
     * so the saved entity keeps whatever masterKey the server response set.
     */
    private static UserEntity saveUserEntity(UserEntity entity) {
        final boolean disabled2fa = entity.isTwoFAuthOff();
        if (disabled2fa && !TextUtils.isEmpty(entity.token)) {
            DataCenter.getUserDao().saveUser(entity);
        }
        return entity;
    }

    /**
     * Shared by sendEmailCode and sendPhoneCode. Posts the body to getBindVerifyCode and emits
     * Void.
     */
    private Observable<Void> postRequestBody(RequestBody body) {
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::postEncryptedBody)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> postEncryptedBody(RequestBody body) {
        return getApiService().getBindVerifyCode(body);
    }

    /**
     * Shared by requestEmailVerification and requestPhoneVerification. Posts to getVerifyCode, the
     * other code endpoint.
     */
    public Observable<Void> postVerificationBody(RequestBody body) {
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::postBodyRequest)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseEntity<Void>> postBodyRequest(RequestBody body) {
        return getApiService().getVerifyCode(body);
    }

    /**
     * Sends only an email field to the bind code endpoint. sendPhoneCode below does the same with
     * a phone field.
     */
    public Observable<Void> sendEmailCode(String email) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        return postRequestBody(JsonRequestBodies.toRequestBody(params));
    }

    public Observable<Void> sendPhoneCode(String phone) {
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        return postRequestBody(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * Same one-field bodies as the send methods, but routed to the getVerifyCode endpoint through
     * postVerificationBody.
     */
    public Observable<Void> requestEmailVerification(String email) {
        final JsonObject params = new JsonObject();
        params.addProperty("email", email);
        return postVerificationBody(JsonRequestBodies.toRequestBody(params));
    }

    public Observable<Void> requestPhoneVerification(String phone) {
        final JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        return postVerificationBody(JsonRequestBodies.toRequestBody(params));
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization creates
     * exactly one instance even when threads race.
     */
    private static final class InstanceHolder {
        private static final UserAccountApi instance = new UserAccountApi();
    }
}
