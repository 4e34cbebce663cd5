/*
 * Stores credential rows on top of the syncable DAO. It adds the credential columns (remark,
 * frequency, last use time and the favorite tag) to sync saves. It also reads one credential
 * together with its custom fields, and lists and counts the current user's rows that are not
 * soft-deleted. Rows are scoped to a user through user_row_id and soft-deleted by setting version
 * to -1, so listing and counting filter version -1 out. insertNew generates the uid itself, so the
 * credential's custom fields can point at it before they are inserted.
 */
package app.database;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.BaseCredential;
import com.cn.telbetec.denglu.entity.CustomField;
import com.cn.telbetec.denglu.entity.SyncableEntity;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.database2.DataCenter;
import app.database2.UserDao;
import app.util.CollectionUtils;
import app.util.LogUtils;

import java.util.List;

public abstract class CredentialDao<T extends BaseCredential> extends SyncableDao<T>{

    public CredentialDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    /**
     * Reads the first row whose uid matches through fromCursor and closes the cursor. It then
     * attaches the custom fields looked up separately by the same uid. Neither version nor
     * user_row_id is checked here.
     */
    private BaseCredential findByUid(String uid) {
        Cursor cursor = queryCursor(null, "uid = ?",  new Object[]{uid}, null);
        cursor.moveToFirst();
        BaseCredential credential = (BaseCredential) fromCursor(cursor);
        cursor.close();
        credential.customFields = app.database2.DataCenter.getInstance().findCustomFields(uid);
        return credential;
    }

    @Override
    public boolean saveEntity(boolean isModify, @NonNull T data) {
        ContentValues values = toSyncValues(data);
        values.put("version", ((SyncableEntity) data).version);
        values.put("update_time", ((SyncableEntity) data).updateTime);
        values.put("remark", data.remark);
        values.put("frequency", data.frequency);
        values.put("last_use_time", data.lastUseTime);
        // The favorite column holds accountTag.
        values.put("favorite", data.accountTag);

        if(isModify){
            return touchByUid(values, data.uid);
        }else {
            long insertTime;
            // An insertTime of 0 counts as unset. For example, a remote entity with insertTime 0
            // gets the current time in seconds, while one with a nonzero value keeps it.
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
    @NonNull
    public Observable<T> findByUidAsync(@NonNull final String uid) {

        // The blocking lookup runs on an RxJava IO thread and the result is delivered on the
        // Android main thread.
        return Observable.just(uid).map(uid1 -> (T) findByUid(uid1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public final List<T> getAll() {
        // The selection formats to "version != -1 AND user_row_id = ?", with the newest
        // insert_time first. toList closes the cursor.
        Cursor cursor = getDatabase().query(getTableName(),
                null,
                String.format("%s != -1 AND %s = ?", "version", "user_row_id"),
                new Object[]{UserDao.getCurrentUserRowId()},
                null,
                null,
                "insert_time DESC");
        return toList(cursor);
    }


    /**
     * Counts through the cursor's row count, fetching only _id. The user row id comes from
     * DataCenter.getUser() rather than UserDao.getCurrentUserRowId().
     */
    public int countAll() {
        Cursor cursor = queryCursor(new String[]{"_id"},
                "user_row_id = ? AND version != -1",
                new Object[]{DataCenter.getUser().rowId}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 先插入账号数据，然后如果存在自定义字段，则保存
     *
     */
    @Override
    public boolean insertNew(@NonNull T data) {
        if(!isValid(data)){
            return false;
        }
        // The uid is generated before the insert so each custom field can be linked through
        // accountUId. Unlike SyncableDao.insertNew, it is not written back to data.uid.
        String accountUid = DbUtils.generateUuid();
        ContentValues values = toValues(data);
        values.put("uid", accountUid);
        values.put("user_row_id", UserDao.getCurrentUserRowId());
        long id = getDatabase().insert(getTableName(), null, values);
        boolean flag = id != -1L;
        // With no custom fields or a failed insert, the result is the insert outcome alone.
        if(!flag || CollectionUtils.isEmpty(data.customFields)){
            return flag;
        }
        for (CustomField customField : data.customFields) {
            customField.accountUId = accountUid;
            // Each field goes through DataCenter.getAccountDao(), and its result is only logged.
            boolean b = DataCenter.getAccountDao().insertNew(customField);
            LogUtils.logWithTag("BaseAccountDao", "customFieldDao#insert()->" + b);
        }
        // Returns true even if a custom field insert failed; those failures are only
        // logged.
        return true;
    }

}
