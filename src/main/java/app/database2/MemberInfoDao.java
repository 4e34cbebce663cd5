/*
 * Stores one JSON-serialized member-info record per user in the member_info table and serves it
 * through a copy held on DataCenter's current user. saveMember finds the current user's row and
 * either inserts or updates the JSON. observeMemberInfo returns the held copy first and otherwise
 * falls back to queryMemberInfo, which parses the stored JSON and refreshes the member type. Every
 * path is keyed on UserDao.getCurrentUserRowId, so a current user must be set before these methods
 * run.
 */
package app.database2;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database.DbUtils;
import app.database.WritableDbProvider;

import com.cn.telbetec.denglu.entity.MemberInfo;
import com.google.gson.Gson;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class MemberInfoDao extends WritableDbProvider {

    MemberInfoDao(SQLiteOpenHelper db) {
        super(db);
    }

    private void insertMemberInfo(@NonNull MemberInfo memberInfo, int currentUserRowId) {
        ContentValues values = new ContentValues();
        // Gson writes the whole object into the single info_json column; queryMemberInfo reverses
        // this with fromJson.
        values.put("info_json", new Gson().toJson(memberInfo));
        values.put("user_row_id", currentUserRowId);
        getDatabase().insert("member_info", null, values);
    }

    private MemberInfo getMemberInfo(Integer currentUserRowId) {
        // The held copy is returned without touching the database; it is filled only when the
        // query finds a row, so a missing row is queried again on the next call.
        if (DataCenter.getUser().memberInfo != null) {
            return DataCenter.getUser().memberInfo;
        }
        MemberInfo info = queryMemberInfo(currentUserRowId);
        if (info != null) {
            DataCenter.getUser().memberInfo = info;
        }
        return info;
    }

    private void updateMemberInfo(@NonNull MemberInfo memberInfo, int rowId) {
        ContentValues values = new ContentValues();
        values.put("info_json", new Gson().toJson(memberInfo));
        getDatabase().update("member_info", values, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public Observable<MemberInfo> observeMemberInfo() {

        // Observable.just takes a value that is already computed, so the row id is read when this
        // method is called, not when the caller subscribes; the lookup runs on the io scheduler
        // and the result is delivered on the main thread.
        return Observable.just(UserDao.getCurrentUserRowId())
                .map(this::getMemberInfo)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void saveMember(@NonNull MemberInfo memberInfo) {
        int currentUserRowId = UserDao.getCurrentUserRowId();
        Cursor cursor = getDatabase().query("member_info", new String[]{"_id"}, "user_row_id = ?",
                new Object[]{currentUserRowId}, null, null, null);
        // An empty cursor means this user has no row yet and one is inserted; otherwise only the
        // first row's _id is updated.
        if (DbUtils.isEmpty(cursor)) {
            insertMemberInfo(memberInfo, currentUserRowId);
        } else {
            cursor.moveToFirst();
            updateMemberInfo(memberInfo, DbUtils.getInt(cursor, "_id"));
        }
        cursor.close();
    }


    @Nullable
    MemberInfo queryMemberInfo(int currentUserId) {
        Cursor cursor = getDatabase().query("member_info", new String[]{"info_json"}, "user_row_id = ?",
                new Object[]{currentUserId}, null, null, null);
        MemberInfo info = null;
        if (!DbUtils.isEmpty(cursor)) {
            Gson gson = new Gson();
            cursor.moveToFirst();
            info = gson.fromJson(DbUtils.getString(cursor, "info_json"), MemberInfo.class);
        }
        cursor.close();
        if (info != null) {
            // Only freshly parsed objects are refreshed here; the copy that getMemberInfo returns
            // from DataCenter skips this step.
            info.refreshMemberType();
        }
        return info;
    }
}
