/*
 * A plain holder for the older search screen. Both result lists are exposed as MutableLiveData, so
 * whatever runs the search sets the results directly, and the list observes them. searchType tells
 * the screen which of the two lists to read.
 */
package com.cn.telbetec.denglu.ui.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.AppInfoEntity;

import java.util.List;

/**
 * What the older search list shows: accounts (search type 0) or apps (type 1).
 */
public class SearchViewModel extends ViewModel {
    private int searchType;
    private final MutableLiveData<List<AccountEntity>> accountResults = new MutableLiveData<>();
    private final MutableLiveData<List<AppInfoEntity>> appResults = new MutableLiveData<>();

    public int getSearchType() {
        return searchType;
    }

    public MutableLiveData<List<AccountEntity>> getAccountResults() {
        return accountResults;
    }

    public MutableLiveData<List<AppInfoEntity>> getAppResults() {
        return appResults;
    }
}
