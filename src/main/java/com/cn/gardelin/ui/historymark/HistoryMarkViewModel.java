/*
 * Holds the list, loading and delete-result LiveData for the history and bookmark tabs. reloadData
 * and deleteAll choose a tab by pagePosition, which the activity sets on page changes. Loads query
 * HistoryRepository with pageSize, wait first so the spinner shows for about 900 ms, and set
 * results on the main thread.
 */
package com.cn.gardelin.ui.historymark;

import androidx.lifecycle.MutableLiveData;

import com.cn.zenlenix.config.AppKVs;
import com.cn.gardelin.entity.HistoryBean;
import com.cn.gardelin.entity.MarkBean;

import base.BaseViewModel;

import com.cn.gardelin.data.HistoryRepository;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.util.ToastUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryMarkViewModel extends BaseViewModel {
    MutableLiveData<List<HistoryBean>> historyList = new MutableLiveData<>();
    MutableLiveData<List<MarkBean>> bookmarkList = new MutableLiveData<>();
    MutableLiveData<Boolean> historyDeleteResult = new MutableLiveData<>();
    MutableLiveData<Boolean> bookmarkDeleteResult = new MutableLiveData<>();
    /**
     * 页面加载中状态
     */
    MutableLiveData<Boolean> historyLoading = new MutableLiveData<>(false);
    MutableLiveData<Boolean> bookmarkLoading = new MutableLiveData<>(false);

    /**
     * Only 0 (history) and 1 (bookmarks) are valid; any other value makes reloadData,
     * postDeleteResult and deleteItem throw.
     */
    int pagePosition = 0;
    /**
     * Read once in the constructor, so later changes in AppKVs are not seen until a new view model
     * is created.
     */
    int pageSize;

    public HistoryMarkViewModel() {
        this.pageSize = AppKVs.getInstance().getPageSize();
    }

    /**
     * Uses postValue because subscribeOn(io) runs this doOnSubscribe on an io thread, where
     * setValue is not allowed.
     */
    private void onBookmarkLoadStart(Disposable t) {
        bookmarkLoading.postValue(true);
    }

    private static List<MarkBean> fetchBookmarks(Integer integer) {
        return HistoryRepository.getInstance().queryBookmarks(integer);
    }

    /**
     * observeOn(mainThread) puts this on the main thread, so setValue is allowed.
     */
    private void onBookmarksLoaded(List<MarkBean> markBeans) {
        bookmarkList.setValue(markBeans);
        bookmarkLoading.setValue(false);
    }

    /**
     * An error with a null message is dropped entirely: there is no toast, and bookmarkLoading
     * stays true.
     */
    private void onBookmarkError(Throwable throwable) {
        if (throwable.getMessage() == null) {
            // do nothing
        } else {
            bookmarkLoading.setValue(false);
            ToastUtils.show(throwable.getMessage());
        }
    }

    private void onHistoryLoadStart(Disposable t) {
        historyLoading.postValue(true);
    }

    private static List<HistoryBean> fetchHistory(Integer integer) {
        return HistoryRepository.getInstance().queryHistory(integer);
    }

    private void onHistoryLoaded(List<HistoryBean> historyBeans) {
        historyList.setValue(historyBeans);
        historyLoading.setValue(false);
    }

    private void onHistoryError(Throwable throwable) {
        if (throwable.getMessage() == null) {
            // do nothing
        } else {
            historyLoading.setValue(false);
            ToastUtils.show(throwable.getMessage());
        }
    }

    /**
     * Minimum Transformation Time
     **/
    public static <T> SingleTransformer<T, T> minDelayTransformer(long delayTime) {
        // Despite the parameter name, the caller passes a start timestamp, not a delay.
        return upstream -> applyMinDelay(delayTime, upstream);
    }

    /**
     * compose runs while the chain is being assembled, right after startTime is taken, so elapsed
     * time is about 0 and the delay is about 900 ms. After 300 ms it would be 600, and after more
     * than 900 it would be 0.
     */
    private static SingleSource applyMinDelay(long startTime, Single upstream) {
        long subtracted = System.currentTimeMillis() - startTime;
        long delay = subtracted > 900L ? 0 : 900L - subtracted;
        // delay(long, TimeUnit) emits on RxJava's computation scheduler, so the map after it runs
        // there and not on io.
        return upstream.delay(delay, TimeUnit.MILLISECONDS);
    }

    private void loadBookmarks() {
        long queryTime = System.currentTimeMillis();
        this.addDisposable(Single.just(pageSize).doOnSubscribe(this::onBookmarkLoadStart)
                .compose(minDelayTransformer(queryTime))
                .map(integer -> fetchBookmarks(integer)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBookmarksLoaded, this::onBookmarkError));
    }

    private void loadHistory() {
        long queryTime = System.currentTimeMillis();
        this.addDisposable(Single.just(pageSize).doOnSubscribe(this::onHistoryLoadStart)
                .compose(minDelayTransformer(queryTime))
                .map(integer -> fetchHistory(integer)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onHistoryLoaded, this::onHistoryError));
    }

    /**
     * Throws for any pagePosition other than 0 or 1, as the other pagePosition branches do.
     */
    void reloadData() {
        if (pagePosition == 0) {
            loadHistory();
        } else if (pagePosition == 1) {
            loadBookmarks();
        } else {
            throw new IllegalStateException("unknown pagePosition, must be history or bookmark!");
        }
    }

    /**
     * Reads pagePosition when the result arrives, so a swipe during the delete sends the result to
     * the tab now shown.
     */
    private void postDeleteResult(Boolean b) {
        if (pagePosition == 0) {
            historyDeleteResult.setValue(b);
        } else if (pagePosition == 1) {
            bookmarkDeleteResult.setValue(b);
        } else {
            throw new IllegalStateException("unknown pagePosition, must be history or bookmark!");
        }
    }

    private static void onDeleteError(Throwable throwable) {
        if (throwable.getMessage() == null) {
            // do nothing
        } else {
            ToastUtils.show(throwable.getMessage());
        }
    }


    /**
     * Passes pageSize as the argument to the repository's clear call for the current tab.
     */
    private Boolean deleteItem(Integer integer) {
        if (pagePosition == 0) {
            return HistoryRepository.getInstance().clearHistory(integer);
        } else if (pagePosition == 1) {
            return HistoryRepository.getInstance().clearBookmarks(integer);
        } else {
            throw new IllegalStateException("unknown pagePosition, must be history or bookmark!");
        }
    }

    /**
     * The Boolean from the repository goes to the current tab's delete-result LiveData. Errors are
     * only shown as a toast, and only when they carry a message.
     */
    void deleteAll() {
        addDisposable(Single.just(pageSize).map(integer -> deleteItem(integer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> postDeleteResult(b), HistoryMarkViewModel::onDeleteError));
    }

}
