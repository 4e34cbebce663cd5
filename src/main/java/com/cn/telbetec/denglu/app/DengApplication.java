/*
 * Application entry point that first runs the setup every process shares (AutoSize, KeyProvider,
 * logging, the context holder, MMKV, locale, shortcut cleanup), then branches on the current
 * process name. The main process also opens the databases, starts crash reporting and fingerprint
 * support, registers activity lifecycle callbacks and pre-initialises push. The ":browse" process
 * loads browse settings and bookmarks, and the ":channel" process opens the databases and
 * pre-initialises push. Any other process, or one whose name is unknown, gets only the shared
 * part. Configuration changes are filtered so that a locale-only change reaches the framework just
 * when the stored language is "auto".
 */
package com.cn.telbetec.denglu.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.os.Build;

import com.cn.zenlenix.config.AppKVs;
import app.util.AppContextHolder;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.bookmark.BookmarkManager;
import auth.db.CredentialCache;
import channel.ChannelReader;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.CacheDbInitializer;
import com.cn.telbetec.denglu.data.db.MainDBManager;
import com.cn.telbetec.denglu.security.KeyProvider;
import com.cn.telbetec.denglu.ui.push.UPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.util.Collections;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class DengApplication extends Application {
    /**
     * Set only in the main process and only on API 21 and up; everywhere else it stays null, so
     * callers must check it.
     */
    public static FingerprintIdentify fingerprintIdentify;
    /**
     * Configuration that the next change is diffed against; captured in onCreate and replaced on
     * every change.
     */
    private Configuration lastConfiguration;

    private void initDatabases() {
        MainDBManager.initializeInstance2(getApplicationContext());
        CacheDbInitializer.initialize(getApplicationContext());
        CredentialCache.init(getApplicationContext());
    }

    private void initFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Library exceptions are only logged; the hardware flag is saved to AppKVs before
        // resetFingerprintState checks whether a fingerprint is usable.
        fingerprintIdentify = new FingerprintIdentify(getApplicationContext(), e -> LogUtils.logWithTag("MyApp", "FingerprintIdentify onCatchException: " + e.getLocalizedMessage()));
        AppKVs.getInstance().setFingerprintSupported(fingerprintIdentify.isHardwareEnable());
        resetFingerprintState();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // diff returns a bit mask of changed fields; comparing with == picks changes where the
        // locale is the only bit, so a locale change mixed with other changes, or a zero diff,
        // goes to the else branch.
        int diffBits = newConfig.diff(lastConfiguration);
        lastConfiguration = newConfig;
        String language = AppKVs.getMultiKVs().getLanguage();
        // 仅语言变化时，只有语言设置为跟随系统才交给父类处理
        if (diffBits == ActivityInfo.CONFIG_LOCALE) {
            if (language.equals("auto")) {
                super.onConfigurationChanged(lastConfiguration);
            }
        } else {
            super.onConfigurationChanged(lastConfiguration);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AutoSize.initCompatMultiProcess(DengApplication.this);
        AutoSizeConfig.getInstance().setLog(false)
                .setExcludeFontScale(true)
                .setOnAdaptListener(new AutoSizeAdaptListener());
        KeyProvider.init();
        // Taken before any configuration change can arrive, so the first diff in
        // onConfigurationChanged has a baseline.
        lastConfiguration = getApplicationContext().getResources().getConfiguration();
        LogUtils.setEnabled(false);
        AppContextHolder.init(getApplicationContext());
        MMKV.initialize(getApplicationContext());
        LocaleUtils.applyLocale(getApplicationContext());
        removeLeakCanaryShortcut(this);

        String processName = AppContextHolder.getProcessName(getApplicationContext());
        // With no process name, only the shared setup above has run.
        if (processName == null) {
            return;
        }
        if (processName.equals(getPackageName() + ":browse")) {
            BrowseSettings.getInstance().init(getApplicationContext());
            BookmarkManager.init(getApplicationContext());
        } else if (processName.equals(getPackageName())) {
            initDatabases();
            initCrashReport(true);
            initFingerprint();
            registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());
            UPushManager.preInit(this);
        } else if (processName.equals(getPackageName() + ":channel")) {
            initDatabases();
            UPushManager.preInit(this);
        }
    }

    private void initCrashReport(boolean allowUploadProcess) {
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setUploadProcess(allowUploadProcess);
        strategy.setAppReportDelay(2000L);
        String channel = getChannel(this);
        strategy.setAppChannel(channel);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // A null channel was already mapped to "debug", so builds without a channel report as the
        // debug user.
        if (channel.equals("debug")) {
            CrashReport.setUserId("debug");
        } else {
            CrashReport.setUserId("release");
        }
    }

    public static String getChannel(Context context) {
        final String res = ChannelReader.getChannel(context.getApplicationContext());
        // Falls back to "debug" when no channel can be read.
        return res == null ? "debug" : res;
    }

    private void resetFingerprintState() {
        boolean fingerprintState = AppKVs.getPersonalKVs().isBiometricEnabled();
        // Only switches the stored setting off when it is on but no fingerprint is usable; it
        // never switches it on.
        if (!fingerprintIdentify.isFingerprintEnable() && fingerprintState) {
            // 指纹密码设置启用但指纹不可用
            AppKVs.getPersonalKVs().setBiometricEnabled(false);
        }
    }

    public static void removeLeakCanaryShortcut(Application application) {
        // Dynamic shortcuts exist from API 25; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = application.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return;
            }

            // A true resource flag leaves the shortcut untouched.
            if (application.getResources().getBoolean(R.bool.keep_leakcanary_shortcut)) {
                return;
            }
            for (ShortcutInfo shortcutInfo : shortcutManager.getDynamicShortcuts()) {
                // The shortcut is disabled before removal, and the loop stops at the first match;
                // with no match nothing changes.
                if (shortcutInfo.getId().equals("com.squareup.leakcanary.dynamic_shortcut")) {
                    List<String> ids = Collections.singletonList("com.squareup.leakcanary.dynamic_shortcut");
                    shortcutManager.disableShortcuts(ids);
                    shortcutManager.removeDynamicShortcuts(ids);
                    return;
                }
            }
        }
    }
}
