/*
 * Runs local backup import and export as RxJava pipelines for the signed-in user. Import reads a
 * file as UTF-8 text, parses it into accounts on the computation scheduler, and merges them into
 * the main database on the io scheduler. It then emits a count. Export loads every stored account,
 * encodes them, and writes the result to a file inside the chosen directory, saving that directory
 * in app settings. Both paths hand the current user to BackupUtils right before parsing or
 * encoding, and both deliver results on the Android main thread.
 */
package com.cn.telbetec.denglu.ui.account;

import app.database2.DataCenter;
import androidx.lifecycle.ViewModel;

import com.cn.zenlenix.config.AppKVs;
import app.util.FileUtils;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.util.BackupUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class BackupLocalVM extends ViewModel {
    /**
     * Number of accounts found by the last export. It is set inside the export pipeline, so it is
     * only meaningful after that pipeline has emitted.
     */
    private int accountCount;


    private UserEntity getCurrentUser() {
        return DataCenter.getUser();
    }

    public int getAccountCount() {
        return accountCount;
    }

    /**
     * Emits the sum of the first two entries of the array returned by mergeAccounts, so counts {3,
     * 2} emit 5. A null parse result emits 0. Because of subscribeOn, file reading runs on io.
     */
    public Observable<Integer> importFromFile(File file) {
        return Observable.just(file)
                .map(file1 -> FileUtils.readFile(file1, "UTF-8"))
                .observeOn(Schedulers.computation())
                .map(content -> {
                    // The current user is set on the same thread just before parsing, so parsing
                    // uses whoever is signed in at that moment.
                    BackupUtils.setCurrentUser(getCurrentUser());
                    return BackupUtils.parseBackup(content);
                })
                .observeOn(Schedulers.io())
                .map(accounts -> {
                    if (accounts == null) {
                        return 0;
                    }
                    int[] counts = MainDBManager.getInstance().mergeAccounts(accounts);
                    return counts[0] + counts[1];
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> exportToDir(final String path) {
        // The uid is read when the Observable is built, not when it is subscribed, so a user must
        // be signed in at call time. The uid itself is not used further.
        return Observable.just(getCurrentUser().uid)
                .flatMap((Function<String, ObservableSource<List<AccountEntity>>>) s -> {
                    List<AccountEntity> accounts = MainDBManager.getInstance().getAllAccounts();
                    if (accounts.size() == 0) {
                        // An empty account list ends the stream with AppException 1003 instead of
                        // writing an empty backup, so subscribers must handle onError.
                        return Observable.error(new AppException(1003));
                    }
                    accountCount = accounts.size();
                    return Observable.just(accounts);
                })
                .observeOn(Schedulers.computation())
                //编码
                .map(accounts -> {
                    BackupUtils.setCurrentUser(getCurrentUser());
                    return BackupUtils.encodeAccounts(accounts);
                })
                .observeOn(Schedulers.io())

                .map(s -> {
                    String sep = File.separator;
                    File dir = new File(path);
                    // The file goes directly inside the given directory. The directory is saved to
                    // AppKVs before the write, so it is recorded even when writeFile returns
                    // false.
                    File path1 = new File(dir.getAbsolutePath() + sep + BackupUtils.backupFileName());
                    AppKVs.getInstance().setBackupDir(path);
                    return FileUtils.writeFile(path1, s, false);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
