/*
 * Holds the add-or-edit form of one login account: the screen writes into account, asks for a
 * password score while the user types, and at the end calls commitData. Results and failures come
 * back through LiveData, with a save's outcome as a TipFlag and any thrown error in error. Score
 * and save results are set on the main thread. Each call's work runs in a subscription that is
 * kept with addDisposable.
 */
package com.cn.telbetec.denglu.ui.account.login

import androidx.lifecycle.MutableLiveData
import app.database2.DataCenter
import base.BaseViewModel
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The login account being added or edited in [EditAccountLoginAT]: loads it, scores its password
 * and checks and stores it, telling the screen the outcome through [tipFlag].
 */
class EditAccountLoginVM : BaseViewModel() {

    /**
     * These are the outcomes of commitData. The first four name the field that failed the check,
     * and the last three give the result of the database step; commit_repeat means an add found
     * the account already stored.
     */
    enum class TipFlag {
        account_alias_empty,
        username_empty,
        password_length_error,
        url_empty,
        commit_ok,
        commit_failed,
        commit_repeat,
    }

    /** The account the form is written into; in edit mode the loaded one, which keeps its uid. */
    var account = LoginAccount()

    val scoreLiveData = MutableLiveData<Int>()
    val accountLiveData = MutableLiveData<LoginAccount>()
    val tipFlag = MutableLiveData<TipFlag>()
    val error = MutableLiveData<Throwable>()

    /**
     * Scoring runs on the computation scheduler, so a slow strength check does not block the UI
     * thread.
     */
    fun calculateScore(password: String) {
        addDisposable(Observable.fromCallable { SecurityAnalyzer.strengthOf(password) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ scoreLiveData.value = it }, { error.value = it }))
    }

    /**
     * Replaces account with the loaded object, so a later commitData edits that record; the screen
     * gets the same object through accountLiveData.
     */
    fun loadAccount(uid: String) {
        addDisposable(DataCenter.getLoginAccountDao().findByUidAsync(uid)
            .subscribe({
                account = it
                accountLiveData.value = it
            }, { error.value = it }))
    }

    /**
     * Checks the account and inserts it (add) or updates it (edit). An empty website is asked
     * about first; [ignoreEmptyUrl] is true once the user has agreed to save without one.
     */
    @JvmOverloads
    fun commitData(isAdd: Boolean, ignoreEmptyUrl: Boolean = false) {
        val data = account
        // Checks run in order and stop at the first failure, with no database work. For example, a
        // name of "Mail" with an empty user name gives username_empty even if the password is
        // empty too. The password is only checked for emptiness, although its flag is
        // password_length_error.
        when {
            data.accountName.isNullOrEmpty() -> tipFlag.value = TipFlag.account_alias_empty
            data.userName.isNullOrEmpty() -> tipFlag.value = TipFlag.username_empty
            data.password.isNullOrEmpty() -> tipFlag.value = TipFlag.password_length_error
            data.website.isNullOrEmpty() && !ignoreEmptyUrl -> tipFlag.value = TipFlag.url_empty
            else -> addDisposable(Observable.fromCallable {
                val dao = DataCenter.getLoginAccountDao()
                if (isAdd) {
                    // An add first calls exists and reports commit_repeat without inserting; an
                    // edit goes straight to updateAccount with no such check.
                    if (dao.exists(data)) TipFlag.commit_repeat
                    else if (dao.insertNew(data)) TipFlag.commit_ok
                    else TipFlag.commit_failed
                } else {
                    if (dao.updateAccount(data)) TipFlag.commit_ok else TipFlag.commit_failed
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tipFlag.value = it }, { error.value = it }))
        }
    }
}
