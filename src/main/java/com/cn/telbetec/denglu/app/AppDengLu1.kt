/*
 * Application class that sets up services per process, pins the font scale, passes system locale
 * changes to registered listeners and tracks when the app moves to the background or foreground.
 * onCreate runs common setup in every process, covering keys, MMKV, logging, toasts and locale. It
 * then picks further work by process name: the main and ":browse" processes register this object
 * as a process lifecycle observer and install activity callbacks, while ":channel" only prepares
 * push. onConfigurationChanged compares each new configuration with the snapshot in deltaConfig to
 * decide whether to forward it.
 */
package com.cn.telbetec.denglu.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.webkit.WebView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.bookmark.BookmarkManager
import com.cn.gardelin.data.local.BrowseSettings
import auth.db.CredentialCache
import channel.ChannelReader
import app.database2.DataCenter
import app.util.AppContextHolder
import app.util.LocaleUtils
import app.util.LogUtils
import app.util.ToastUtils
import com.cn.zenlenix.config.AppKVs
import com.cn.gardelin.ui.browse.BrowseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.security.KeyProvider
import com.cn.telbetec.denglu.ui.global.GeneratePassShortCut
import com.cn.telbetec.denglu.ui.push.UPushManager
import com.tencent.mmkv.MMKV
import java.util.Locale

class AppDengLu1 : Application(), LifecycleObserver {

    /**
     * Holds the last configuration seen, first copied in onCreate and then replaced on every
     * configuration change.
     */
    private lateinit var deltaConfig: Configuration
    private val listeners = ArrayList<LocaleListener>()

    companion object {
        // Static per process, it stays at -1 until markCleared sets it to 1, so isNotCleared
        // returns true until then.
        private var clearedFlag = -1

        @JvmStatic
        fun isNotCleared(): Boolean {
            return clearedFlag != 1
        }

        @JvmStatic
        fun markCleared() {
            clearedFlag = 1
        }

        @JvmStatic
        fun getApp(activity: Activity): AppDengLu1 {
            return activity.application as AppDengLu1
        }

        @JvmStatic
        fun createShortcuts(context: Context) {
            val appContext = context.applicationContext
            // Opens BrowseActivity2, and FLAG_ACTIVITY_NEW_DOCUMENT launches it as a separate
            // entry in recents.
            val safeBrowseShortcut = ShortcutInfoCompat.Builder(appContext, "shortcut_safe_browsing")
                .setShortLabel(appContext.getString(R.string.short_cut_safe_browsing))
                .setIcon(IconCompat.createWithResource(appContext, R.drawable.ic_logo_safe_browsing))
                .setIntent(Intent(Intent.ACTION_VIEW).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                    setClass(appContext, BrowseActivity2::class.java)
                })
                .build()

            val passGeneratorShortcut = ShortcutInfoCompat.Builder(appContext, "shortcut_pass_builder")
                .setShortLabel(appContext.getString(R.string.short_name_pass_builder))
                .setIcon(IconCompat.createWithResource(appContext, R.drawable.ic_logo_pass_builder))
                .setIntent(Intent(Intent.ACTION_VIEW).apply {
                    setClass(appContext, GeneratePassShortCut::class.java)
                })
                .build()

            // Dynamic shortcuts are keyed by the ids above, so calling this again replaces them
            // rather than adding copies.
            ShortcutManagerCompat.addDynamicShortcuts(appContext, listOf(safeBrowseShortcut, passGeneratorShortcut))
        }

        @JvmStatic
        fun getChannel(context: Context): String {
            context.packageName
            val applicationInfo = context
                .packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A meta-data value of "google" maps to "googlePlay". Otherwise ChannelReader's value
            // is used, and a null from it falls back to "alphaTest".
            val buildChannelValue = applicationInfo.metaData["build_channel"]
            return if (buildChannelValue == "google") "googlePlay" else ChannelReader.getChannel(context.applicationContext)
                ?: "alphaTest"
        }
    }

    override fun onCreate() {
        super.onCreate()

        // From Android P on, WebView cannot share a data directory between processes, so each
        // non-main process gets a suffix; for example, "pkg:browse" gives "browse".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            val packageName = getPackageName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName.replace("$packageName:", "", false))
            }
        }

        LogUtils.logWithTag("AppUiTasksHelper", "CLEARED_FLAG/App->$clearedFlag")

        KeyProvider.init()
        MMKV.initialize(applicationContext)//初始化MMKV

        LogUtils.setEnabled(false)
        AppContextHolder.init(applicationContext)
        ToastUtils.init(true, 2131230993)

        // This is copied rather than referenced, so later changes to the live configuration do not
        // alter the snapshot.
        deltaConfig = Configuration(applicationContext.resources.configuration)
        LocaleUtils.applyLocale(applicationContext)

        val processName = AppContextHolder.getProcessName(applicationContext)
        // A null process name skips all per-process setup, and any other unmatched name gets only
        // the common setup above.
        if (processName != null) {
            if (processName == getPackageName() + ":browse") {
                // Registering here drives onEnterBackground and onEnterForeground, and only the
                // browse and main processes do so.
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                registerActivityLifecycleCallbacks(AppActivityLifecycleCallbacks())
                BrowseSettings.getInstance().init(applicationContext)
                BookmarkManager.init(applicationContext)
            } else if (processName == getPackageName()) {

                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                registerActivityLifecycleCallbacks(AppActivityLifecycleCallbacks())
                initServices()
                UPushManager.preInit(this)
            } else if (processName == getPackageName() + ":channel") {
                UPushManager.preInit(this)
            }
        }
    }

    private fun initServices() {
        DataCenter.preloadUser()
        CredentialCache.init(getApplicationContext())
    }

    fun addLocaleListener(listener: LocaleListener) {
        listeners.add(listener)
    }

    fun notifyLocaleChanged(locale: Locale) {
        // Listeners are called in the order they were added, and one added twice is called twice.
        // A listener must not add or remove listeners inside its callback, because the loop walks
        // the live list.
        for (listener in listeners) {
            listener.onLocaleChanged(locale)
        }
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        // Every Resources returned by this Application is forced to a font scale of 1.0, so the
        // system font size setting does not resize text. updateConfiguration runs only when the
        // scale differs.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    fun removeLocaleListener(listener: LocaleListener) {
        listeners.remove(listener)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        // diff returns a bit mask of the fields that changed, and only a mask of exactly 4 takes
        // the branch below.
        val diffConfig = configuration.diff(deltaConfig)
        deltaConfig = Configuration(configuration)
        val languageKey = AppKVs.getMultiKVs().getLanguage()
        // For a mask of 4, the change is forwarded only when the stored language is "auto". With
        // any other language, neither super nor the listeners see it, although deltaConfig has
        // already been updated.
        if (diffConfig == 4) {
            if (languageKey == "auto") {
                super.onConfigurationChanged(deltaConfig)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24, the primary locale is the first entry of the locale list, and
                    // older APIs use the single locale field.
                    notifyLocaleChanged(configuration.locales.get(0))
                } else {
                    notifyLocaleChanged(configuration.locale)
                }
            }
        } else {
            super.onConfigurationChanged(deltaConfig)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        LogUtils.logLifecycle("Background")
        // Stores the moment the process went to the background in AppKVs.
        AppKVs.getInstance().setLastStopTime(System.currentTimeMillis())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        LogUtils.logLifecycle("Foreground")
        // This also fires at the first start of the process, before any ON_STOP has stored a stop
        // time in this run.
        AppUiTasksHelper.getInstance().checkNeedVerify()
    }

    interface LocaleListener {
        fun onLocaleChanged(locale: Locale)
    }
}
