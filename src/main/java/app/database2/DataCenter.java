/*
 * Keeps one process-wide set of data-access objects over a single shared MainDbHelper, plus a
 * cached current user. Every static getter goes through getInstance, whose holder class builds the
 * instance on first use from the application context and a key from DbUtils. loadUser fills the
 * cache by reading the current user and then attaching its member info and whether a secure-thing
 * record exists. reset only clears that cache, so the next getUser or preloadUser reads the
 * database again.
 */
package app.database2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.entity.WebDavAccount;

import java.util.List;

import app.database.DbUtils;

import app.util.AppContextHolder;

public class DataCenter {
    private final UserDao userDao;
    private final LoginAccountDao loginAccountDao;
    private final AccountDao accountDao;
    private final WalletAccountDao walletAccountDao;
    private final WalletDao customAccountDao;
    private final MemberInfoDao memberInfoDao;
    private final WebdavDao webdavDao;
    private final SecureThingDao secureThingDao;

    /**
     * Monitor for the double-checked load in loadUser; the one-byte array serves only as a lock
     * object.
     */
    private static final byte[] lock = new byte[1];
    /**
     * Volatile so that a thread reading a non-null value outside the lock sees the entity as it
     * was when assigned. Null means either not yet loaded or no current user, so with no user
     * stored every loadUser call queries again.
     */
    private volatile UserEntity user;


    public static UserEntity getUser() {
        return getInstance().loadUser();
    }

    public static WalletDao getCustomAccountDao() {
        return getInstance().customAccountDao;
    }

    public static AccountDao getAccountDao() {
        return getInstance().accountDao;
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so the
     * constructor runs once without explicit locking; AppContextHolder must already hold a context
     * by then.
     */
    private static class SingletonHolder {
        private static final DataCenter instance = new DataCenter(AppContextHolder.getContext(), DbUtils.getOrCreateKey("ad"));
    }

    public static DataCenter getInstance() {
        return SingletonHolder.instance;
    }

    public static void preloadUser() {
        getInstance().loadUser();
    }

    public static LoginAccountDao getLoginAccountDao() {
        return getInstance().loginAccountDao;
    }

    public static MemberInfoDao getMemberInfoDao() {
        return getInstance().memberInfoDao;
    }

    /**
     * The DAOs and the database helper stay in place; only the cached user is dropped.
     */
    public static void reset() {
        getInstance().user = null;
    }

    public static SecureThingDao getSecureThingDao() {
        return getInstance().secureThingDao;
    }

    public static UserDao getUserDao() {
        return getInstance().userDao;
    }

    public static WalletAccountDao getWalletAccountDao() {
        return getInstance().walletAccountDao;
    }

    public static WebdavDao getWebdavDao() {
        return getInstance().webdavDao;
    }


    /** Stores a new WebDAV account for the current user; false when it could not be written. */
    public boolean addWebDavAccount(WebDavAccount account) {
        return webdavDao.insertNew(account);
    }

    /** The live custom fields of one account. */
    public List<CustomField> findCustomFields(String accountUid) {
        return accountDao.findByAccountUid(accountUid);
    }

    @Nullable
    UserEntity loadUser() {
        if (user == null) {
            synchronized (lock) {
                if (user == null) {
                    UserEntity loaded = userDao.getCurrentUser();
                    if (loaded != null) {
                        // Extra fields are set before the entity is assigned to user, so another
                        // thread's outer read sees them filled.
                        loaded.memberInfo = memberInfoDao.queryMemberInfo(loaded.rowId);
                        loaded.isBindThing = secureThingDao.getSecureThing() != null;
                    }
                    user = loaded;
                }
            }
        }
        return user;
    }

    /**
     * Replaces the cache directly, without the lock and without the member-info and secure-thing
     * lookups that loadUser adds.
     */
    void setUser(UserEntity user) {
        this.user = user;
    }

    private DataCenter(Context context, String dbPassword) {
        // All eight DAOs share this single helper; taking the application context keeps the
        // long-lived helper from holding on to a shorter-lived context.
        final MainDbHelper helper = new MainDbHelper(context.getApplicationContext(), dbPassword);
        loginAccountDao = new LoginAccountDao(helper);
        userDao = new UserDao(helper);
        accountDao = new AccountDao(helper);
        walletAccountDao = new WalletAccountDao(helper);
        customAccountDao = new WalletDao(helper);
        memberInfoDao = new MemberInfoDao(helper);
        webdavDao = new WebdavDao(helper);
        secureThingDao = new SecureThingDao(helper);
    }
}
