/*
 * Loads every user name from the local user DAO off the main thread and publishes the list through
 * listData for observers. load() emits one page value of 0 and maps it through fetchList on the io
 * scheduler. It then hands the list to postList on the main thread, where setValue may be called,
 * and sends errors to ErrorConsumer3. The subscription is registered with addDisposable.
 */
package com.cn.telbetec.denglu.ui.user;

import androidx.lifecycle.MutableLiveData;

import base.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import rx.ErrorConsumer3;

import app.database2.DataCenter;

public class ListViewModel extends BaseViewModel {
    MutableLiveData<List<String>> listData;
    int limit = 11;

    public ListViewModel() {
        listData = new MutableLiveData<>();
    }

    private static List fetchList(Integer page) {
        return DataCenter.getUserDao().getAllUserNames();
    }

    private void postList(List list) {
        listData.setValue(list);
    }

    void load() {
        addDisposable(Observable.just(0)
        .map(page -> fetchList(page))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(list -> postList(list), new ErrorConsumer3(false)));
    }
}
