/*
 * Holds the main screen's state as LiveData: the selected tab, the account list, the sort order, a
 * loading flag and a load state. The account list is read from MainDBManager on an io thread,
 * sorted on a computation thread by the current sort type, and published on the main thread.
 * Changing the sort type persists it to AppKVs and re-sorts the already loaded list in place.
 * Other methods prepare scan and push details, store accounts built from web QR data and consume a
 * pending push message. The database manager is closed when the ViewModel is cleared.
 */
package com.cn.telbetec.denglu.ui.main;

import app.database2.DataCenter;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cn.zenlenix.arch.RxViewModel;
import com.cn.zenlenix.config.AppKVs;
import app.database.DbUtils;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.ScanResult;
import com.cn.telbetec.denglu.entity.UPushContent;
import com.cn.telbetec.denglu.entity.WebQrEntity;
import com.cn.telbetec.denglu.util.ByFrequencyComparator;
import com.cn.telbetec.denglu.util.ByLabelComparator;
import com.cn.telbetec.denglu.util.ByLastUsedComparator;
import com.cn.telbetec.denglu.util.ByNameComparator;
import com.cn.telbetec.denglu.util.ByWebsiteComparator;
import com.google.gson.Gson;

import app.api.ScanLoginApi;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import rx.ErrorConsumer3;

import java.util.Collections;
import java.util.List;

public class MainActivityVM extends RxViewModel {

    /**
     * Static mirror of the last value given to setTab. It can be read without an instance and is
     * shared by all instances.
     */
    public static int currentTab;

    private MutableLiveData<Integer> tab = new MutableLiveData<>();
    private MutableLiveData<List<AccountEntity>> accounts = new MutableLiveData<>();
    private MutableLiveData<Integer> sortType = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * refreshAccounts posts 1 when a load starts and sets 2 after the sorted list has been
     * published.
     */
    MutableLiveData<Integer> state = new MutableLiveData<>();

    @MainThread
    public MutableLiveData<Integer> getTab() {
        return tab;
    }

    @MainThread
    public void setTab(int tab) {
        currentTab = tab;
        this.tab.setValue(tab);
    }

    public MutableLiveData<Boolean> getLoading() {
        // Lazily defaults to false, so observers never read null.
        if (loading.getValue() == null) {
            loading.setValue(false);
        }
        return loading;
    }

    @MainThread
    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    @MainThread
    public MutableLiveData<Integer> getSortType() {
        // The first read seeds the value from the persisted sort order.
        if (sortType.getValue() == null) {
            sortType.setValue(AppKVs.getPersonalKVs().getLoginSortOrder());
        }
        return sortType;
    }

    @MainThread
    public void setSortType(int sortType) {
        // An unchanged value returns early, so nothing is persisted or re-sorted. A null current
        // value always proceeds.
        if (this.sortType.getValue() != null) {
            if (this.sortType.getValue() == sortType) {
                return;
            }
        }
        this.sortType.setValue(sortType);
        AppKVs.getPersonalKVs().setLoginSortOrder(sortType);
        // The map step sorts the current list object itself. Setting it again on the main thread
        // then makes observers see the new order.
        Disposable disposable = Observable.just(this.sortType)
                .map(res -> {
                    sortAccounts(res, accounts.getValue());
                    return accounts.getValue();
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    accounts.setValue(res);
                });
        addDisposable(disposable);
    }

    @MainThread
    public MutableLiveData<List<AccountEntity>> getAccounts() {
        if (accounts.getValue() == null) {
            // The first access starts an asynchronous load, so the returned LiveData holds null
            // until that load delivers.
            refreshAccounts();
        }
        return accounts;
    }

    public void refreshAccounts() {
        // Uses postValue because this method is also called off the main thread, from the io map
        // inside saveWebAccount.
        state.postValue(1);
        Disposable disposable = Observable.just(DataCenter.getUser().uid)
                .map(id -> MainDBManager.getInstance().getAllAccounts())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(it -> {
                    // Passes the LiveData rather than its value, so the sort type is read when the
                    // sort actually runs.
                    sortAccounts(sortType, it);
                    return it;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    // The tab value is set to the number of loaded accounts before the list itself
                    // is published.
                    setTab(it.size());
                    accounts.setValue(it);
                    state.setValue(2);
                }, new LoadAccountsErrorConsumer(this));
        addDisposable(disposable);
    }

