/*
 * Contract each concrete DAO supplies to SyncableDao. It covers validation, mapping an entity to
 * ContentValues for a plain insert and for a sync write, the table name, an existence check and
 * building an entity from the cursor's current row.
 */
package app.database;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.SyncableEntity;
import com.tencent.wcdb.Cursor;

public interface EntityDao<T extends SyncableEntity>{
    boolean isValid(@NonNull T data);

    /**
     * 将一个实体数据转换成{@link ContentValues}, 可以交给各个子类实现
     *
     * @param data 数据实体
     */
    @NonNull
    ContentValues toValues(@NonNull T data);

    /**
     * 将一个实体数据转换成用于同步的{@link ContentValues}
     *
     * @param data 数据实体
     */
    @NonNull
    ContentValues toSyncValues(@NonNull T data);
    @NonNull
    String getTableName();

    boolean exists(@NonNull T data);
    @NonNull
    T fromCursor(@NonNull Cursor cursor);

}
