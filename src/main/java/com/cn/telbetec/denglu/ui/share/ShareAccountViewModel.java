/*
 * The view model behind the sharing centre's pages. Each list has its own loading, data and error
 * LiveData, picked by list type, so the two pages load independently and neither sees the other's
 * state. loadQueryResult uses a third set of LiveData for the clear-all step.
 */
package com.cn.telbetec.denglu.ui.share;

import androidx.lifecycle.MutableLiveData;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.ShareAccount;

import base.BaseViewModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The two share lists of the sharing centre (first: shared with me, second: my shares) and the
 * clearing of the shares made to me, shared by the centre and its two pages.
 */
public class ShareAccountViewModel extends BaseViewModel {
    /** Whether sharing is on (the user has a share key pair); lists load only then. */
    boolean started;

    final MutableLiveData<Boolean> firstLoading = new MutableLiveData<>();
    final MutableLiveData<List<ShareAccount>> firstAccounts = new MutableLiveData<>();
    final MutableLiveData<Throwable> firstError = new MutableLiveData<>();

    final MutableLiveData<Boolean> secondLoading = new MutableLiveData<>();
    final MutableLiveData<List<ShareAccount>> secondAccounts = new MutableLiveData<>();
    final MutableLiveData<Throwable> secondError = new MutableLiveData<>();

    final MutableLiveData<Boolean> queryLoading = new MutableLiveData<>();
    final MutableLiveData<Boolean> queryResult = new MutableLiveData<>();
    final MutableLiveData<Throwable> queryError = new MutableLiveData<>();

    void loadAccounts(@ShareListType int listType) {
        // OTHER_ME selects the first set; every other type uses the second.
        final boolean first = listType == ShareListType.OTHER_ME;
        final MutableLiveData<Boolean> loading = first ? firstLoading : secondLoading;
        final MutableLiveData<List<ShareAccount>> accounts = first ? firstAccounts : secondAccounts;
        final MutableLiveData<Throwable> error = first ? firstError : secondError;
        loading.setValue(true);
        // doFinally clears loading after success, after an error and on dispose, so the spinner
        // does not stay on once the request has ended.
        addDisposable(UserAccountApi.getInstance().getShareAccountList(listType)
                .doFinally(() -> loading.setValue(false))
                .subscribe(accounts::setValue, error::setValue));
    }

    /** Deletes every share made to me; answers whether all of them were deleted. */
    void loadQueryResult() {
        queryLoading.setValue(true);
        // Fetches the shares made to me, sends one request per share id, and folds the answers
        // with all. The result is true only if every answer is true, and it is also true for an
        // empty list, since all emits true when no item arrives. flatMap may run the requests at
        // the same time, so their order is not kept, and the first error ends the chain through
        // queryError.
        addDisposable(UserAccountApi.getInstance().getShareAccountList(ShareListType.OTHER_ME)
                .flatMap(Observable::fromIterable)
                .flatMap(share -> UserAccountApi.getInstance().requestShareList(share.shareId))
                .all(Boolean::booleanValue)
                .doFinally(() -> queryLoading.setValue(false))
                .subscribe(queryResult::setValue, queryError::setValue));
    }
}
