/*
 * Wraps PluginService calls for the current user: account sync, session check, scan lookup, adding
 * and changing accounts, registration, password change, and binding or unbinding a device. Each
 * request method builds a string map of form values and returns a reactive chain. The map passes
 * through RxSchedulers.requestTransformer, then the matching PluginService call, then
 * RxSchedulers.responseTransformer, and ends with the same two closing calls. The service proxy is
 * fetched lazily and cached on the shared singleton. On success, addAccount and modifyAccount also
 * write a local record, and requestScan fills in extra data on the returned ScanDetail.
 */
package com.cn.telbetec.denglu.data.net;

import app.database2.DataCenter;
import android.os.Build;

import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.data.db.RecordDBManager;
import com.cn.telbetec.denglu.data.service.PluginService;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.rx.RxSchedulers;
import com.cn.telbetec.denglu.ui.push.UPushManager;

import io.reactivex.b.e;
import io.reactivex.g;
import io.reactivex.h;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public final class PluginRepository {
    /**
     * The single shared instance, set by the first getInstance call.
     */
    private static PluginRepository instance;
    /**
     * Cached PluginService proxy; null until getService first runs.
     */
    private PluginService service;

    private PluginRepository() {
    }

    /**
     * Creates the instance lazily and takes the lock only while instance is still null; after
     * that, every call returns the same object.
     */
    public static PluginRepository getInstance() {
        if (instance == null) {
            synchronized (PluginRepository.class) {
                instance = new PluginRepository();
            }
        }
        return instance;
    }

    /**
     * Reads the user from DataCenter on every call, so each request uses the user who is current
     * when the method runs. Callers call getUserId and getToken on the result directly, so a user
     * must be set.
     */
    private UserEntity getCurrentUser() {
        return DataCenter.getUser();
    }

    /**
     * Fetches the PluginService through UserManager's Retrofit object on first use and reuses it
     * after that. Every request lambda goes through this method rather than reading the field.
     */
    private PluginService getService() {
        if (service == null) {
            service = UserManager.getInstance().getRetrofit().a(PluginService.class);
        }
        return service;
    }

    /**
     * Sends only userId and token, and the result type Void carries no payload.
     */
    public g<Void> syncAccounts() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUser().getUserId());
        map.put("token", getCurrentUser().getToken());
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().syncAccounts(stringStringMap))
                .a(RxSchedulers.responseTransformer()).b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Uses the same userId and token map as syncAccounts; the Boolean is whatever
     * responseTransformer passes on from the response.
     */
    public g<Boolean> checkSessionValid() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUser().getUserId());
        map.put("token", getCurrentUser().getToken());
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Boolean>>>)
                        stringStringMap -> getService().checkSessionValid(stringStringMap))
                .a(RxSchedulers.responseTransformer()).b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * The action is matched against "login", "register" and "change_psw", and translateAction
     * turns it into the first argument for PluginService.requestScan; for example, "change_psw"
     * becomes "change_password". Unlike the other requests, the map holds only uuid and type, with
     * no user id or token, and the service call runs before requestTransformer.
     */
    public g<ScanDetail> requestScan(String action, String uuid, String type) {
        final Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("type", type);
        return g.a(translateAction(action))
                .a((e<String, h<ResponseEntity<ScanDetail>>>)
                        s -> getService().requestScan(s, map))
                .a(RxSchedulers.requestTransformer())
                .a(RxSchedulers.responseTransformer())
                // attach the request data and, except for registration, look up local accounts for the domain
                .b((e<ScanDetail, ScanDetail>) detail -> {
                    // By this step the chain carries the ScanDetail itself, not the wrapper. The
                    // uuid, scan type and untranslated action are stored on it, and
                    // submitRegistration later reads getToken and getScanType back as uuid and
                    // type.
                    detail.setToken(uuid);
                    detail.setScanType(type);
                    detail.setOperate(action);
                    // This is a case-sensitive equality test. For any action other than
                    // "register", matched gets MainDBManager's result for the detail's domain; for
                    // "register" it is left untouched.
                    if (!action.equals("register")) {
                        detail.setMatched(MainDBManager.getInstance().queryByDomain(detail.getDomain()));
                    }
                    return detail;
                })
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Sends type, uuid, the current user id and the entity's userName and password; unlike
     * modifyAccount, it sends no token.
     */
    public g<Void> addAccount(final String type, final String uuid, AccountEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("uuid", uuid);
        map.put("userId", getCurrentUser().getUserId());
        map.put("userName", entity.getUserName());
        map.put("password", entity.getPassword());
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>) stringStringMap
                        -> getService().addAccount(stringStringMap))
                // record the account once the server accepted it
                .b((e<ResponseEntity<Void>, ResponseEntity<Void>>) responseEntity -> {
                    // This step comes before responseTransformer, so it still sees the
                    // ResponseEntity wrapper and its success flag. The record is written with the
                    // code 1 and the entity's identifier, accountName and userName.
                    if (responseEntity.success()) {
                        RecordDBManager.getInstance().addRecord(1, entity.getIdentifier(),
                                entity.getAccountName(), entity.getUserName());
                    }
                    return responseEntity;
                })
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Same as addAccount, but it drops type, adds the user token, and its success hook writes the
     * same record, again with code 1.
     */
    public g<Void> modifyAccount(String uuid, AccountEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("userId", getCurrentUser().getUserId());
        map.put("userName", entity.getUserName());
        map.put("password", entity.getPassword());
        map.put("token", getCurrentUser().getToken());
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().modifyAccount(stringStringMap))
                // record the account once the server accepted it
                .b((e<ResponseEntity<Void>, ResponseEntity<Void>>) responseEntity -> {
                    if (responseEntity.success()) {
                        RecordDBManager.getInstance().addRecord(1, entity.getIdentifier(),
                                entity.getAccountName(), entity.getUserName());
                    }
                    return responseEntity;
                })
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    public g<Void> submitRegistration(ScanDetail detail, String userName, String userPsw,
                                      String email, String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", detail.getToken());
        map.put("type", detail.getScanType());
        map.put("userId", getCurrentUser().getUserId());
        // The user name, or its email or mobile fallback, is sent under "userName".
        if (!userName.equals("NULL")) {
            map.put("userName", userName);
        } else if (!email.equals("NULL")) {
            map.put("userName", email);
        } else if (!mobile.equals("NULL")) {
            map.put("userName", mobile);
        }
        map.put("password", userPsw);
        if (!email.equals("NULL")) {
            map.put("email", email);
        }
        if (!mobile.equals("NULL")) {
            map.put("phone", mobile);
        }
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().submitRegistration(stringStringMap))
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * An oldUserPsw of "NULL" leaves oldPassword out of the map, so the request carries only
     * newPassword; null throws on equals.
     */
    public g<Void> changePassword(String type, String uuid, String oldUserPsw, String newUserPsw) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("uuid", uuid);
        map.put("userId", getCurrentUser().getUserId());
        if (!oldUserPsw.equals("NULL")) {
            map.put("oldPassword", oldUserPsw);
        }
        map.put("newPassword", newUserPsw);
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().changePassword(stringStringMap))
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Sends the device uuid along with the user id and token.
     */
    public g<Void> unbindDevice(String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUser().getUserId());
        map.put("token", getCurrentUser().getToken());
        map.put("uuid", uuid);
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().unbindDevice(stringStringMap))
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Adds the device model from Build.MODEL, the platform code from UPushManager as a decimal
     * string, and the caller's clientId to the usual userId, token and uuid.
     */
    public g<Void> bindDevice(String uuid, String clientId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", getCurrentUser().getUserId());
        map.put("token", getCurrentUser().getToken());
        map.put("uuid", uuid);
        map.put("phoneModel", Build.MODEL);
        map.put("platformCode", String.valueOf(UPushManager.getPlatformCode()));
        map.put("clientId", clientId);
        return g.a(map).a(RxSchedulers.requestTransformer())
                .a((e<Map<String, String>, h<ResponseEntity<Void>>>)
                        stringStringMap -> getService().bindDevice(stringStringMap))
                .a(RxSchedulers.responseTransformer())
                .b(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.b_2.a());
    }

    /**
     * Returns a PathValue constant for the three known actions. Any other value, including one
     * that differs only in letter case, returns null.
     */
    private String translateAction(String action) {
        switch (action) {
            case "login":
                return PathValue.LOGIN;
            case "register":
                return PathValue.REGISTER;
            case "change_psw":
                return PathValue.CHANGE_PSW;
            default:
                return null;
        }
    }

    /**
     * Only its constants are used, through translateAction. SOURCE retention means the annotation
     * itself is not kept in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PathValue {
        String LOGIN = "scan";
        String REGISTER = "register";
        String CHANGE_PSW = "change_password";
    }

}
