package com.cn.telbetec.denglu.ui.user;

import androidx.lifecycle.MutableLiveData;

import viewmodel.BaseViewModel;

import fa.d_2;

import java.util.List;

import observer.ErrorConsumer3;

import app.database2.DataCenter;

public class ListViewModel extends BaseViewModel {
    MutableLiveData<List<String>> listData;
    int limit = 11;

    public ListViewModel() {
        listData = new MutableLiveData<>();
    }

    /**
     * page is ignored; the whole list loads each time and limit is not applied.
     */
    private static List fetchList(Integer page) {
        return DataCenter.getInstance().loadList();
    }

    private void postList(List list) {
        listData.n(list);
    }

    void load() {
        // The list loads on the xa scheduler and is posted on the ha one; errors go to
        // ErrorConsumer3.
        addDisposable(d_2.z(0)
        .A(page -> fetchList(page))
        .M(xa.a_2.b())
        .C(ha.a_2.a())
        .I(list -> postList(list), new ErrorConsumer3(false)));
    }
}
