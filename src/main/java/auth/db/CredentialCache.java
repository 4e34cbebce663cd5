package auth.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.database.DbUtils;

public class CredentialCache {
    @SuppressLint("StaticFieldLeak")
    private static CredentialCache instance;
    private final OtpAuthDao dao;

    private CredentialCache(Context context, String key) {
        SQLiteOpenHelper authDbHelper = new AuthDatabaseHelper(context.getApplicationContext(), key);
        this.dao = new OtpAuthDao(authDbHelper);
    }

    public static synchronized CredentialCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("$2FAuthDBManager is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized void initialize(Context appContext) {
        if (instance == null) {
            instance = new CredentialCache(appContext, DbUtils.getOrCreateKey("ah"));
        }
    }

    public static OtpAuthDao getDao() {
        return getInstance().dao;
    }

}
