/*
 * Caches one wrapper per SharedPreferences file name and creates each one on first request, from
 * AppContextHolder's context in private mode. It exposes typed reads, plus single-value writes
 * that each open an editor and apply it. Callers get shared instances only through getInstance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 键值对存取工具类
 */
public class SpUtils {
    /**
     * Keyed by the normalized name, so repeated getInstance calls for one file return the same
     * wrapper.
     */
    private static Map<String, SpUtils> cache = new HashMap<>();

    private SharedPreferences prefs;

    // 避免外部创建实例
    private SpUtils(String prefName) {
        prefs = AppContextHolder.getContext().getSharedPreferences(prefName,Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(String name) {
        // 1. 空名称校验（复用 isBlank 方法）
        if (isBlank(name)) {
            // Null, empty and whitespace-only names all map to this one default file.
            name = "spUtils";
        }
        // 2. 缓存获取/创建实例
        SpUtils instance = cache.get(name);
        if (instance == null) {
            instance = new SpUtils(name);
            cache.put(name, instance);
        }
        return instance;
    }

    /**
     * 原生实现 isBlank（空或全空格）
     */
    private static boolean isBlank(String str) {
        if (str == null) return true;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(@NonNull String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Returns a new editor, and nothing is stored until the caller commits or applies it.
     */
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public int getInt(@NonNull String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(@NonNull String key) {
        // Missing keys read as the empty string.
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(@NonNull String key, @NonNull String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt2(@NonNull String key, int value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putInt(key, value).apply();
    }

    public void putString2(@NonNull String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean2(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
