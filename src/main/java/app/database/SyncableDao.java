/*
 * Generic base for tables whose rows carry uid, version, insert_time, update_time and user_row_id.
 * A version of -1 marks a soft delete, which keeps the row for sync until purgeDeleted removes it.
 * mergeRemoteList matches remote entities to local rows by uid inside one transaction. A remote
 * version -1 hard-deletes the local row, a missing local row is inserted with the remote uid, and
 * an existing row is updated only when it is not soft-deleted and the remote update_time is
 * strictly newer. Subclasses supply the mapping through EntityDao.
 */
package app.database;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.entity.SyncResult;
import com.cn.telbetec.denglu.entity.SyncableEntity;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.database2.UserDao;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步DAO，提供自定义对象的同步相关的操作接口，大部分是通用的
 */
public abstract class SyncableDao<T extends SyncableEntity> extends WritableDbProvider implements EntityDao<T> {


    public SyncableDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /**
     * 如果数据实体不存在，尝试插入
     *
     * @return 如果已存在, 返回 -2
     */
    public int insertIfAbsent(@NonNull T data) {
        if (exists(data)){
            return -2;
        }else {
            return insertNew(data) ? 1 : -1;
        }
    }




    @NonNull
    public final List<T> toList(@NonNull Cursor cursor) {
        List<T> list = new ArrayList<>();
        if (!DbUtils.isEmpty(cursor)) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 将指定uid的数据标记为删除
     */
    public boolean markDeletedByUid(@NonNull String uid) {
        ContentValues values = new ContentValues();
        values.put("version", -1);
        return touchByUid(values, uid);
    }

    /**
     * 根据数据的uid删除一条本地数据
     */
    public final int deleteByUid(@NonNull String uid) {
        // A hard delete by uid, whatever the row's user or version. It returns the number of rows
        // removed.
        int num = getDatabase().delete(getTableName(), "uid = ?", new String[]{uid});
        LogUtils.logWithTag(getTableName(), "deleteAccountInRestore->" + num);
        return num;
    }
    /**
     * 删除所有 version 是 删除 的数据实体
     */
    public void purgeDeleted() {
        // Removes soft-deleted rows of every user in the table, since there is no user_row_id
        // filter.
        int syncDeleted = getDatabase().delete(getTableName(), "version = -1", null);
        LogUtils.logWithTag(getTableName(), "delete$Sync->" + syncDeleted);
    }
    @NonNull
    public final List<T> getAllForCurrentUser() {
        // Includes soft-deleted rows, unlike CredentialDao.getAll.
        Cursor cursor = getDatabase().query(getTableName(), null, String.format("%s = ?", "user_row_id"), new Object[]{UserDao.getCurrentUserRowId()}, null, null, null);
        // toList closes the cursor.
        return toList(cursor);
    }
    /**
     * Generates a fresh uid, writes it back to data.uid and stores it with the current user's row
     * id. Other columns come only from toValues.
     */
    public boolean insertNew(@NonNull T data) {
        if(!isValid(data)){
            return false;
        }
        ContentValues values = toValues(data);
        String uid = DbUtils.generateUuid();
        data.uid = uid;
        values.put("uid", uid);
        values.put("user_row_id", UserDao.getCurrentUserRowId());
        long id = getDatabase().insert(getTableName(), null, values);
        return id != -1L;
    }

    /**
     * 判断数据是否已经存在了，就是校验UUID是否相同
     *
     */
    public final boolean existsByUid(@NonNull String uid) {
        Cursor cursor = queryCursor(new String[]{"version"},
                String.format("%s = ?", "uid"),
                new Object[] {uid}, null);
        boolean noExists = DbUtils.isEmpty(cursor);
        cursor.close();
        return !noExists;
    }
    /**
     * The caller owns the returned cursor and must close it.
     */
    public final Cursor queryCursor(String[] args, String selection, Object[] selectionArgs, String orderBy) {
        SQLiteDatabase database = getDatabase();
        return database.query(getTableName(),
                args,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
    }

    /**
     * 基类默认实现，子类可以重写
     */
    public boolean saveEntity(boolean isModify, @NonNull T data) {
        ContentValues values = toSyncValues(data);
        values.put("version", ((SyncableEntity) data).version);
        values.put("update_time", ((SyncableEntity) data).updateTime);
        if(isModify){
            return touchByUid(values, data.uid);
        }else {
            long insertTime;
            if ((insertTime = ((SyncableEntity) data).insertTime) != 0L) {
                values.put("insert_time", insertTime);
            } else {
                values.put("insert_time", DbUtils.currentTimeSeconds());
            }
            values.put("uid", data.uid);
            values.put("user_row_id", UserDao.getCurrentUserRowId());
            long i = getDatabase().insert(getTableName(), null, values);
            return i != -1L;
        }
    }

    /**
     * 因为各个子类的{@link SyncableEntity#uid}应当是唯一的，所以使用的是uid做为标识依据，而不是特有的字段
     *
     * @param remoteList {@link SyncableEntity} 远程的(服务器，备份数据)要恢复的数据实体
     */
    @NonNull
    public final SyncResult mergeRemoteList(@Nullable List<T> remoteList) {

        SyncResult syncResult = new SyncResult();
        if(remoteList == null || remoteList.size() == 0){
            return syncResult;
        }
        SQLiteDatabase db = getDatabase();
        // All changes commit together; an exception skips setTransactionSuccessful, so the
        // transaction rolls back.
        db.beginTransaction();
        try {
        for (T remote : remoteList) {
            if(((SyncableEntity) remote).version == -1){
                // Adds the number of rows actually removed, which is 0 when the uid is not stored
                // locally.
                syncResult.deleteCount += deleteByUid(remote.uid);
            }else {
                //本地不存在
                if (!existsByUid(remote.uid)) {
                    //使用insert方法插入
                    if(saveEntity(false, remote)){
                        // Only successful inserts are counted.
                        syncResult.addCount += 1;
                    }
                }
                else if (isRemoteNewer(remote)) {
                    //使用update方法同步数据
                    if(saveEntity(true, remote)){
                        // saveEntity stamps the current time; the remote update_time is kept.
                        ContentValues time = new ContentValues();
                        time.put("update_time", ((SyncableEntity) remote).updateTime);
                        // Without this rewrite, the local row would look newer than the remote
                        // copy in later merges.
                        db.update(getTableName(), time, "uid = ?", new String[]{remote.uid});
                        syncResult.updateCount += 1;
                    }
                } else {
                    LogUtils.logWithTag(getTableName(),  "no operate");
                }
            }
        }
        // Reached only when every entity was handled without throwing.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtils.logWithTag(getTableName(),  "restoreResult.addCount->" + syncResult.addCount);
        return syncResult;
    }

    /**
     * 判断remote的数据是否是新的
     */
    public final boolean isRemoteNewer(@NonNull SyncableEntity remote) {
        Cursor cursor = queryCursor(new String[]{"update_time", "version"},
                String.format("%s = ?", "uid"),
                new Object[] {remote.uid}, null);
        if(!DbUtils.isEmpty(cursor)){
            cursor.moveToFirst();
            long localTime = DbUtils.getLong(cursor, "update_time");
            int localVersion = DbUtils.getInt(cursor, "version");
            cursor.close();
            if(localVersion == -1){
                //说明本地数据已删除
                return false;
            }else {
                long remoteTime = remote.updateTime;
                //远程数据更新了才有意义
                return remoteTime > localTime;
            }
        }else {
            cursor.close();
            return false;
        }
    }

    /**
     * Adds the current time to the caller's values as update_time before updating. It returns true
     * only when exactly one row changed, so no match or several rows sharing the uid both give
     * false.
     */
    public final boolean touchByUid(@NonNull ContentValues values,@NonNull String uid) {
        values.put("update_time", DbUtils.currentTimeSeconds());
        int affected = getDatabase().update(getTableName(), values,
                String.format("%s = ?", "uid"), new String[]{uid});
        return affected == 1;
    }




}
