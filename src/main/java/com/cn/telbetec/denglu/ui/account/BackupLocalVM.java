package com.cn.telbetec.denglu.ui.account;

import androidx.lifecycle.ViewModel;

import com.cn.zenlenix.config.AppKVs;
import app.util.FileUtils;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.data.net.UserManager;
import com.cn.telbetec.denglu.entity.AccountEntity;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.util.BackupUtils;

import io.reactivex.a.b.b_2;
import io.reactivex.b.e;
import io.reactivex.g;
import io.reactivex.h;

import java.io.File;
import java.util.List;

public class BackupLocalVM extends ViewModel {
    private int accountCount;


    private UserEntity getCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public int getAccountCount() {
        return accountCount;
    }

    public g<Integer> importFromFile(File file) {
        return g.a(file)
                .b(file1 -> FileUtils.readFile(file1, "UTF-8"))
                .a(io.reactivex.f.b_2.a())
                .b(content -> {
                    BackupUtils.setCurrentUser(getCurrentUser());
                    return BackupUtils.parseBackup(content);
                })
                .a(io.reactivex.f.b_2.b())
                .b(accounts -> {
                    if (accounts == null) {
                        return 0;
                    }
                    int[] counts = MainDBManager.getInstance().mergeAccounts(accounts);
                    return counts[0] + counts[1];
                })
                .b(io.reactivex.f.b_2.b())
                .a(b_2.a());
    }

    public g<Boolean> exportToDir(final String path) {
        return g.a(getCurrentUser().getUserId())
                .a((e<String, h<List<AccountEntity>>>) s -> {
                    List<AccountEntity> accounts = MainDBManager.getInstance().getAllAccounts();
                    if (accounts.size() == 0) {
                        return g.a(new AppException(1003));
                    }
                    accountCount = accounts.size();
                    return g.a(accounts);
                })
                .a(io.reactivex.f.b_2.a())
                //编码
                .b(accounts -> {
                    BackupUtils.setCurrentUser(getCurrentUser());
                    return BackupUtils.encodeAccounts(accounts);
                })
                .a(io.reactivex.f.b_2.b())

                .b(s -> {
                    String sep = File.separator;
                    File dir = new File(path);
                    File path1 = new File(dir.getAbsolutePath() + sep + BackupUtils.backupFileName());
                    AppKVs.getInstance().setBackupDir(path);
                    return FileUtils.writeFile(path1, s, false);
                })
                .b(io.reactivex.f.b_2.b())
                .a(b_2.a());
    }
}
