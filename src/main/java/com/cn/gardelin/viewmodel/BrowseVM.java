/*
 * Holds a browse screen's state: current url and title, the loading flag, suggestion text, and the
 * history and bookmark switches, which are written to BrowseSettings as they change. Suggestions
 * come from SearchService and phishing checks from PhishChecker; each new request disposes the
 * previous one, so a late answer for an old query or page is not delivered. History and bookmarks
 * go through HistoryRepository on the io scheduler: a bookmark add blocks the caller for the
 * result, while a history save is not awaited. Most values are LiveData set with setValue, so
 * those setters must run on the main thread.
 */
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
import com.cn.gardelin.data.HistoryRepository;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.gardelin.data.service.SearchService;
import com.cn.gardelin.entity.AXSResponse;

import app.phish.PhishChecker;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BrowseVM extends RxViewModel {
  private DiffLiveData<Boolean> historyEnabled = new DiffLiveData<>();
  private DiffLiveData<Boolean> bookmarkEnabled = new DiffLiveData<>();
  private MutableLiveData<String> suggestions = new MutableLiveData<>();
  private MutableLiveData<String> urlLiveData = new MutableLiveData<>();
  /**
   * url and title are plain fields read by saveHistory and addBookmark; updateUrl also publishes
   * the url, updateTitle does not publish the title.
   */
  private String url;
  private String title;
  private MutableLiveData<Boolean> loading = new MutableLiveData<>();

  private Disposable searchDisposable;
  private int engineIndex = AppKVs.getMultiKVs().getUserRowId();
  /**
   * The older browser screen's state: the phishing check's answer for the page, desktop mode, a
   * query from the search page, the find bar, and whether the page is already in the history.
   */
  public final MutableLiveData<Boolean> safeVerifyResult = new MutableLiveData<>();
  private final MutableLiveData<Boolean> desktopMode = new MutableLiveData<>();
  private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
  private final MutableLiveData<Boolean> finderVisible = new MutableLiveData<>();
  private final MutableLiveData<Boolean> pageMarked = new MutableLiveData<>();
  public boolean isLoading;
  private io.reactivex.rxjava3.disposables.Disposable verifyDisposable;

  public String getUrl() {
    return url;
  }

  public void updateUrl(String url) {
    setUrl(url);
    setUrlLiveData(url);
  }

  public void updateTitle(String title) {
    setTitle(title);
  }

  /** A new page: not in the history yet; it is checked against the phishing service when that check is on. */
  public void handlePageCommitted(String url) {
    pageMarked.setValue(false);
    // Any check still running for the previous page is cancelled first, so when the check is off
    // or there is no network, no stale answer arrives for the new page.
    if (verifyDisposable != null) verifyDisposable.dispose();
    if (!BrowseSettings.getInstance().isSafeVerifyEnabled() || !NetworkUtils.isNetworkConnected()) return;
    // postValue works from any thread, so the answer can be published whichever thread the result
    // arrives on.
    verifyDisposable = PhishChecker.getInstance().detectWebsite(url)
        .subscribe((AXSResponse response) -> safeVerifyResult.postValue(response.isClear()),
            throwable -> LogUtils.logErrorWithTag("BrowseVM", throwable.getMessage()));
  }

  /** The home page is never recorded. */
  public void handleHomePageCommitted() {
    pageMarked.setValue(true);
  }

  public LiveData<Boolean> getPageMarked() {
    return pageMarked;
  }

  /** Records the page in the history once. */
  public void markPage() {
    pageMarked.setValue(true);
    saveHistory();
  }

  public LiveData<Boolean> getDesktopMode() {
    if (desktopMode.getValue() == null) desktopMode.setValue(BrowseSettings.getInstance().isAdBlockEnabled());
    return desktopMode;
  }

  public void setDesktopMode(boolean on) {
    desktopMode.setValue(on);
  }

  public LiveData<String> getSearchQuery() {
    return searchQuery;
  }

  public void submitQuery(String query) {
    searchQuery.setValue(query);
  }

  public LiveData<Boolean> getFinderVisible() {
    return finderVisible;
  }

  public void setFinderVisible(boolean visible) {
    finderVisible.setValue(visible);
  }

  @MainThread
  public void setHistoryEnabled(boolean p) {
    // The choice is stored in the settings first, then published to observers.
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

  public MutableLiveData<Boolean> getHistoryEnabled() {
    // On the first get the saved setting is loaded, so observers see the stored value before any
    // set call.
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
    // verifyDisposable is not passed to addDisposable, so it is disposed here separately.
    if (verifyDisposable != null) verifyDisposable.dispose();
  }

  public void setLoading(boolean b) {
    loading.setValue(b);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void searchSuggestions(String query) {
    // With suggestions off, any earlier request is left running; with no network, the earlier
    // request is cancelled and no new one starts.
    if (!BrowseSettings.getInstance().isSuggestionEnabled()) return;
    if (searchDisposable != null) searchDisposable.dispose();
    if (!NetworkUtils.isNetworkConnected()) return;
    searchDisposable = SearchService.getInstance().fetchSuggestion(query)
        .subscribe(it -> {
          // setValue needs the main thread, so fetchSuggestion's result has to be delivered there.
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

  public boolean addBookmark() {
    // Returns false without writing when either url or title is empty; otherwise it returns the
    // repository's answer.
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
      // the browser's database refuses the main thread: the write runs on io, the screen waits for its answer
      return Single.fromCallable(() -> HistoryRepository.getInstance()
          .addBookmark(title, url, AppKVs.getInstance().getMaxHistoryCount(), null, System.currentTimeMillis()))
          .subscribeOn(Schedulers.io()).blockingGet();
    }
    return false;
  }

  public void saveHistory() {
    // error pages are not recorded
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) &&
        !title.equals("网页无法打开") && !title.equals("Webpage not available")) {
      // The local copies freeze the values of this moment, so the io work saves them even if url
      // or title change before it runs.
      String url = this.url, title = this.title;
      // The method returns at once; the repository's result is not used.
      addDisposable(Single.fromCallable(() -> HistoryRepository.getInstance()
          .addHistory(title, url, AppKVs.getInstance().getMaxHistoryCount(), System.currentTimeMillis()))
          .subscribeOn(Schedulers.io()).subscribe());
    }
  }
}
