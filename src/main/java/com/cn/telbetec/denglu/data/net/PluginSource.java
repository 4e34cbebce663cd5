/*
 * Sends plugin and scan-login requests for the signed-in user. Most public methods read the
 * current user from DataCenter and put the user id, often the session token, and their own
 * arguments into a string map. They wrap that map with Observable.just and pass it through
 * beforeRequest, a flatMap to one PluginApi call, and afterRequest, subscribing on the io
 * scheduler and delivering on the main thread. openPlugin first fetches a per-domain config that
 * decides whether the password is sent plain or AES-encrypted under an RSA-wrapped key.
 * getScanDetail turns an operate name into a URL path and stamps the response with the request
 * data. The lazily built PluginApi is the only instance state.
 */
package com.cn.telbetec.denglu.data.net;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.os.Build;

import androidx.annotation.WorkerThread;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.push.UPushManager;

import app.api.ScanLoginApi;
import app.backup.CryptoUtils;
import app.backup.KeyPairUtils;
import app.database2.DataCenter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import rx.RxTransformers;
import api.PluginApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public final class PluginSource {
    /**
     * Created from UserAccountApi's Retrofit on the first getService call and reused afterwards.
     */
    private PluginApi apiService;

    /**
     * Private so that only InstanceHolder constructs the single instance.
     */
    private PluginSource() {
    }

    /**
     * InstanceHolder is initialised on the first call here, and JVM class initialisation runs its
     * static field once.
     */
    public static PluginSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The public methods reach this only from inside their Rx chains, each of which subscribes on
     * Schedulers.io.
     */
    @WorkerThread
    private PluginApi getService() {
        if (apiService == null) {
            apiService = UserAccountApi.getInstance().getRetrofit().create(PluginApi.class);
        }
        return apiService;
    }

    /**
     * Reads DataCenter on every call rather than caching. Callers other than checkUserStatus
     * dereference the result directly, so they need a signed-in user.
     */
    private UserEntity getCurrentUser() {
        return DataCenter.getUser();
    }

    /**
     * Sends the scanned uuid (passed in as token), the site type, the user id and the account's
     * name and password to pluginLogin; no session token is included.
     */
    public Observable<Void> uploadLoginAccount(String type, String token, LoginAccount account) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uuid", token);
        params.put("userId", getCurrentUser().uid);
        params.put("userName", account.getUserName());
        params.put("password", account.getPassword());
        // Observable.just emits the map once. subscribeOn(io) moves that emission and the request
        // off the caller's thread, and observeOn delivers the outcome on the main thread.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestUploadAccount)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //执行绑定设备操作
    public Observable<Void> bindDevice(String token, String clientId) {
        // Binds this phone to the scanned uuid. Besides user id and token, it sends Build.MODEL,
        // the push platform code as a decimal string and the given client id to loginExtension.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", getCurrentUser().uid);
        paramMap.put("token", getCurrentUser().token);
        paramMap.put("uuid", token);
        paramMap.put("phoneModel", Build.MODEL);
        paramMap.put("platformCode", String.valueOf(UPushManager.getPlatformCode()));
        paramMap.put("clientId", clientId);
        return Observable.just(paramMap)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestBindDevice)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //执行插件登录操作
    public Observable<Void> openPlugin(String userName, String password, String domainUrl) {
        // Fetches the domain config and turns code 117 into the marker not_adapt_open, then
        // switches to io and posts the account. The observeOn(io) makes key generation and RSA
        // work run off the thread that delivered the config.
        return Observable.just(domainUrl)
                .compose(RxTransformers.beforeRequest())
                .flatMap(PluginSource::fetchOpenConfig)
                .map(config -> resolveAdaptResult("not_adapt_open", config))
                .observeOn(Schedulers.io())
                .flatMap(config -> postPluginAccount("not_adapt_open", domainUrl, userName, password, config))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //查询扫描到的插件状态
    public Observable<Void> queryPluginState(String token) {
        // The state check sends the same uid and token pair as binding, plus the scanned uuid.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", getCurrentUser().uid);
        paramMap.put("token", getCurrentUser().token);
        paramMap.put("uuid", token);
        return Observable.just(paramMap)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestPluginState)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //更新已扫描到的网站某一账号的信息
    public Observable<Void> updateAccount(String token, LoginAccount loginInfo) {
        // Pushes a chosen account's name and password, with the user id, session token and scanned
        // uuid, to pluginPushLogin.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uuid", token);
        paramMap.put("userId", getCurrentUser().uid);
        paramMap.put("userName", loginInfo.getUserName());
        paramMap.put("password", loginInfo.getPassword());
        paramMap.put("token", getCurrentUser().token);
        return Observable.just(paramMap)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestUpdateAccount)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //存储登录的账号，注册的账号
    public Observable<Void> addAccount(ScanDetail detail, String username, String password, String email, String phone) {
        // Arguments must be non-null strings, since each is compared with equals; the literal
        // "NULL" marks a missing username, email or phone.
        Map<String, String> paramMap = new HashMap<>();
        //设置用户扫描的uuid 与 网站类型
        paramMap.put("uuid", detail.getToken());
        paramMap.put("type", detail.getScanType());

        //设置用户名信息  用户名 邮箱 手机号
        paramMap.put("userId", getCurrentUser().uid);
        if (!username.equals("NULL")) {
            paramMap.put("userName", username);
        } else if (!email.equals("NULL")) {
            paramMap.put("userName", email);
        } else if (!phone.equals("NULL")) {
            paramMap.put("userName", phone);
        }

        //设置用户密码
        paramMap.put("password", password);

        //设置用户邮箱
        if (!email.equals("NULL")) {
            paramMap.put("email", email);
        }

        //设置用户手机号
        if (!phone.equals("NULL")) {
            paramMap.put("phone", phone);
        }
        return Observable.just(paramMap)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestAddAccount)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //清空账号绑定的设备列表
    public Observable<Void> clearDevices() {
        // Sends only the user id and session token to logoutExtension.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", getCurrentUser().uid);
        paramMap.put("token", getCurrentUser().token);
        return Observable.just(paramMap)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestClearDevices)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //修改扫描到网站某一账号的修改密码
    public Observable<Void> changePassword(String type, String uuid, String oldPassword, String newPassword) {
        // An oldPassword of "NULL" leaves the oldPassword key out. Type, uuid, user id and
        // newPassword are always sent, and no session token is added.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uuid", uuid);
        params.put("userId", getCurrentUser().uid);
        if (!oldPassword.equals("NULL")) {
            params.put("oldPassword", oldPassword);
        }
        params.put("newPassword", newPassword);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestChangePassword)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //获取扫描信息
    public Observable<ScanDetail> getScanDetail(String operate, String token, String type) {
        // The map holds only uuid and type; the operate value picks the URL path and is copied
        // onto the result by fillScanDetail.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uuid", token);
        paramMap.put("type", type);

        final String path;
        // Maps operate names to path values: register to "register", login to "scan", change_psw
        // to "change_password". Any other string throws IllegalArgumentException here, at call
        // time, before an Observable exists; a null operate makes the String switch throw
        // NullPointerException.
        switch (operate) {
            case "register":
                path = PathValue.REGISTER;
                break;
            case "login":
                path = PathValue.LOGIN;
                break;
            case "change_psw":
                path = PathValue.CHANGE_PSW;
                break;
            default:
                throw new IllegalArgumentException("unknown operate = " + operate);
        }

        // Here the request flatMap comes before beforeRequest, so both transformers wrap the
        // response stream rather than the input path.
        return Observable.just(path)
                .flatMap(url -> requestScanDetail(paramMap, url))
                .compose(RxTransformers.beforeRequest())
                .compose(RxTransformers.afterRequest())
                //设置额外的参数：token、扫描类型、操作类型、是否被记录
                .map(scanDetail -> fillScanDetail(token, type, operate, scanDetail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //检查用户的登录状态
    public Observable<Boolean> checkUserStatus() {
        // With no signed-in user this emits FALSE at once, with no request and no scheduler
        // switch.
        final UserEntity user = getCurrentUser();
        if (user == null) {
            return Observable.just(Boolean.FALSE);
        }
        return Observable.just(user)
                .compose(RxTransformers.beforeRequest())
                .flatMap(this::requestUserStatus)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * encryptedAESKey carries either the not-adapted marker or the server's public key text. With
     * the marker, the plain password goes to openNewTab. Otherwise a new 256-bit AES key is made
     * for each call and the password is AES-encrypted. The encoded AES key is then RSA-encrypted
     * with the parsed public key before loginInNewTab is called.
     */
    private ObservableSource<ResponseEntity<Void>> postPluginAccount(String notAdapt, String domainUrl, String userName, String password, String encryptedAESKey) {
        Map<String, String> params = new HashMap<>();
        if (encryptedAESKey.equals(notAdapt)) {
            params.put("userId", getCurrentUser().uid);
            params.put("token", getCurrentUser().token);
            params.put("url", domainUrl);
            params.put("userName", userName);
            params.put("password", password);
            return getService().openNewTab(params);
        }
        // Same user data as getCurrentUser returns, read from DataCenter directly.
        params.put("userId", DataCenter.getUser().uid);
        params.put("token", DataCenter.getUser().token);
        params.put("url", domainUrl);
        params.put("userName", userName);
        //生成AES 对称密钥
        final SecretKeySpec aesKey = CryptoUtils.generateAesKey(256);
        //使用AES对称密钥加密密码
        params.put("password", CryptoUtils.aesEncrypt(aesKey, password));
        //使用RSA公钥加密AES密钥(用于加密密码)
        params.put("encryptedAESKey", KeyPairUtils.rsaEncrypt(CryptoUtils.encodeKey(aesKey), KeyPairUtils.parsePublicKey(encryptedAESKey)));
        return getService().loginInNewTab(params);
    }

    /**
     * Uses the ScanLoginApi client, not the PluginApi from getService.
     */
    private static ObservableSource<ResponseEntity<String>> fetchOpenConfig(String domainUrl) {
        return ScanLoginApi.getInstance().fetchAutoModify(domainUrl);
    }

    // 返回码 117 时返回未适配标记，否则返回服务端数据
    private static String resolveAdaptResult(String notAdapt, ResponseEntity<String> config) {
        return config.getCode() == 117 ? notAdapt : config.getData();
    }

    private ObservableSource<ResponseEntity<Void>> requestPluginState(Map<String, String> paramMap) {
        return getService().scanExtension(paramMap);
    }

    private ObservableSource<ResponseEntity<Void>> requestUpdateAccount(Map<String, String> paramMap) {
        return getService().pluginPushLogin(paramMap);
    }

    private ObservableSource<ResponseEntity<Void>> requestAddAccount(Map<String, String> paramMap) {
        return getService().confirmRegister(paramMap);
    }

    private ObservableSource<ResponseEntity<Void>> requestClearDevices(Map<String, String> paramMap) {
        return getService().logoutExtension(paramMap);
    }

    private ObservableSource<ResponseEntity<Void>> requestChangePassword(Map<String, String> params) {
        return getService().confirmChangePassword(params);
    }

    private ObservableSource<ResponseEntity<ScanDetail>> requestScanDetail(Map<String, String> params, String url) {
        return getService().operatePlugin(url, params);
    }

    /**
     * The emitted user only triggers the call; uid and token are read again through
     * getCurrentUser.
     */
    private ObservableSource<ResponseEntity<Boolean>> requestUserStatus(UserEntity user) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUser().uid);
        params.put("token", getCurrentUser().token);
        return getService().initClient(params);
    }

    private ObservableSource<ResponseEntity<Void>> requestUploadAccount(Map<String, String> params) {
        return getService().pluginLogin(params);
    }

    private ObservableSource<ResponseEntity<Void>> requestBindDevice(Map<String, String> paramMap) {
        return getService().loginExtension(paramMap);
    }

    /**
     * Copies the request's token, type and operate onto the response. PathValue.REGISTER is
     * "register", the same as that operate name, so only register requests skip the lookup. All
     * other requests set matched from whether the login-account store already has the domain.
     */
    private static ScanDetail fillScanDetail(String token, String scanType, String operate, ScanDetail detail) {
        detail.setToken(token);
        detail.setScanType(scanType);
        detail.setOperate(operate);
        if (!operate.equals(PathValue.REGISTER)) {
            detail.setMatched(DataCenter.getLoginAccountDao().containsDomain(detail.getDomain()));
        }
        return detail;
    }

    /**
     * Path segments for operatePlugin; getScanDetail picks one per operate value. Source retention
     * keeps this annotation out of class files, so it serves only as a constant holder.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PathValue {
        String REGISTER = "register";
        String LOGIN = "scan";
        String CHANGE_PSW = "change_password";
    }

    private static class InstanceHolder {
        private static final PluginSource INSTANCE = new PluginSource();
    }
}
