/*
 * The view model of the share screen. The screen fills in account, shareUser, shareType and
 * needVerify, and submitShare turns them into one request. searchUsers and loadUserList feed the
 * two recipient lists, and both report failures to errorLiveData.
 */
package com.cn.telbetec.denglu.ui.share;

import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.main.AccountType;

import base.BaseViewModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * State of "share one account": the account, the chosen recipient, how long the share runs and
 * whether the recipient may see the password; looks up recipients by name or from earlier shares.
 */
public class ShareUserViewModel extends BaseViewModel {
    Parcelable account;
    UserEntity shareUser;
    @ShareTimeUnit
    int shareType = ShareTimeUnit.PERMANENT;
    /** Whether the recipient may see the password. */
    boolean needVerify = true;

    final MutableLiveData<List<UserEntity>> searchResults = new MutableLiveData<>();
    final MutableLiveData<List<UserEntity>> userList = new MutableLiveData<>();
    final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();

    void searchUsers(String userName) {
        addDisposable(UserAccountApi.getInstance().searchUsers(userName)
                .subscribe(searchResults::setValue, errorLiveData::setValue));
    }

    /** The users I shared with before. */
    void loadUserList() {
        addDisposable(UserAccountApi.getInstance().getUserList()
                .subscribe(userList::setValue, errorLiveData::setValue));
    }

    /**
     * Shares the account with shareUser for the duration typed (in shareType units; ignored for a
     * permanent share).
     */
    Observable<Boolean> submitShare(String durationText) {
        // A permanent share sends -1 without reading the text. Otherwise parseLong throws
        // NumberFormatException at once for empty or non-numeric text such as "" or "7d", before
        // any request is made, so the caller must check the text first.
        final long duration = shareType == ShareTimeUnit.PERMANENT ? -1 : Long.parseLong(durationText);
        // account is cast to LoginAccount here, so holding any other Parcelable throws
        // ClassCastException; the type sent is always AccountType.LOGIN.
        return UserAccountApi.getInstance().shareAccount(shareUser, (LoginAccount) account,
                needVerify, AccountType.LOGIN, duration, shareType);
    }
}
