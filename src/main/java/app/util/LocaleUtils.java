/*
 * Resolves the app's display locale from the language stored in AppKVs. It applies that locale
 * either by rewriting a context's resource configuration in place or by building a new
 * configuration context. "auto" follows the system locale, and other values are split at '_' into
 * language and region. createLocalizedContext also registers its result with AppContextHolder,
 * which other helpers read for system services and preferences.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.cn.zenlenix.R;
import com.cn.zenlenix.config.AppKVs;

import java.util.Locale;

public class LocaleUtils {
    public static void applyLocale(Context context) {
        // Update the current context's resources
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale targetLocale = getLocale();

        // For Android 7.0 (API 24) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(targetLocale);
            LocaleList localeList = new LocaleList(targetLocale);
            // On API 24 and above the process-wide default LocaleList is replaced too, not just
            // this configuration.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            // Legacy API support
            config.setLocale(targetLocale);
        }

        // Update resources with new configuration
        resources.updateConfiguration(config, dm);
    }

    /**
     * Maps the stored language to a position: "auto" gives 0, "zh_CN" 1 and "en" 2, and any other
     * value also gives 0.
     */
    public static int getLanguageIndex() {
        String selectedLanguage = AppKVs.getMultiKVs().getLanguage();
        switch (selectedLanguage) {
            case "auto":
                return 0;
            case "zh_CN":
                return 1;
            case "en":
                return 2;
            default:
                return 0;
        }
    }

    public static Locale getLocale() {
        String selectedLanguage = AppKVs.getMultiKVs().getLanguage();
        String language = "";
        String region = "";

        if (selectedLanguage.equals("auto")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This is the first entry of the system's own locale list, not the app's possibly
                // overridden default.
                return android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                return Locale.getDefault();
            }
        } else {
            // For example "zh_CN" gives language "zh" and region "CN", while "en" gives language
            // "en" with no region.
            String[] split = selectedLanguage.split("_");
            language = split[0];
            if (split.length > 1) {
                region = split[1];
            }
        }

        // An empty region selects the single-argument constructor, so no blank country is set.
        return region.isEmpty() ? new Locale(language) : new Locale(language, region);
    }

    /**
     * 创建应用于给定上下文的本地化上下文
     *
     * @param baseContext 基础上下文
     * @return 本地化后的上下文
     */
    public static Context createLocalizedContext(Context baseContext) {
        Resources resources = baseContext.getResources();
        Locale targetLocale = getLocale();
        Configuration configuration = resources.getConfiguration();

        // 根据Android API版本设置locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(targetLocale);
            LocaleList localeList = new LocaleList(targetLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            // 兼容旧版本
            configuration.setLocale(targetLocale);
        }
        // 创建配置应用后的上下文
        Context configurationContext = baseContext.createConfigurationContext(configuration);

        // This is the configuration in effect for the new context, captured for the wrapper below.
        Configuration config = configurationContext.getResources().getConfiguration();

        // 使用自定义上下文包装器
        Context context = new androidx.appcompat.view.ContextThemeWrapper(configurationContext, R.style.Theme_AppCompat_Empty) {
            // Any later override is overwritten with the localized configuration before it is
            // applied, so it cannot replace the chosen locale.
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(config);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
        // Stores the wrapper as the shared context, so later lookups through AppContextHolder see
        // the chosen locale.
        AppContextHolder.setContext(context);
        return context;
    }
}
