/*
 * Holds the three account lists behind the main screen's tabs (login, custom and wallet) as
 * LiveData, and orders each one by a per-tab sort setting stored in AppKVs. A reload queries
 * DataCenter on the io scheduler, sorts on the computation scheduler and publishes on the main
 * thread. pageIndex is set by the UI and picks which list and which sortOrders entry setSortOrder,
 * getSortOrder and the refresh step act on, so it must be set before those calls. Changing the
 * order saves it and re-sorts the loaded list in place. It then re-posts that same list so
 * observers redraw.
 */
package com.cn.telbetec.denglu.ui.main.fragment;

import android.annotation.SuppressLint;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.entity.BaseCredential;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.LoginAccountQR;
import com.cn.telbetec.denglu.entity.WalletAccount;

import base.BaseViewModel;

import app.database2.DataCenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.ErrorConsumer3;

import app.backup.AccountSorter;

import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AccountListViewModel extends BaseViewModel {
    private final MutableLiveData<List<LoginAccount>> loginAccounts = new MutableLiveData<>();
    private final MutableLiveData<List<WalletAccount>> walletAccounts = new MutableLiveData<>();
    private final MutableLiveData<List<CustomAccount>> customAccounts = new MutableLiveData<>();
    /**
     * Starts as true, so observers see a loading state before anything calls setLoading, which is
     * the only place it changes.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    // 各列表的排序方式：0 登录账号，1 自定义账号，2 钱包
    private int[] sortOrders = new int[3];
    /**
     * Tab position: 0 login, 1 custom, 2 wallet, the same indexes as sortOrders. Any other value
     * makes setSortOrder and getSortOrder throw ArrayIndexOutOfBoundsException, and makes the
     * switches below throw IllegalStateException.
     */
    private int pageIndex;

    public AccountListViewModel() {
        // The three saved orders are read synchronously when the ViewModel is created, before any
        // list is loaded.
        sortOrders[0] = AppKVs.getPersonalKVs().getLoginSortOrder();
        // 排序方式 2 改为 3 并保存
        if (sortOrders[0] == 2) {
            // If the stored value were left at 2, sortAccounts would fall through to its default
            // and leave the login list unsorted. After the rewrite, the list is ordered by
            // LogComparator.
            sortOrders[0] = 3;
            AppKVs.getPersonalKVs().setLoginSortOrder(3);
        }

        sortOrders[1] = AppKVs.getPersonalKVs().getCustomSortOrder();
        sortOrders[2] = AppKVs.getPersonalKVs().getWalletSortOrder();
    }

    /**
     * Sorts the list in place and returns the same instance, so it can sit in a map step of the
     * reload pipeline.
     */
    private List sortCustomAccounts(List customs) {
        int sortInWhat = sortOrders[1];
        sortAccounts(sortInWhat, customs);
        return customs;
    }

    /**
     * The Integer argument is not read; it only lets this fit map over Observable.just(pageIndex).
     * N accounts cost one getAll plus N findLinkedApps calls.
     */
    private static List queryLoginAccounts(Integer integer) {
        List<LoginAccount> accounts = DataCenter.getLoginAccountDao().getAll();
        for (LoginAccount account : accounts) {
            account.linkApps = DataCenter.getLoginAccountDao().findLinkedApps(account.uid);
        }
        return accounts;
    }

    private List sortLoginAccounts(List accounts) {
        int sortInWhat = sortOrders[0];
        sortAccounts(sortInWhat, accounts);
        return accounts;
    }

    private static List queryWalletAccounts(Integer integer) {
        return DataCenter.getWalletAccountDao().getAll();
    }

    private List sortWalletAccounts(List walletAccounts) {
        int sortInWhat = sortOrders[2];
        sortAccounts(sortInWhat, walletAccounts);
        return walletAccounts;
    }

    /**
     * Runs on the computation scheduler from setSortOrder and uses pageIndex as it stands at that
     * moment. If the tab's list is not loaded yet (null), the order is still saved but nothing is
     * sorted. It returns pageIndex so refreshAccounts runs next.
     */
    private Integer saveSortOrder(Integer order) {
        switch (pageIndex) {
            case 0: {
                AppKVs.getPersonalKVs().setLoginSortOrder(order);
                sortAccounts(order, loginAccounts.getValue());
                break;
            }
            case 1: {
                AppKVs.getPersonalKVs().setCustomSortOrder(order);
                sortAccounts(order, customAccounts.getValue());
                break;
            }
            case 2: {
                AppKVs.getPersonalKVs().setWalletSortOrder(order);
                sortAccounts(order, walletAccounts.getValue());
                break;
            }
            default: {
                throw new IllegalStateException("pagePosition越界！目前有几个账号列表？");
            }
        }
        return pageIndex;
    }

    /**
     * Switches on the field, not on the argument. Setting the same list instance again makes
     * LiveData notify observers, which is needed because saveSortOrder changed the list in place
     * without posting a new value.
     */
    private void refreshAccounts(Integer page) {
        switch (this.pageIndex) {
            case 0: {
                loginAccounts.setValue(loginAccounts.getValue());
                break;
            }
            case 1: {
                customAccounts.setValue(customAccounts.getValue());
                break;
            }
            case 2: {
                walletAccounts.setValue(walletAccounts.getValue());
                break;
            }
            default: {
                throw new IllegalStateException("pagePosition越界！目前有几个账号列表？");
            }
        }
    }

    @MainThread
    private void reloadCustomAccounts() {
        // subscribeOn places the just and the query map on io, then the sort runs on computation.
        // On error, ErrorConsumer3 receives it and customAccounts keeps its previous value.
        addDisposable(Observable.just(pageIndex)
                .map(AccountListViewModel::queryCustomAccounts)
                .observeOn(Schedulers.computation())
                .map(this::sortCustomAccounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customAccounts::setValue, new ErrorConsumer3()));
    }

    @MainThread
    private void reloadLoginAccounts() {
        // Same pipeline as the custom list, but the query step also fetches each account's linked
        // apps.
        addDisposable(Observable.just(pageIndex)
                .map(AccountListViewModel::queryLoginAccounts)
                .observeOn(Schedulers.computation())
                .map(this::sortLoginAccounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginAccounts::setValue, new ErrorConsumer3()));
    }

    @MainThread
    private void reloadWalletAccounts() {
        // Same pipeline for wallets, reading sortOrders[2].
        addDisposable(Observable.just(pageIndex)
                .map(AccountListViewModel::queryWalletAccounts)
                .observeOn(Schedulers.computation())
                .map(this::sortWalletAccounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletAccounts::setValue, new ErrorConsumer3()));
    }

    /**
     * Collections.sort is stable, so items that compare equal keep their order from the DAO or
     * from the last sort. Values 0, 2 and any unlisted value leave the list as it is. For example,
     * switching the login tab from 1 to 0 keeps the time-inverse order until a reload fetches
     * getAll order again.
     */
    @WorkerThread
    private void sortAccounts(int sortInWhat, List<? extends BaseCredential> cards) {
        if (cards == null) {
            return;
        }
        switch (sortInWhat) {
            case 5:
                Collections.sort(cards, new AccountSorter.AppComparator());
                break;
            case 4:
                Collections.sort(cards, new AccountSorter.OtherComparator());
                break;
            case 3:
                Collections.sort(cards, new AccountSorter.LogComparator());
                break;
            case 1:
                Collections.sort(cards, new AccountSorter.TimeInverseComparator());
                break;
            default:
                break;
        }
    }

    /**
     * @return 保存结果，为 1 时重新加载登录账号
     */
    private Integer addQrAccount(LoginAccountQR loginAccountQR) {
        LoginAccount account = new LoginAccount();
        account.setAccountName(loginAccountQR.getAccountName());
        account.setUserName(loginAccountQR.getUserName());
        account.setPassword(loginAccountQR.getPassword());
        // The QR label fills the website field; the account name, user name and password are
        // copied as they are.
        account.setWebsite(loginAccountQR.getLabel());
        int result = DataCenter.getLoginAccountDao().insertIfAbsent(account);
        // Only a result of 1 starts reloadLoginAccounts, which queries on io and publishes on the
        // main thread by itself. Other results are handed back to the caller unchanged.
        if (result == 1) {
            reloadLoginAccounts();
        }
        return result;
    }

    private static List queryCustomAccounts(Integer integer) {
        return DataCenter.getCustomAccountDao().getAll();
    }

    @MainThread
    public void loadAccounts(int accountType) {
        switch (accountType) {
            case 0: {
                reloadLoginAccounts();
                break;
            }
            case 1: {
                reloadCustomAccounts();
                break;
            }
            case 2: {
                reloadWalletAccounts();
                break;
            }
            default: {
                throw new IllegalStateException("未知AccountType!pagePosition越界？目前有几个账号列表？");
            }
        }
    }

    /**
     * No range check here; a bad value only fails later in the sort-order or refresh calls.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * 更改当前列表的排序方式，保存后重新排序
     */
    public void setSortOrder(int sortOrder) {
        // When the order is unchanged, nothing is saved or re-sorted.
        if (sortOrders[pageIndex] == sortOrder) {
            return;
        }
        // The in-memory order changes at once on the caller's thread, so getSortOrder returns the
        // new value before the asynchronous save and sort finish.
        sortOrders[pageIndex] = sortOrder;
        addDisposable(Observable.just(sortOrder)
                .map(this::saveSortOrder)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAccounts));
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }


    /**
     * Nothing is inserted until the caller subscribes. The insert result is delivered on the main
     * thread.
     */
    public Observable<Integer> addLoginQr(LoginAccountQR loginAccount) {
        return Observable.just(loginAccount)
                .subscribeOn(Schedulers.io())
                .map(this::addQrAccount)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public MutableLiveData<List<CustomAccount>> getCustomAccounts() {
        // The value stays null until the first load publishes, so a second call before then starts
        // another reload.
        if (customAccounts.getValue() == null) {
            reloadCustomAccounts();
        }
        return customAccounts;
    }

    public MutableLiveData<List<LoginAccount>> getLoginAccounts() {
        if (loginAccounts.getValue() == null) {
            reloadLoginAccounts();
        }
        return loginAccounts;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSortOrder() {
        return sortOrders[pageIndex];
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<WalletAccount>> getWalletAccounts() {
        if (walletAccounts.getValue() == null) {
            reloadWalletAccounts();
        }
        return walletAccounts;
    }
}