    // Falls back to sort type 3 when none is set
    private void sortAccounts(LiveData<Integer> sortType, List<AccountEntity> accounts) {
        // A null sort type sorts by frequency as type 3. A value outside 1 to 5 leaves the list in
        // database order.
        int type = sortType.getValue() == null ? 3 : sortType.getValue();
        switch (type) {
            case 1:
                Collections.sort(accounts, new ByLastUsedComparator());
                break;
            case 2:
                Collections.sort(accounts, new ByNameComparator());
                break;
            case 3:
                Collections.sort(accounts, new ByFrequencyComparator());
                break;
            case 4:
                Collections.sort(accounts, new ByWebsiteComparator());
                break;
            case 5:
                Collections.sort(accounts, new ByLabelComparator());
                break;
        }
    }

    /**
     * The RxJava 3 disposable is wrapped in an RxJava 2 action, so it can join the same container
     * as the other subscriptions. Each emitted boolean goes straight to loading.
     */
    public void syncPlugins() {
        io.reactivex.rxjava3.disposables.Disposable d = PluginSource.getInstance()
                .checkUserStatus()
                .subscribe(this::setLoading, new ErrorConsumer3(false));
        addDisposable(Disposables.fromAction(d::dispose));
    }

    // The stored push is consumed once; it is dropped when push is disabled
    public UPushContent takePendingPush() {
        String push = AppKVs.getInstance().getPendingPush();
        // When notifications are off, the stored push is cleared and treated as empty, so it is
        // discarded instead of kept for later.
        if (!AppKVs.getInstance().isNotifyEnabled()) {
            AppKVs.getInstance().setPendingPush("");
            push = "";
        }
        // The stored value is cleared before it is parsed, so a second call returns null.
        if (!TextUtils.isEmpty(push)) {
            AppKVs.getInstance().setPendingPush("");
            return new Gson().fromJson(push, UPushContent.class);
        }
        return null;
    }

    /**
     * Removes the item from the live list without setValue, so observers are not notified. An
     * index out of range makes List.remove throw.
     */
    public void removeAccountAt(int index) {
        List<AccountEntity> list = getAccounts().getValue();
        if (list != null) {
            list.remove(index);
        }
    }

    /**
     * Linear scan that returns the index of the first account with a matching id, or -1 if none
     * matches.
     */
    public int indexOfAccount(List<AccountEntity> accounts, int id) {
        int size = accounts.size();
        for (int i = 0; i < size; i++) {
            if (accounts.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        MainDBManager.getInstance().close();
    }

    public io.reactivex.rxjava3.core.Observable<ScanDetail> fetchScanDetail(ScanResult scanResult) {
        // Type "open" goes to ScanLoginApi with the arguments (token, operate). Any other type
        // goes to PluginSource with (operate, token, type).
        if (scanResult.getType().equals("open")) {
            return ScanLoginApi.getInstance().prepareScan(scanResult.getToken(), scanResult.getOperate());
        } else {
            return PluginSource.getInstance().getScanDetail(scanResult.getOperate(), scanResult.getToken(), scanResult.getType());
        }
    }

    public Observable<ScanDetail> fetchPushDetail(UPushContent content) {
        return Observable.just(content)
                .map(c -> {
                    // Fills the matched account by looking up the detail's domain. Status
                    // "push_login" gives operate "login", and every other status gives
                    // "change_psw".
                    ScanDetail detail = content.getData();
                    detail.setMatched(MainDBManager.getInstance().matchAccount(detail.getDomain()));
                    if (content.getStatus().equals("push_login")) {
                        detail.setOperate("login");
                    } else {
                        detail.setOperate("change_psw");
                    }
                    return detail;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Integer> saveWebAccount(WebQrEntity webQrEntity) {
        return Observable.just(webQrEntity)
                .subscribeOn(Schedulers.io())
                .map(e -> {
                    // The new account takes the user's rowId. It gets a fresh UUID, label 0, an
                    // empty remark and frequency 0.
                    int userId = DataCenter.getUser().rowId;
                    AccountEntity accountEntity = new AccountEntity();
                    accountEntity.setUserId(userId);
                    accountEntity.setAccountName(e.getA());
                    accountEntity.setUserName(e.getU());
                    accountEntity.setPassword(e.getP());
                    accountEntity.setWebSite(e.getL());
                    accountEntity.setIdentifier(DbUtils.generateUuid());
                    accountEntity.setLabelIndex(0);
                    accountEntity.setRemark("");
                    accountEntity.setFrequency(0);
                    int result = MainDBManager.getInstance().addAccount(accountEntity);
                    // addAccount's result is emitted unchanged, and only a result of 1 triggers a
                    // reload of the list.
                    if (result == 1) {
                        refreshAccounts();
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
