/*
 * Client side of scan-to-login with sites on the open service. After a QR code is read,
 * prepareScan fetches the site's details; the user can then log in, change or auto-change a
 * password, register, or send private info. Each request is a map of an action, the scanned token
 * and extra fields, sent through the service held by OpenServiceProvider. Most requests pass
 * through beforeRequest and afterRequest, run on the io scheduler and deliver on the main thread.
 * Saved login accounts in DataCenter are read to mark a site as matched, written after a register,
 * and updated after an auto-change.
 */
package app.api;

import androidx.annotation.NonNull;

import app.database2.DataCenter;

import com.cn.telbetec.denglu.data.api.ApiException;
import com.cn.telbetec.denglu.data.net.service.OpenService;
import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.ScanResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import rx.RxTransformers;

/**
 * 开放扫码登录: scanned "open" sites talk to the open service (OpenService, default or self-hosted
 * through {@link OpenServiceProvider}); the scanned token names the site's session there.
 */
public class ScanLoginApi {

    /**
     * Public so callers can reach the provider. getService() is called inside each flatMap, so
     * every request uses the service current at that moment.
     */
    public final OpenServiceProvider service = new OpenServiceProvider();

    public static ScanLoginApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static Map<String, String> actionParams(@OpenService.OpenApiAction String action, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("token", token);
        return params;
    }

    /**
     * Sets on the server's detail the scanned token, the scan type "open" and the operation that
     * was asked for.
     */
    private static ScanDetail fillScanDetail(String token, String operate, ScanDetail detail) {
        detail.setToken(token);
        detail.setScanType("open");
        detail.setOperate(operate);
        // For REGISTER the matched flag is left as the server sent it. For every other operation
        // it is set by whether a saved login account has this domain.
        if (!operate.equals(OpenService.OpenApiAction.REGISTER)) {
            detail.setMatched(DataCenter.getLoginAccountDao().containsDomain(detail.getDomain()));
        }
        return detail;
    }

    // The reply carries no data, so the save follows the reply itself.
    private static Integer saveRegistered(ResponseEntity<Void> entity, LoginAccount account) {
        if (!entity.isSuccess()) {
            // Thrown inside map, this ends the stream with an error, and the account is not saved.
            throw new ApiException(entity);
        }
        return DataCenter.getLoginAccountDao().insertIfAbsent(account);
    }

    /**
     * 获取扫码的网站信息
     */
    public Observable<ScanDetail> prepareScan(@NonNull String token, @NonNull String operate) {
        Map<String, String> params = actionParams(OpenService.OpenApiAction.GET_DETAIL, token);
        params.put("operate", operate);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(map -> service.getService().postOpenScanDetail(map))
                .compose(RxTransformers.afterRequest())
                .map(detail -> fillScanDetail(token, operate, detail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shared by confirmLogin, modifyAccount and verifyPrivacy, whose replies carry nothing but
     * success or failure.
     */
    private Observable<Void> submit(Map<String, String> params) {
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(map -> service.getService().submitOpenAction(map))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 用选中的账号确认登录
     */
    public Observable<Void> confirmLogin(@NonNull ScanDetail detail, @NonNull LoginAccount account) {
        Map<String, String> params = actionParams(OpenService.OpenApiAction.LOGIN, detail.getToken());
        params.put("userName", account.getUserName());
        params.put("password", account.getPassword());
        return submit(params);
    }

    /**
     * 修改扫描到网站的账号密码
     */
    public Observable<Void> modifyAccount(@NonNull ScanDetail detail, String userName, String oldPassword,
                                          String newPassword) {
        Map<String, String> params = actionParams(OpenService.OpenApiAction.CHANGE_PSW, detail.getToken());
        params.put("userName", userName);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return submit(params);
    }

    /**
     * 向扫码的网站提交隐私信息（学号或身份），二维码的操作即 id_info 或 stu_info
     */
    public Observable<Void> verifyPrivacy(@NonNull ScanResult scanResult, @NonNull String info) {
        // The QR code's own operate value serves as the action, so this one method covers both
        // kinds of info.
        Map<String, String> params = actionParams(scanResult.getOperate(), scanResult.getToken());
        params.put("info", info);
        return submit(params);
    }

    /**
     * 在扫描到的网站注册账号，成功后保存到本地：1 已保存，-2 已存在，-1 未保存
     */
    public Observable<Integer> registerWithScan(@NonNull ScanDetail detail, @NonNull LoginAccount account) {
        Map<String, String> params = actionParams(OpenService.OpenApiAction.REGISTER, detail.getToken());
        params.put("userName", account.getUserName());
        params.put("password", account.getPassword());
        // There is no afterRequest here, because saveRegistered checks success on the raw
        // ResponseEntity<Void> itself.
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(map -> service.getService().submitOpenAction(map))
                .map(entity -> saveRegistered(entity, account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 网站是否支持自动改密：返回网站的公钥，不支持时返回码 117
     */
    public Observable<ResponseEntity<String>> fetchAutoModify(@NonNull String domainUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("action", OpenService.OpenApiAction.CHANGE_PSW_AUTO);
        params.put("url", domainUrl);
        // This returns the service's Observable as it is, with no transformers and no scheduler.
        // The caller must check the code, 117 or success, and choose the threads.
        return service.getService().getOpenInfo(params);
    }

    /**
     * 自动修改网站密码，成功后保存新密码
     */
    public Observable<Void> autoModify(@NonNull LoginAccount account, @NonNull String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("action", OpenService.OpenApiAction.CHANGE_PSW_AUTO);
        params.put("url", account.getWebsite());
        params.put("userName", account.getUserName());
        params.put("oldPassword", account.getPassword());
        params.put("newPassword", newPassword);
        return Observable.just(params)
                .compose(RxTransformers.beforeRequest())
                .flatMap(map -> service.getService().submitOpenAction(map))
                .compose(RxTransformers.afterRequest())
                .doOnComplete(() -> DataCenter.getLoginAccountDao().updatePasswordAndFrequency(newPassword, account.uid, account.frequency))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Built on the first getInstance call; class initialisation makes it happen once, even across
     * threads.
     */
    private static class InstanceHolder {
        private static final ScanLoginApi INSTANCE = new ScanLoginApi();
    }
}
