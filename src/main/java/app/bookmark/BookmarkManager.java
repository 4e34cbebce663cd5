/*
 * Keeps one process-wide instance that wraps a BrowseDatabase together with a flag recording how
 * the instance was created. init replaces a lazily created instance with an enabled one, but it
 * never replaces an enabled one, so calling init again has no effect.
 */
package app.bookmark;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cn.gardelin.data.local.BrowseDatabase;

import app.util.AppContextHolder;

/**
 * Holds the browser's bookmark and history store (BrowseDatabase) for the process. The ':browse'
 * process calls {@link #init(Context)} at start; a process that did not is served lazily from the
 * application context and reports {@link #isEnabled()} false.
 */
public class BookmarkManager {
    /**
     * volatile makes the unlocked read in getInstance see only a fully built instance.
     */
    private static volatile BookmarkManager instance;

    private final BrowseDatabase database;
    private final boolean enabled;

    private BookmarkManager(Context context, boolean enabled) {
        this.database = BrowseDatabase.getInstance(context);
        this.enabled = enabled;
    }

    public static synchronized void init(@NonNull Context context) {
        // An instance that getInstance created lazily is replaced by an enabled one here.
        if (instance == null || !instance.enabled) {
            instance = new BookmarkManager(context.getApplicationContext(), true);
        }
    }

    public static BookmarkManager getInstance() {
        if (instance == null) {
            // The second check inside the lock stops two threads from both building an instance.
            synchronized (BookmarkManager.class) {
                if (instance == null) {
                    instance = new BookmarkManager(AppContextHolder.getContext(), false);
                }
            }
        }
        return instance;
    }

    /** True once this process has initialised the store through {@link #init(Context)}. */
    public boolean isEnabled() {
        return enabled;
    }

    public BrowseDatabase getDatabase() {
        return database;
    }
}
