/*
 * Process-wide holder for the one-time-password store: init builds a single OtpAuthDao over the
 * encrypted auth database, and every later access goes through getInstance. init must run before
 * any other call, or getInstance throws IllegalStateException.
 */
package auth.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.List;

import app.database.DbUtils;
import app.importer.ImportResult;

public class CredentialCache {
    @SuppressLint("StaticFieldLeak")
    private static CredentialCache instance;
    private final OtpAuthDao dao;

    private CredentialCache(Context context, String key) {
        // The application context is held rather than the caller's context, which is why the leak
        // warning on the static field is suppressed.
        SQLiteOpenHelper authDbHelper = new AuthDatabaseHelper(context.getApplicationContext(), key);
        this.dao = new OtpAuthDao(authDbHelper);
    }

    public static synchronized CredentialCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CredentialCache is not initialized, call init(..) method first.");
        }
        return instance;
    }

    public static synchronized void init(Context appContext) {
        // Later init calls are ignored, so the key fetched the first time stays in use for the
        // rest of the process.
        if (instance == null) {
            instance = new CredentialCache(appContext, DbUtils.getOrCreateKey("ah"));
        }
    }

    /**
     * Static shortcut that fails the same way as getInstance when init has not run.
     */
    public static OtpAuthDao getOtpAuthDao() {
        return getInstance().dao;
    }

    /** The current user's one-time-password entries that are not deleted. */
    public List<OtpAuthEntity> queryAll() {
        return dao.getCurrentUserEntities();
    }

    /** True when a live entry with the same secret, type and counter is stored. */
    public boolean exists(OtpAuthEntity entry) {
        return dao.exists(entry);
    }

    /** Stores a new entry for the current user; false when it could not be written. */
    public boolean insert(OtpAuthEntity entry) {
        return dao.insertNew(entry);
    }

    /** Stores the entries that are not there yet; duplicates are dropped from the list. */
    public ImportResult insertAll(List<OtpAuthEntity> entries) {
        return dao.importEntities(entries);
    }

    /** Marks the entry deleted (kept for sync until purged). */
    public boolean remove(String uid) {
        return dao.markDeletedByUid(uid);
    }

    /**
     * Passes straight to OtpAuthDao.updateUserName and returns nothing, whether or not a row
     * matched the uid.
     */
    public void updateName(String uid, String userName) {
        dao.updateUserName(uid, userName);
    }

}
