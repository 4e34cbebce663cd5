/*
 * Defines and migrates the app's WCDB-backed SQLite schema, currently at version 8. A fresh
 * database gets the full version-8 schema from onCreate; an existing one goes through onUpgrade,
 * which falls through from the stored version so every later step runs in order. Most steps
 * rebuild a table by renaming it to a temp name, creating the new shape, copying rows across and
 * dropping the temp, all inside one transaction that commits only if every statement succeeds.
 * onConfigure turns on foreign keys for each connection, so the ON DELETE CASCADE clauses and
 * reference checks also apply while migrating.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;

import com.cn.zenlenix.config.AppKVs;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.util.LogUtils;

import app.database.DbUtils;

public class MainDbHelper extends SQLiteOpenHelper {
    public MainDbHelper(Context context, String dbPassword) {
        // The password bytes go to WCDB's helper as the database key, so the same string, turned
        // into bytes with the platform default charset, is needed to reopen an existing file. The
        // version passed here is what triggers onUpgrade when it is higher than the stored one.
        super(context,
                "denglu1.db",
                dbPassword.getBytes(),
                null,
                8,
                null);
    }

    /**
     * v1->v2:
     * 表user和表account升级，添加新的列
     */
    private void upgradeToV2(SQLiteDatabase db) {
        // Rebuilds user and account with extra columns. Renaming first frees the names for the new
        // tables while the old rows stay readable under temp names; if any statement fails, the
        // transaction rolls back and the version-1 tables are left as they were.
        db.beginTransaction();
        try {
            db.execSQL("alter table user rename to temp_user");
            db.execSQL("alter table account rename to temp_account");
            // #1
            db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "username TEXT, " +
                    "password TEXT, " +
                    "pattern_psw TEXT, " +
                    "salt_master_key TEXT, " +
                    "master_key TEXT, " +
                    "phone_number TEXT, " +
                    "email TEXT, " +
                    "token CHAR(36), " +
                    "uid CHAR(32), " +
                    "app_private_key VARCHAR, " +
                    "app_public_key VARCHAR" +
                    ")");
            // #2
            db.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "account_name TEXT NOT NULL, " +
                    "label_index INTEGER NOT NULL, " +
                    "username TEXT NOT NULL, " +
                    "password TEXT NOT NULL, " +
                    "web_site TEXT, " +
                    "remark TEXT, " +

                    "version INTEGER NOT NULL, " +

                    "identifier VARCHAR NOT NULL, " +
                    "insert_time CHAR(19) NOT NULL, " +
                    "update_time CHAR(19), " +

                    "user_id INTEGER NOT NULL, " +
                    "frequency INTEGER DEFAULT 0, " +
                    "last_use_time CHAR(19) DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')), " +
                    "favorite INTEGER DEFAULT 0, " +
                    "FOREIGN KEY (user_id) REFERENCES user (_id) on delete cascade" +
                    ")");
            // #3
            db.execSQL("insert into user select * ,'','','' from temp_user");
            // These copies go by position, not by name. The new user table has 12 columns, so the
            // three empty strings in the statement above fill the last three after the 9 old ones.
            // Here the new account table has 15, so each old 12-column row gets frequency 0,
            // last_use_time set to the current local time and favorite 0.
            db.execSQL("insert into account select * ,0,(datetime(CURRENT_TIMESTAMP,'localtime')),0 from temp_account");

            // The temp tables are dropped only after both copies have succeeded.
            db.execSQL("drop table if exists temp_account");
            db.execSQL("drop table if exists temp_user");
            // Reached only when every statement above succeeded; endTransaction in the finally
            // block then commits, and without this call it rolls everything back.
            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本2成功");
        } catch (Exception e) {
            // The exception is logged and not rethrown, so onUpgrade goes on to the next step even
            // when this one was rolled back.
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本2失败");
        } finally {
            db.endTransaction();
        }
    }

    /*
     * v2->v3
     * 1.新加表:
     * custom_fields 自定义字段
     * login_link_app 登录关联app
     * login_link_info 登录关联信息
     * 2.旧表account
     * 改名为新账号表 account_login 注意旧数据要插进去，注意字段名要改
     * 3.旧表 user 添加字段：
     * phone 电话
     * pin 代替pattern_psw
     * tfa_enable_tag
     * password_tip 主密码提示
     */
    private void upgradeToV3(SQLiteDatabase db) {
        // Same rename, create, copy and drop pattern as upgradeToV2: user and account are rebuilt
        // as user and account_login, and three tables for custom fields and app links are added.
        db.beginTransaction();
        try {
            // #1 rename
            db.execSQL("alter table user rename to temp_user");
            db.execSQL("alter table account rename to temp_account");

            // #2 create
            db.execSQL("CREATE TABLE IF NOT EXISTS user " +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "username TEXT," +
                    "password TEXT," +
                    "pin TEXT," +
                    "salt_master_key TEXT," +
                    "master_key TEXT," +
                    "phone TEXT," +
                    "email TEXT," +
                    "token TEXT," +
                    "uid TEXT UNIQUE," +
                    "tfa_enable_tag TEXT," +
                    "password_tip TEXT" +
                    ")"
            );
            // account_login takes over from account; its uid is NOT NULL and UNIQUE because
            // custom_fields and login_link_info reference it.
            db.execSQL("CREATE TABLE IF NOT EXISTS account_login " +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_name TEXT NOT NULL," +
                    "label_index INTEGER DEFAULT 0," +
                    "username TEXT NOT NULL," +
                    "password TEXT NOT NULL," +
                    "website TEXT," +
                    "remark TEXT," +

                    "version INTEGER DEFAULT 0," +
                    "uid TEXT NOT NULL UNIQUE," +
                    "insert_time TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "update_time TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +

                    "user_row_id INTEGER NOT NULL," +
                    "frequency INTEGER DEFAULT 0," +
                    "last_use_time TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "favorite INTEGER DEFAULT 0," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            // custom_fields rows point at account_login by its text uid, which SQLite requires to
            // be unique as a foreign-key parent key; deleting an account deletes its fields
            // through the cascade.
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_fields (" +
                    "uid TEXT PRIMARY KEY," +
                    "key TEXT," +
                    "value TEXT," +
                    "account_uid TEXT," +

                    "version INTEGER DEFAULT 0," +
                    "insert_time TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "update_time TEXT DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                    "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade" +
                    ")"
            );
            // login_link_app is keyed by package name, the value login_link_info references.
            db.execSQL("CREATE TABLE IF NOT EXISTS login_link_app (" +
                    "pkg_name TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "signature TEXT" +
                    ")"
            );
            // Links one account to one app package; the UNIQUE pair stops the same link being
            // stored twice, and deleting either the account or the app row deletes the link.
            db.execSQL("CREATE TABLE IF NOT EXISTS login_link_info (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_uid TEXT," +
                    "app_pkg_name TEXT," +
                    "UNIQUE(account_uid,app_pkg_name)," +
                    "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade," +
                    "FOREIGN KEY (app_pkg_name) REFERENCES login_link_app (pkg_name) on delete cascade" +
                    ")"
            );

            // #3 insert
            db.execSQL("insert into user select _id,username,password,pattern_psw,salt_master_key,master_key," +
                    "phone_number,email,token,uid,'','' from temp_user"); // table more 2 columns
            // Copied by position: the 15 columns of temp_account line up one for one with those of
            // account_login, so web_site, identifier and user_id land in website, uid and
            // user_row_id. The user copy above names its columns instead, moving pattern_psw into
            // pin and phone_number into phone, leaving out the two app key columns and filling
            // tfa_enable_tag and password_tip with empty strings.
            db.execSQL("insert into account_login select * from temp_account");

            // #4 drop
            db.execSQL("drop table if exists temp_account");
            db.execSQL("drop table if exists temp_user");

            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本3成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本3失败");
        } finally {
            db.endTransaction();
        }
    }

    /*
     * v3->v4
     * 1. drop custom_fields, create table custom_fields
     * 2. account_login  no create table, rename origin table -> temp, create a new table, insert to new table
     *    login_link_info no create table, rename origin table -> temp, create a new table, insert to new table
     * 3. update time format change from string to number
     */
    private void upgradeToV4(SQLiteDatabase db) {
        // custom_fields is dropped and recreated with numeric time columns, so rows it held are
        // not carried over. account_login is rebuilt through a temp table so its text timestamps
        // can become Unix seconds, and login_link_info, which references it, is rebuilt alongside
        // with the same columns.
        db.beginTransaction();
        try {
            // #1
            db.execSQL("drop table if exists custom_fields");
            //create
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_fields (" +
                    "uid TEXT PRIMARY KEY," +
                    "key TEXT," +
                    "value TEXT," +
                    "account_uid TEXT," +
                    "version INTEGER DEFAULT 0," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now','localtime'))," +
                    "update_time INTEGER DEFAULT (strftime('%s','now','localtime'))," +
                    "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade" +
                    ")"
            );

            // #2
            //rename
            db.execSQL("alter table account_login rename to temp_account");
            db.execSQL("alter table login_link_info rename to temp_link_info");
            //create
            db.execSQL("CREATE TABLE IF NOT EXISTS account_login (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_name TEXT NOT NULL," +
                    "label_index INTEGER DEFAULT 0," +
                    "username TEXT NOT NULL," +
                    "password TEXT NOT NULL," +
                    "website TEXT," +
                    "remark TEXT," +

                    "version INTEGER DEFAULT 0," +
                    "uid TEXT NOT NULL UNIQUE," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                    "user_row_id INTEGER NOT NULL," +
                    "frequency INTEGER DEFAULT 0," +
                    "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "favorite INTEGER DEFAULT 0," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS login_link_info (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_uid TEXT," +
                    "app_pkg_name TEXT," +
                    "UNIQUE(account_uid,app_pkg_name)," +
                    "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade," +
                    "FOREIGN KEY (app_pkg_name) REFERENCES login_link_app (pkg_name) on delete cascade" +
                    ")"
            );
            //insert
            db.execSQL("insert into account_login select _id,account_name,label_index,username,password," +
                    "website,remark,version,uid," +
                    "strftime('%s',insert_time,'utc')," +
                    "strftime('%s',update_time,'utc')," +
                    "user_row_id,frequency," +
                    "strftime('%s',last_use_time,'utc')," +
                    "favorite from temp_account");
            // The account_login copy just above turns each stored local-time text into Unix
            // seconds: the 'utc' modifier treats the text as local time and shifts it to UTC
            // before '%s' counts seconds, so in a zone eight hours ahead a stored value is moved
            // back eight hours first. login_link_info keeps its earlier columns, so its rows copy
            // by position unchanged.
            db.execSQL("insert into login_link_info select * from temp_link_info");

            //drop
            db.execSQL("drop table if exists temp_account");
            db.execSQL("drop table if exists temp_link_info");

            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本4成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本4失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v4->v5
     * 1. add table account_wallet
     * 2. add table custom_record
     * 3. app_link: rename origin to temp, create a new one, insert to new.
     */
    private void upgradeToV5(SQLiteDatabase db) {
        final int appId = AppKVs.getMultiKVs().getUserRowId();
        // Each copied row gets the current user's row id appended for the new user_row_id column.
        // The value is read once, before the transaction, and placed straight into the SQL.
        // The copied columns are named, so version and update_time take their defaults.
        final String alter1 = "insert into login_link_app (pkg_name,name,signature,user_row_id) select *," + appId + " from temp_login_link_app";
        // With a user row id of 3, for example, alter1 ends in 'select *,3 from
        // temp_login_link_app', so each old pkg_name, name and signature row gains user_row_id 3.
        // Because foreign keys are on, this only succeeds if that id exists in user; otherwise the
        // insert fails and the whole step rolls back.
        final String alter2 = "insert into login_link_info (_id,account_uid,app_pkg_name,user_row_id) select *," + appId + " from temp_login_link_info";

        db.beginTransaction();
        // custom_fields is dropped and recreated again, now owned through user_row_id and no
        // longer referencing account_login, so rows it held are not kept.
        try {
            // #1
            db.execSQL("drop table if exists custom_fields");
            //create
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_fields (" +
                    "uid TEXT PRIMARY KEY," +
                    "key TEXT," +
                    "value TEXT," +
                    "account_uid TEXT," +
                    "version INTEGER DEFAULT 0," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "update_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "user_row_id INTEGER NOT NULL," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            // account_wallet and custom_record are new and start empty; both carry the same uid,
            // version, time and usage columns as account_login.
            db.execSQL("CREATE TABLE IF NOT EXISTS account_wallet (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "wallet_name TEXT NOT NULL," +
                    "private_key TEXT," +
                    "publicKey TEXT," +

                    "coin_name TEXT NOT NULL," +
                    "address TEXT NOT NULL," +
                    "keystore TEXT," +
                    "alias TEXT," +
                    "password TEXT," +

                    "labels TEXT," +
                    "remark TEXT," +

                    "version INTEGER DEFAULT 0," +
                    "uid TEXT NOT NULL UNIQUE," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                    "user_row_id INTEGER NOT NULL," +
                    "frequency INTEGER DEFAULT 0," +
                    "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "favorite INTEGER DEFAULT 0," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_record (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title TEXT NOT NULL," +
                    "content TEXT NOT NULL," +
                    "labels TEXT," +
                    "remark TEXT," +

                    "version INTEGER DEFAULT 0," +
                    "uid TEXT NOT NULL UNIQUE," +
                    "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                    "user_row_id INTEGER NOT NULL," +
                    "frequency INTEGER DEFAULT 0," +
                    "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "favorite INTEGER DEFAULT 0," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );

            // #2
            // rename
            // 为了加入 user_row_id,version,update_time
            db.execSQL("alter table login_link_app rename to temp_login_link_app");
            db.execSQL("alter table login_link_info rename to temp_login_link_info");
            //create
            db.execSQL("CREATE TABLE IF NOT EXISTS login_link_app (" +
                    "pkg_name TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "signature TEXT," +
                    "user_row_id INTEGER NOT NULL," +
                    "version INTEGER DEFAULT 0," +
                    "update_time INTEGER DEFAULT (strftime('%s','now'))," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS login_link_info (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_uid TEXT," +
                    "app_pkg_name TEXT," +
                    "user_row_id INTEGER NOT NULL," +
                    "version INTEGER DEFAULT 0," +
                    "UNIQUE(account_uid,app_pkg_name)," +
                    "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade," +
                    "FOREIGN KEY (app_pkg_name) REFERENCES login_link_app (pkg_name) on delete cascade," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );
            //insert
            db.execSQL(alter1);
            // alter1 must run before alter2: each login_link_info row references login_link_app by
            // pkg_name, and with foreign keys enforced a link whose app row has not yet been
            // copied would be rejected.
            db.execSQL(alter2);

            //drop
            db.execSQL("drop table if exists temp_login_link_app");
            db.execSQL("drop table if exists temp_login_link_info");

            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本5成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本5失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5->v6
     * 1. add column to user
     * 2. add table member_info
     */
    private void upgradeToV6(SQLiteDatabase db) {
        // ADD appends nullable columns in place, so existing user rows keep their data with NULL
        // in the new key columns and no rebuild is needed.
        db.beginTransaction();
        try {
            // #1
            db.execSQL("ALTER TABLE " + "user" + " ADD share_pub_key TEXT");
            db.execSQL(" ALTER TABLE " + "user" + " ADD share_pri_key TEXT");

            db.execSQL("CREATE TABLE IF NOT EXISTS member_info (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "info_json TEXT," +
                    "user_row_id INTEGER NOT NULL," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );

            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本6成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本6失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6->v7
     * 1. create account_webdav table
     */
    private void createWebdavTable(SQLiteDatabase db){
        // Unlike the other steps this has no transaction or try block of its own, so a failure
        // propagates out of onUpgrade. CREATE TABLE IF NOT EXISTS makes a rerun on a database that
        // already has the table do nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS account_webdav (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "provider_tag INTEGER," +
                "provider_name TEXT," +
                "address TEXT NOT NULL," +
                "username TEXT NOT NULL," +
                "password TEXT NOT NULL," +
                "backup_time INTEGER DEFAULT 0," +
                "version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL UNIQUE," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                "user_row_id INTEGER NOT NULL," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
    }

    /**
     * v7->v8
     * 1. add columns tfa_enable_tag, require_auth_tag to user
     * 2. add column version to login_link_info & login_link_app, update_time to login_link_app
     * 3. add table secure_thing
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", new String[0]);
        try {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private void upgradeToV8(SQLiteDatabase db) {
        // SQLite's ALTER TABLE ADD COLUMN rejects a parenthesised expression as a default, so the
        // current time is fixed into the SQL text as a constant when this string is built;
        // existing rows all get that one value, not the time each row was written.
        String alter1 = "ALTER TABLE " + "login_link_app" + " ADD update_time INTEGER DEFAULT " + DbUtils.currentTimeSeconds();

        db.beginTransaction();
        try {
            // Columns an earlier schema already has are skipped, since ALTER fails on a duplicate
            // name.
            if (!hasColumn(db, "user", "otp_key")) {
                db.execSQL("ALTER TABLE " + "user" + " ADD otp_key TEXT");
            }
            // A database that came through upgradeToV3 already has tfa_enable_tag as TEXT; the
            // check keeps that column as it is instead of adding an INTEGER one.
            if (!hasColumn(db, "user", "tfa_enable_tag")) {
                db.execSQL("ALTER TABLE " + "user" + " ADD tfa_enable_tag INTEGER DEFAULT 0");
            }
            db.execSQL("ALTER TABLE " + "user" + " ADD require_auth_tag INTEGER DEFAULT 0");

            // Through upgradeToV5, login_link_info already has version, so this branch only adds
            // it to a table still lacking it.
            if (!hasColumn(db, "login_link_info", "version")) {
                db.execSQL("ALTER TABLE " + "login_link_info" + " ADD version INTEGER DEFAULT 0");
            }
            if (!hasColumn(db, "login_link_app", "version")) {
                db.execSQL("ALTER TABLE " + "login_link_app" + " ADD version INTEGER DEFAULT 0");
            }
            // login_link_app built through upgradeToV5 already has version and update_time, so
            // they are only added when missing.
            if (!hasColumn(db, "login_link_app", "update_time")) {
                db.execSQL(alter1);
            }

            // Each secure_thing row belongs to one user and is removed with that user through the
            // cascade.
            db.execSQL("CREATE TABLE IF NOT EXISTS secure_thing (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "bind_id TEXT NOT NULL," +
                    "tag_id TEXT," +
                    "bind_pub_key TEXT," +
                    "status INTEGER DEFAULT 0," +
                    "encrypt_count INTEGER DEFAULT 0," +
                    "user_row_id INTEGER NOT NULL," +
                    "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                    ")"
            );


            db.setTransactionSuccessful();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本8成功");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logWithTag("MainDBHelper", "数据库升级到版本8失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs for each connection before onCreate or onUpgrade, outside any transaction; SQLite
     * ignores a foreign-key switch made inside a transaction, so enabling it here makes reference
     * checks and cascades apply during migrations as well.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Builds the complete version-8 schema for a new database, so no upgrade step runs on it. A
     * later schema change has to appear both here and in a new upgrade step, or fresh and upgraded
     * databases will differ. Parent tables are created before the tables that reference them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // #1
        db.execSQL("CREATE TABLE IF NOT EXISTS user " +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "password TEXT," +
                "pin TEXT," +
                "salt_master_key TEXT," +
                "master_key TEXT," +
                "phone TEXT," +
                "email TEXT," +
                "token TEXT," +
                "uid TEXT UNIQUE," +
                "otp_key TEXT," +
                "password_tip TEXT," +
                "share_pub_key TEXT," +
                "share_pri_key TEXT," +
                "tfa_enable_tag INTEGER DEFAULT 0," +
                "require_auth_tag INTEGER DEFAULT 0" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS account_login " +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "account_name TEXT NOT NULL," +
                "label_index INTEGER DEFAULT 0," +
                "username TEXT NOT NULL," +
                "password TEXT NOT NULL," +
                "website TEXT," +
                "remark TEXT," +

                "version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL UNIQUE," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                "user_row_id INTEGER NOT NULL," +
                "frequency INTEGER DEFAULT 0," +
                "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                "favorite INTEGER DEFAULT 0," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS login_link_app (" +
                "pkg_name TEXT PRIMARY KEY," +
                "name TEXT," +
                "signature TEXT," +
                "user_row_id INTEGER NOT NULL," +
                "version INTEGER DEFAULT 0," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        // login_link_info depends on account_login, login_link_app and user; deleting any of those
        // parent rows removes the matching links.
        db.execSQL("CREATE TABLE IF NOT EXISTS login_link_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "account_uid TEXT," +
                "app_pkg_name TEXT," +
                "user_row_id INTEGER NOT NULL," +
                "version INTEGER DEFAULT 0," +
                "UNIQUE(account_uid,app_pkg_name)," +
                "FOREIGN KEY (account_uid) REFERENCES account_login (uid) on delete cascade," +
                "FOREIGN KEY (app_pkg_name) REFERENCES login_link_app (pkg_name) on delete cascade," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        // Same shape as the table built by upgradeToV5: owned through user_row_id, with
        // account_uid kept as a plain column.
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_fields (" +
                "uid TEXT PRIMARY KEY," +
                "key TEXT," +
                "value TEXT," +
                "account_uid TEXT," +
                "version INTEGER DEFAULT 0," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +
                "user_row_id INTEGER NOT NULL," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS account_wallet (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "wallet_name TEXT NOT NULL," +
                "private_key TEXT," +
                "publicKey TEXT," +

                "coin_name TEXT NOT NULL," +
                "address TEXT NOT NULL," +
                "keystore TEXT," +
                "alias TEXT," +
                "password TEXT," +

                "labels TEXT," +
                "remark TEXT," +

                "version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL UNIQUE," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                "user_row_id INTEGER NOT NULL," +
                "frequency INTEGER DEFAULT 0," +
                "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                "favorite INTEGER DEFAULT 0," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_record (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "content TEXT NOT NULL," +
                "labels TEXT," +
                "remark TEXT," +

                "version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL UNIQUE," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                "user_row_id INTEGER NOT NULL," +
                "frequency INTEGER DEFAULT 0," +
                "last_use_time INTEGER DEFAULT (strftime('%s','now'))," +
                "favorite INTEGER DEFAULT 0," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS member_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "info_json TEXT," +
                "user_row_id INTEGER NOT NULL," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS account_webdav (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "provider_tag INTEGER," +
                "provider_name TEXT," +
                "address TEXT NOT NULL," +
                "username TEXT NOT NULL," +
                "password TEXT NOT NULL," +
                "backup_time INTEGER DEFAULT 0," +
                "version INTEGER DEFAULT 0," +
                "uid TEXT NOT NULL UNIQUE," +
                "insert_time INTEGER DEFAULT (strftime('%s','now'))," +
                "update_time INTEGER DEFAULT (strftime('%s','now'))," +

                "user_row_id INTEGER NOT NULL," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS secure_thing (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bind_id TEXT NOT NULL," +
                "tag_id TEXT," +
                "bind_pub_key TEXT," +
                "status INTEGER DEFAULT 0," +
                "encrypt_count INTEGER DEFAULT 0," +
                "user_row_id INTEGER NOT NULL," +
                "FOREIGN KEY (user_row_id) REFERENCES user (_id) on delete cascade" +
                ")"
        );
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不加 break，从旧版本依次升级到最新版本
        switch (oldVersion) {
            // A stored version of 5, for example, enters at case 5 and runs upgradeToV6,
            // createWebdavTable and upgradeToV8 in that order before reaching default. A version-9
            // step would go in a new case 8 placed before default, with the version passed to the
            // constructor raised to match.
            case 1:
                upgradeToV2(db);
            case 2:
                upgradeToV3(db);
            case 3:
                upgradeToV4(db);
            case 4:
                upgradeToV5(db);
            case 5:
                upgradeToV6(db);
            // The only change for version 7 is the account_webdav table, so this case calls
            // createWebdavTable.
            case 6:
                createWebdavTable(db);
            case 7:
                upgradeToV8(db);
            // Every path ends here; a stored version of 8, or any value not listed, runs no step
            // at all.
            default:
                break;
        }
    }
}
