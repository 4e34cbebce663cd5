/*
 * Maps wallet accounts to the account_wallet table on top of the generic CredentialDao base,
 * supplying the table name, cursor mapping, validity and duplicate checks, and the value sets for
 * insert and sync. The user-scoped queries filter on UserDao.getCurrentUserRowId and exclude rows
 * whose version is -1. Coin names are stored upper-cased and compared with NOCASE. Field updates
 * go through touchByUid together with a fresh update_time in seconds.
 */
package app.database2;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.database.CredentialDao;
import app.database.DbUtils;

import com.cn.telbetec.denglu.entity.WalletAccount;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WalletAccountDao extends CredentialDao<WalletAccount> {

    public WalletAccountDao(SQLiteOpenHelper db) {
        super(db);
    }

    public boolean updateWalletPassword(String password, String uid) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("update_time", DbUtils.currentTimeSeconds());
        // The row is chosen by the account uid, not by _id; the boolean comes straight from
        // touchByUid.
        return touchByUid(values, uid);
    }


    @Override
    @NonNull
    public WalletAccount fromCursor(@NonNull Cursor cursor) {
        WalletAccount account = new WalletAccount();
        // Shared credential columns are read by DbUtils.readCredential first, then the wallet
        // columns; publicKey is the one camel-case column name, spelled the same in toValues,
        // toSyncValues and updateAccount.
        DbUtils.readCredential(cursor, account);
        account.walletName = DbUtils.getString(cursor, "wallet_name");
        account.coinName = DbUtils.getString(cursor, "coin_name");
        account.privateKey = DbUtils.getString(cursor, "private_key");
        account.address = DbUtils.getString(cursor, "address");
        account.keyStore = DbUtils.getString(cursor, "keystore");
        account.publicKey = DbUtils.getString(cursor, "publicKey");
        account.alias = DbUtils.getString(cursor, "alias");
        account.password = DbUtils.getString(cursor, "password");
        return account;
    }


    @NonNull
    public List<WalletAccount> getNulsAccounts(boolean withPrefix) {
        //查询NULS数据
        Cursor cursor = queryCursor(null,
                "coin_name = ? COLLATE NOCASE AND user_row_id = ? AND version != -1", new Object[]{"NULS", UserDao.getCurrentUserRowId()}, null);
        List<WalletAccount> accounts = new ArrayList<>();
        if (!DbUtils.isEmpty(cursor)) {
            while (cursor.moveToNext()) {
                WalletAccount account = fromCursor(cursor);
                // An account is kept only when hasNulsAddress equals withPrefix, so calls with
                // true and false split the same rows into two disjoint lists.
                if (withPrefix == account.hasNulsAddress()) {
                    accounts.add(account);
                }
            }
        }
        cursor.close();
        return accounts;
    }

    @NonNull
    public WalletAccount getAccountByAddress(String address) {
        // This lookup is not limited to the current user or to version; with no match it returns
        // an empty WalletAccount instead of null, so callers must check its fields.
        Cursor cursor = queryCursor(null, "address =?", new Object[]{address}, null);
        WalletAccount account;
        if (!DbUtils.isEmpty(cursor)) {
            cursor.moveToFirst();
            account = fromCursor(cursor);
        } else {
            account = new WalletAccount();
        }
        cursor.close();
        return account;
    }

    //检查数据完整性
    @Override
    public boolean isValid(@NonNull WalletAccount account) {
        // walletName, coinName, address and privateKey must all be non-empty; keystore, publicKey,
        // alias and password are optional.
        if (TextUtils.isEmpty(account.walletName)) {
            return false;
        }
        if (TextUtils.isEmpty(account.coinName)) {
            return false;
        }
        if (TextUtils.isEmpty(account.address)) {
            return false;
        }

        return !TextUtils.isEmpty(account.privateKey);
    }


    //转成values
    @Override
    @NonNull
    public ContentValues toValues(@NonNull WalletAccount account) {

        ContentValues values = new ContentValues();
        DbUtils.putCredentialFields(account, values);

        values.put("wallet_name", account.walletName);
        values.put("private_key", account.privateKey);
        // Coin names are upper-cased on write so stored values agree with the NOCASE lookups;
        // toUpperCase throws on a null coinName, which isValid reports as invalid.
        values.put("coin_name", account.coinName.toUpperCase());
        values.put("address", account.address);

        // Optional columns are put only when non-empty, so an insert leaves them out entirely.
        if (!TextUtils.isEmpty(account.keyStore)) {
            values.put("keystore", account.keyStore);
        }
        if (!TextUtils.isEmpty(account.publicKey)) {
            values.put("publicKey", account.publicKey);
        }
        if (!TextUtils.isEmpty(account.alias)) {
            values.put("alias", account.alias);
        }
        if (!TextUtils.isEmpty(account.password)) {
            values.put("password", account.password);
        }
        return values;
    }

    //检查数据是否已存在
    @Override
    public boolean exists(@NonNull WalletAccount account) {
        // coinName is compared with NOCASE, so an account passed in lowercase matches a stored
        // upper-case row.
        Cursor cursor = queryCursor(new String[]{"_id"},
                "address = ? AND coin_name = ? COLLATE NOCASE AND private_key = ? AND user_row_id = ? AND version != -1",
                new Object[]{account.address, account.coinName, account.privateKey, UserDao.getCurrentUserRowId()}, null);
        boolean exists = !DbUtils.isEmpty(cursor);
        cursor.close();
        return exists;
    }

    //检查有没nuls账户
    public boolean hasNulsAccount() {
        Cursor cursor = queryCursor(new String[]{"_id"},
                "coin_name = ? COLLATE NOCASE AND user_row_id = ? AND version != -1", new Object[]{"NULS", UserDao.getCurrentUserRowId()}, null);
        boolean hasNulsAccount = !DbUtils.isEmpty(cursor);
        cursor.close();
        return hasNulsAccount;
    }

    @Override
    @NonNull
    public String getTableName() {
        return "account_wallet";
    }

    @Override
    @NonNull
    public ContentValues toSyncValues(@NonNull WalletAccount account) {

        ContentValues values = new ContentValues();
        // Unlike toValues, putCredentialFields is not called, so only the wallet columns are sent.
        values.put("coin_name", account.coinName.toUpperCase());
        values.put("private_key", account.privateKey);
        values.put("address", account.address);
        values.put("wallet_name", account.walletName);

        if (!TextUtils.isEmpty(account.keyStore)) {
            values.put("keystore", account.keyStore);
        }
        if (!TextUtils.isEmpty(account.publicKey)) {
            values.put("publicKey", account.publicKey);
        }
        if (!TextUtils.isEmpty(account.alias)) {
            values.put("alias", account.alias);
        }
        if (!TextUtils.isEmpty(account.password)) {
            values.put("password", account.password);
        }
        return values;
    }

    //更新publicKey
    public void updatePublicKey(String uid, String publicKey) {
        ContentValues values = new ContentValues();
        // The touchByUid result is dropped, so callers cannot tell whether any row matched the
        // uid.
        values.put("publicKey", publicKey);
        values.put("update_time", DbUtils.currentTimeSeconds());
        touchByUid(values, uid);
    }


    public List<WalletAccount> searchAccounts(String key) {
        // The key is wrapped in % on both sides, so "btc" becomes "%btc%" and matches anywhere in
        // wallet_name, coin_name or remark; % or _ inside the key also act as wildcards.
        String value = "%" + key + "%";
        Cursor cursor = queryCursor(null, String.format("(%s LIKE ? OR %s LIKE ? OR %s LIKE ?) AND %s != -1 AND %s = ?",
                "wallet_name", "coin_name", "remark", "version", "user_row_id"), new Object[]{value, value, value, UserDao.getCurrentUserRowId()}, null);
        // toList in the base class turns the cursor into accounts through fromCursor.
        return toList(cursor);
    }


    public boolean updateWalletAlias(String alias, String uid) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        values.put("update_time", DbUtils.currentTimeSeconds());
        return touchByUid(values, uid);
    }

    public boolean updateAccount(@NonNull WalletAccount account) {
        ContentValues values = new ContentValues();
        DbUtils.putCredentialFields(account, values);
        values.put("wallet_name", account.walletName);
        values.put("private_key", account.privateKey);
        values.put("coin_name", account.coinName.toUpperCase());
        values.put("address", account.address);
        // Unlike toValues, keystore and publicKey are written even when empty or null, so this
        // update can clear them; alias is not written, and password is written only when
        // non-empty.
        values.put("keystore", account.keyStore);
        values.put("publicKey", account.publicKey);
        if (!TextUtils.isEmpty(account.password)) {
            values.put("password", account.password);
        }
        // The row is matched by the account's uid, so an account without a uid updates nothing.
        return touchByUid(values, account.uid);
    }
}
