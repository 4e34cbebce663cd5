/*
 * Checks the server for a newer app version, decides whether to prompt the user, keeps the
 * downloaded APK in the external cache under its hash, verifies it with SHA-256 and starts the
 * system installer. A check runs checkUpgrade, then the UpgradeApi subscription, then
 * onUpgradeChecked and handleUpgradeEntity. That last step either resets the remind count and
 * deletes the cached APK on an IO thread, or stores the target hash and opens UpgradeActivity.
 * installApk later reads the stored hash back, re-verifies the file and fires the install intent.
 * State shared between calls lives in AppKVs: the stored APK hash, the ignored hash and the remind
 * count.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.entity.UpgradeEntity;
import com.cn.telbetec.denglu.ui.global.UpgradeActivity;

import app.api.UpgradeApi;
import app.executor.AppExecutors;
import rx.ErrorConsumer3;
import app.util.AppContextHolder;
import app.util.LogUtils;
import app.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.reactivex.rxjava3.disposables.Disposable;

public class UpgradeHelper {

    /**
     * A forced check shows a toast and always queries the server. An automatic check returns null
     * without querying when the channel counts as googlePlay. The returned Disposable lets the
     * caller cancel, and ErrorConsumer3 gets isForce so it can handle failures of forced and
     * automatic checks differently.
     */
    @MainThread
    @Nullable
    public static Disposable checkUpgrade(final Context context, final boolean isForce) {
        if (isForce) {
            // 主动检查更新
            ToastUtils.show(2131887194);
        } else {
            // 自动检查更新，这个时候，要判断一下渠道限制，主动检查更新，没有渠道限制，需要提示用户新版本。
            if (!isNotGooglePlay()) {
                return null;
            }
        }
        // The installed version code is read once and passed on, so the later comparison uses the
        // same value that was sent to the server.
        final long preVersionCode = AppContextHolder.getVersionCode();
        return UpgradeApi.getInstance()
                .checkUpgrade(context.getPackageName(), preVersionCode, AppDengLu1.getChannel(context))
                .subscribe(upgradeEntity -> onUpgradeChecked(isForce, preVersionCode, context, upgradeEntity),
                        new ErrorConsumer3(isForce));
    }

    /**
     * Deletes the cached "<hash>.apk" and clears the stored upgrade info; with no stored hash it
     * does nothing at all.
     */
    private static void clearStaleApk(Context context) {
        String hash = AppKVs.getInstance().getApkHash();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        File cacheFile = new File(context.getExternalCacheDir(), hash + ".apk");
        LogUtils.logWithTag("sample.upgrade", "apk ==> " + cacheFile.toString());
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        AppKVs.clearUpgradeInfo();
    }

    private static void ensureCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            // When the external cache dir is null, a "cache" directory beside the external files
            // dir is used instead; mkdirs is harmless if it already exists.
            cacheDir = new File(context.getExternalFilesDir("").getParentFile(), "cache");
        }
        cacheDir.mkdirs();
    }

    /**
     * 生成文件hash信息
     */
    public static String computeFileHash(File file, String hashType) throws IOException, NoSuchAlgorithmException {
        // Feeds the file to the digest in 1 KB chunks until read returns -1 at end of file.
        // hashType is a MessageDigest algorithm name, such as the "SHA-256" that verifyApkHash
        // passes.
        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        MessageDigest md5Digest = MessageDigest.getInstance(hashType);
        int read;// 读取的内容长度
        while ((read = is.read(buffer)) > 0) {
            md5Digest.update(buffer, 0, read);
        }
        is.close();
        // 获取计算的hash字段
        byte[] bytes = md5Digest.digest();
        // Masking with 0xFF keeps negative bytes from sign-extending, so -1 gives "ff", and 32
        // SHA-256 bytes give a 64-character string.
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // two hex digits a byte, as the server writes the hash that it names
            sb.append(String.format("%02x", 0xFF & aByte));
        }
        return sb.toString();
    }

    private static Intent buildInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);// 启动另外一个安装的Intent。
        // Below Android N a plain file URI is used. From N on, the file must go through
        // FileProvider with the authority packageName + ".fileProvider", and a read grant lets the
        // installer open the content URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        } else {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK is required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void handleUpgradeEntity(UpgradeEntity entity, boolean isForce,
                                            long preVersionCode, Context context) {
        LogUtils.logWithTag("sample.upgrade", "UpgradeEntity->" + entity.toString());
        // No update unless the server says so and its version code is strictly higher; for
        // example, installed 120 and server 120 counts as no update. The remind counter is reset
        // so the next version starts fresh, and cache cleanup runs off the main thread.
        if (!entity.hasUpdate || entity.versionCode <= preVersionCode) {
            // 无新版本更新
            if (isForce) {
                ToastUtils.show(2131887230);
            }
            AppKVs.getInstance().setRemindTimes(0);
            AppExecutors.get().io().execute(() -> clearCache(context));
        } else {
            // 判断一下是否hash已经被忽略了
            if (isIgnoredHash(entity.getHash())) {
                // 找到更新hash， 已忽略，直接返回
                LogUtils.logWithTag("sample.upgrade", "该版本被忽略，不再提醒");
            } else if (isForce || shouldRemind(AppContextHolder.getContext(), entity.getMaxTimes())) {
                // 保存指定版本的hash信息和相应的逻辑处理
                LogUtils.logWithTag("sample.upgrade", "update-hash->" + entity.getHash());
                // Forced checks bypass the remind limit. The hash is saved before the cached file
                // is checked so that installApk later looks for the same file.
                ensureCacheDir(context);
                saveTargetHash(context, entity.getHash());
                File cacheFile = new File(context.getExternalCacheDir(), entity.getHash() + ".apk");
                if (cacheFile.exists()) {
                    // The flag tells the activity whether the cached APK already matches the
                    // server hash; verifyApkHash deletes a mismatching file, so a false result
                    // leaves no stale APK behind.
                    UpgradeActivity.start(context, entity, verifyApkHash(cacheFile, entity.getHash()));
                } else {
                    UpgradeActivity.start(context, entity, false);
                }
            } else {
                LogUtils.logWithTag("sample.upgrade", "达到最大提醒次数，不再提醒");
            }
        }
    }

    public static void installApk(final Context context) {
        // Depends on the hash stored by saveTargetHash during the last check. A missing or
        // mismatched file shows a warning, and any exception from starting the installer is caught
        // and reported.
        final String hash = AppKVs.getInstance().getApkHash();
        final File cacheFile = new File(context.getExternalCacheDir(), hash + ".apk");
        if (verifyApkHash(cacheFile, hash)) {
            try {
                startInstall(context, cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showError("未知错误导致无法安装！可以等应用商店更新后升级");
            }
        } else {
            ToastUtils.showWarning(2131887227);
        }
    }

    private static void startInstall(Context context, File file) {
        Intent install = buildInstallIntent(context, file);
        context.startActivity(install);
    }

    public static boolean isNotGooglePlay() {
        String channel = AppDengLu1.getChannel(AppContextHolder.getContext());
        // Counts the channel as googlePlay when it is a substring of that literal, so an exact
        // match qualifies.
        return !"googlePlay".contains(channel);
    }

    private static boolean isIgnoredHash(String hash) {
        // An empty hash is never treated as ignored.
        return !TextUtils.isEmpty(hash) && hash.equals(AppKVs.getInstance().getIgnoredHash());
    }

    private static boolean shouldRemind(Context context, int maxTimes) {
        LogUtils.logWithTag("sample.upgrade", "maxTimes->" + String.valueOf(maxTimes));
        // maxTimes 0 means there is no limit. Otherwise, with maxTimes 3, stored counts 0, 1 and 2
        // each return true and store 1, 2 and 3, and a stored count of 3 returns false. The count
        // only resets when a check finds no update.
        if (maxTimes == 0) {
            return true;
        } else {
            int x = AppKVs.getInstance().getRemindTimes();
            LogUtils.logWithTag("sample.upgrade", "SP_Times->" + String.valueOf(x));
            if (x == maxTimes) {
                // 达到最大提醒次数了，不再提醒
                return false;
            }
            AppKVs.getInstance().setRemindTimes(x + 1);
            return true;
        }
    }


    private static void onUpgradeChecked(final boolean isForce, long preVersionCode, final Context context, UpgradeEntity upgradeEntity) {
        // 处理回调的数据和业务
        handleUpgradeEntity(upgradeEntity, isForce, preVersionCode, context);
    }

    /**
     * 清除检测更新之前可能的缓存数据。
     */
    private static void clearCache(Context context) {
        clearStaleApk(context);
    }


    /**
     * 保存指定版本的hash信息和相应的逻辑处理
     */
    private static void saveTargetHash(Context context, String targetHash) {
        // An empty hash is ignored, and a hash equal to the stored one keeps the existing files
        // untouched.
        if (TextUtils.isEmpty(targetHash)) {
            return;
        }
        File oldFile = null;
        String oldHash = AppKVs.getInstance().getApkHash();
        if (targetHash.equals(oldHash)) {
            LogUtils.logWithTag("sample.upgrade", "same hash");
            return;
        } else {
            // 这个分支，就是 hash 不相等，也就是缓存文件已经不是最新版本了，将旧版本文件删除
            oldFile = new File(context.getExternalCacheDir(), oldHash);
            if (oldFile.exists()) {
                // 这里删除旧文件，但是如果删除失败，这里没有再处理
                oldFile.delete();
            }
        }
        // The new hash is stored whether or not the old file could be deleted.
        AppKVs.getInstance().setApkHash(targetHash);
        File newFile = new File(context.getExternalCacheDir(), targetHash);
        if (newFile.exists()) {
            // 对于已经存在的最新版本文件，这里直接返回，后面会进行安装包的hash校验。
            return;
        } else {
            // An IOException here is only printed; the stored hash stays updated.
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证正确返回true，否则false
     */
    private static boolean verifyApkHash(File apkFile, String targetHash) {
        // Returns false for a missing file. If hashing fails, apkHash stays empty and the method
        // also returns false.
        if (!apkFile.exists()) {
            LogUtils.logWithTag("sample.upgrade", "安装包文件不存在");
            return false;
        }
        String apkHash = "";
        try {
            apkHash = computeFileHash(apkFile, "SHA-256");
            LogUtils.logWithTag("sample.upgrade", "apk-hash->" + apkHash);
            LogUtils.logWithTag("sample.upgrade", "server-hash->" + targetHash);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("sample.upgrade", "文件生产Hash失败。" + e.getMessage());
        }
        if (TextUtils.isEmpty(apkHash)) {
            return false;
        }
        // The comparison ignores case, so an uppercase server hash still matches the lowercase
        // computed one. A mismatch deletes the file so that it is not reused.
        boolean isApkCorrect = apkHash.equalsIgnoreCase(targetHash);
        if (!isApkCorrect) {
            apkFile.delete();
        }
        return isApkCorrect;
    }
}
