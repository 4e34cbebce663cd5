package com.cn.gardelin.viewmodel;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cn.zenlenix.arch.DiffLiveData;
import com.cn.zenlenix.arch.RxViewModel;
import com.cn.zenlenix.config.AppKVs;
import app.util.LogUtils;
import app.util.NetworkUtils;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.gardelin.data.local.MarkDao;
import com.cn.gardelin.data.service.SearchService;

import io.reactivex.disposables.Disposable;

public class BrowseVM extends RxViewModel {
  /**
   * Change-filtering live data; created empty and filled from settings on first read.
   */
  private DiffLiveData<Boolean> historyEnabled = new DiffLiveData<>();
  private DiffLiveData<Boolean> bookmarkEnabled = new DiffLiveData<>();
  private MutableLiveData<String> suggestions = new MutableLiveData<>();
  private MutableLiveData<String> urlLiveData = new MutableLiveData<>();
  private String url;
  private String title;
  private MutableLiveData<Boolean> loading = new MutableLiveData<>();

  private Disposable searchDisposable;
  /**
   * Stored with every saved mark; its value is the user id.
   */
  private int engineIndex = AppKVs.getInstance().getUserId();

  @MainThread
  public void setHistoryEnabled(boolean p) {
    BrowseSettings.getInstance().setHistoryEnabled(p);
    historyEnabled.setValue(p);
  }

  @MainThread
  public void setBookmarkEnabled(boolean p) {
    BrowseSettings.getInstance().setBookmarkEnabled(p);
    bookmarkEnabled.setValue(p);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  /**
   * A null value means not read yet, so settings are loaded on first access only.
   */
  public MutableLiveData<Boolean> getHistoryEnabled() {
    if (historyEnabled.getValue() == null) {
      historyEnabled.setValue(BrowseSettings.getInstance().isHistoryEnabled());
    }
    return historyEnabled;
  }

  public MutableLiveData<Boolean> getBookmarkEnabled() {
    if (bookmarkEnabled.getValue() == null) {
      bookmarkEnabled.setValue(BrowseSettings.getInstance().isBookmarkEnabled());
    }
    return bookmarkEnabled;
  }

  public LiveData<Boolean> getLoading() {
    return loading;
  }

  public MutableLiveData<String> getSuggestions() {
    return suggestions;
  }

  public MutableLiveData<String> getUrlLiveData() {
    return urlLiveData;
  }

  @Override
  protected void onCleared() {
    super.onCleared();
  }

  public void setLoading(boolean b) {
    loading.setValue(b);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Any request in flight is disposed first, so an older reply cannot overwrite a newer one.
   */
  public void searchSuggestions(String query) {
    if (!BrowseSettings.getInstance().isSuggestionEnabled()) return;
    if (searchDisposable != null) searchDisposable.dispose();
    // Offline the previous request is still cancelled, but no new one is made.
    if (!NetworkUtils.isConnected()) return;
    searchDisposable = SearchService.getInstance().fetchSuggestion(query)
        .subscribe(it -> {
          suggestions.setValue(it);
        }, throwable -> LogUtils.logErrorWithTag("BrowseVM", throwable.getMessage()));
    addDisposable(searchDisposable);
  }

  public void cancelSearch() {
    if (searchDisposable != null) searchDisposable.dispose();
  }

  @MainThread
  public void setUrlLiveData(String url) {
    urlLiveData.setValue(url);
  }

  /**
   * Saves the page as a bookmark when both url and title are set; returns false without them.
   */
  public boolean clearDisposables() {
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
      return MarkDao.getInstance()
          .addBookmark(url, title, engineIndex, null);
    }
    return false;
  }

  /**
   * Pages lacking a url or title are not recorded either.
   */
  public void saveHistory() {
    // error pages are not recorded
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) &&
        !url.equals("网页无法打开") && !url.equals("Webpage not available")) {
      MarkDao.getInstance()
          .addHistory(url, title, engineIndex);
    }
  }
}
