/*
 * Holds screen state shared through an activity: a plugin on/off flag and a pending count, both
 * exposed as LiveData. It also prepares scan details from two sources. A scanned code is fetched
 * over the network. A pushed message is built locally on the io scheduler and delivered on the
 * main thread. A pending push is stored in AppKVs as JSON and consumed once by takePendingPush.
 */
package com.cn.telbetec.denglu.ui.main;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.ScanResult;
import com.cn.telbetec.denglu.entity.UPushContent;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.api.ScanLoginApi;
import app.database2.DataCenter;
import rx.ErrorConsumer3;

import base.BaseViewModel;

public class PluginViewModel extends BaseViewModel {
    /**
     * Starts with no value; getPluginState fills in false on first access.
     */
    private final MutableLiveData<Boolean> pluginState = new MutableLiveData<>();
    /**
     * Starts at 0, so an observer receives 0 right after it subscribes.
     */
    private final MutableLiveData<Integer> pendingCount = new MutableLiveData<>(0);
    boolean initialized = true;
    boolean startupDone;
    /**
     * Set in onCleared; once true, checkPluginState starts no further requests.
     */
    private boolean cleared;

    /**
     * Mutates the push's own ScanDetail in place and returns it. Because it queries the
     * login-account DAO, it runs on the io scheduler through loadScanDetail.
     */
    private static ScanDetail buildScanDetail(UPushContent uPushContent) {
        final ScanDetail scanDetail = uPushContent.getData();
        final boolean matched = DataCenter.getLoginAccountDao().containsDomain(scanDetail.getDomain());
        scanDetail.setMatched(matched);
        // getStatus must not be null. "push_login" maps to "login", and every other status maps to
        // "change_psw".
        if (uPushContent.getStatus().equals("push_login")) {
            scanDetail.setOperate("login");
        } else {
            scanDetail.setOperate("change_psw");
        }
        return scanDetail;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cleared = true;
    }

    /**
     * Because this calls setValue, the first call must happen on the main thread; after it,
     * observers see false until a check reports otherwise.
     */
    public MutableLiveData<Boolean> getPluginState() {
        if (pluginState.getValue() == null) {
            pluginState.setValue(false);
        }
        return pluginState;
    }

    /**
     * "open" codes go through ScanLoginApi, passing the token first. All other types go through
     * PluginSource, passing operate first and also the type. getType must not be null.
     */
    public Observable<ScanDetail> fetchScanDetail(ScanResult scanResult) {
        if (scanResult.getType().equals("open")) {
            return ScanLoginApi.getInstance().prepareScan(scanResult.getToken(), scanResult.getOperate());
        } else {
            return PluginSource.getInstance().getScanDetail(scanResult.getOperate(), scanResult.getToken(), scanResult.getType());
        }
    }

    public MutableLiveData<Integer> getPendingCount() {
        return pendingCount;
    }

    /**
     * Runs the DAO lookup on io and delivers the result on the main thread; the Observable emits a
     * single item.
     */
    public Observable<ScanDetail> loadScanDetail(UPushContent uPushContent) {
        return Observable.just(uPushContent)
                .map(PluginViewModel::buildScanDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void checkPluginState() {
        // setPluginState uses setValue, so checkUserStatus must emit on the main thread.
        if (!cleared) {
            addDisposable(PluginSource.getInstance().checkUserStatus().subscribe(this::setPluginState
                    , new ErrorConsumer3(false)));
        }
    }

    /**
     * Returns the stored push at most once, or null. For example, with notifications enabled and
     * JSON stored, the first call parses and returns it, and a second call returns null.
     */
    public UPushContent takePendingPush() {
        String sPendingPush = AppKVs.getInstance().getPendingPush();
        // With notifications off, any stored push is discarded instead of being delivered later.
        if (!AppKVs.getInstance().isNotifyEnabled()) {
            AppKVs.getInstance().setPendingPush("");
            sPendingPush = "";
        }

        // The stored value is cleared before parsing, so a parse failure still leaves no pending
        // push behind.
        if (!TextUtils.isEmpty(sPendingPush)) {
            AppKVs.getInstance().setPendingPush("");
            return new Gson().fromJson(sPendingPush, UPushContent.class);
        }
        return null;
    }

    @MainThread
    public void setPluginState(boolean state) {
        pluginState.setValue(state);
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount.setValue(pendingCount);
    }
}
