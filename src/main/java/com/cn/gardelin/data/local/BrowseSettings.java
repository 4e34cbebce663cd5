/*
 * Process-wide singleton that reads and writes the browser's flags and search engine index in one
 * private SharedPreferences file. Getters read the preferences on every call, and setters write
 * asynchronously with apply. getInstance binds to AppContextHolder's context on first use, and
 * init rebinds to the file of the same name through another context. The switch methods read,
 * invert and write a flag as separate steps and return the old value.
 */
package com.cn.gardelin.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.util.AppContextHolder;

/**
 * The in-app browser's settings, kept in the shared preferences file "e" that the browser
 * settings screen also writes ("eb" is the safety check switch). One object for what
 * callers name BrowserConfig, BrowseConfig and BrowseSettings. The view model calls desktop mode
 * "ad block" and no-trace mode "script".
 */
public class BrowseSettings {
    static final String PREFS_NAME = "e";
    private static final String KEY_SAFE_VERIFY = "eb";
    private static final String KEY_SEARCH_ENGINE = "search_engine";
    private static final String KEY_DESKTOP_MODE = "desktop_mode";
    private static final String KEY_NO_TRACE_MODE = "no_trace_mode";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_BOOKMARK = "bookmark";
    private static final String KEY_SUGGESTION = "suggestion";

    private static BrowseSettings instance;
    /**
     * Not final because init replaces it.
     */
    private SharedPreferences prefs;

    private BrowseSettings(Context context) {
        // Built from the context AppContextHolder returns, so the holder must be ready before the
        // first getInstance call.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BrowseSettings getInstance() {
        if (instance == null) {
            instance = new BrowseSettings(AppContextHolder.getContext());
        }
        return instance;
    }

    /** Binds the settings to the given process's application context. */
    public void init(@NonNull Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Desktop mode: pages get a desktop user agent. */
    public boolean isAdBlockEnabled() {
        return prefs.getBoolean(KEY_DESKTOP_MODE, false);
    }

    public void setAdBlockEnabled(boolean enabled) {
        // apply writes to disk in the background, but a read in the same process right after it
        // already sees the new value.
        prefs.edit().putBoolean(KEY_DESKTOP_MODE, enabled).apply();
    }

    /** No-trace mode. */
    public boolean isScriptEnabled() {
        return prefs.getBoolean(KEY_NO_TRACE_MODE, false);
    }

    public void setScriptEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NO_TRACE_MODE, enabled).apply();
    }

    /** Turns desktop mode over; returns the mode as it was before. */
    public boolean switchDesktopMode() {
        // Example: with the flag false, this stores true and returns false, so callers get the old
        // state, not the new one.
        boolean was = isAdBlockEnabled();
        setAdBlockEnabled(!was);
        return was;
    }

    /** Turns no-trace mode over; returns the mode as it was before. */
    public boolean switchNoTraceMode() {
        boolean was = isScriptEnabled();
        setScriptEnabled(!was);
        return was;
    }

    /** Whether the older browser (BrowseVM) records visited pages. */
    public boolean isHistoryEnabled() {
        // History, bookmarks, suggestions and the safety check default to on; desktop and no-trace
        // mode default to off.
        return prefs.getBoolean(KEY_HISTORY, true);
    }

    public void setHistoryEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_HISTORY, enabled).apply();
    }

    /** Whether the older browser (BrowseVM) may save bookmarks. */
    public boolean isBookmarkEnabled() {
        return prefs.getBoolean(KEY_BOOKMARK, true);
    }

    public void setBookmarkEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BOOKMARK, enabled).apply();
    }

    /** Whether typed words are sent to the search engine for suggestions. */
    public boolean isSuggestionEnabled() {
        // No setter exists in this class, so the value stays true until the file holds the key.
        return prefs.getBoolean(KEY_SUGGESTION, true);
    }

    /** Whether visited sites are checked against the phishing service. */
    public boolean isSafeVerifyEnabled() {
        return prefs.getBoolean(KEY_SAFE_VERIFY, true);
    }

    public void setSafeVerifyEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SAFE_VERIFY, enabled).apply();
    }

    /** Index into the search engine list (BrowseWebView and R.array.browse_entries_search_engine). */
    public int getEngine() {
        // Defaults to 0, the first engine. SearchService uses this value directly as an index into
        // its URL array.
        return prefs.getInt(KEY_SEARCH_ENGINE, 0);
    }

    public void setEngine(int index) {
        prefs.edit().putInt(KEY_SEARCH_ENGINE, index).apply();
    }
}
