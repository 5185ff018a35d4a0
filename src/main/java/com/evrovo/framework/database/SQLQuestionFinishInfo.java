/*
 * Reads and writes QuestionFinishInfo rows keyed by hid. add inserts a row, or replaces the whole
 * row when the hid is already present. find maps each matching row back to a bean, and delete
 * removes one hid.
 */
package com.evrovo.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovo.framework.database.bean.QuestionFinishInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The question_finish_info table: one QuestionFinishInfo per hid; adding it again replaces it.
 */
public class SQLQuestionFinishInfo {

    static final String CREATE_TABLE = "CREATE TABLE question_finish_info (hid TEXT PRIMARY KEY,"
            + " uploadType TEXT, mp3Urls TEXT, results TEXT, finish INTEGER, useTime INTEGER)";

    private final SQLiteDatabase mDb = DBHelper.getInstance().getWritableDatabase();

    /**
     * The rows that match the selection (column names as in the table, values as ? filled from
     * selectionArgs).
     */
    public List<QuestionFinishInfo> find(String selection, String[] selectionArgs) {
        List<QuestionFinishInfo> list = new ArrayList<>();
        // Columns are read by index, so their order here must match the getString and getInt
        // positions below. A null selection returns every row, in no set order.
        try (Cursor cursor = mDb.query("question_finish_info", new String[]{"hid", "uploadType", "mp3Urls", "results", "finish", "useTime"},
                selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                QuestionFinishInfo info = new QuestionFinishInfo();
                info.setHid(cursor.getString(0));
                info.setUploadType(cursor.getString(1));
                info.setMp3Urls(cursor.getString(2));
                info.setResults(cursor.getString(3));
                info.setFinish(cursor.getInt(4));
                info.setUseTime(cursor.getInt(5));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * CONFLICT_REPLACE on the hid primary key means that two adds for the same hid leave one row,
     * holding every column of the second call.
     */
    public void add(QuestionFinishInfo info) {
        ContentValues values = new ContentValues();
        values.put("hid", info.getHid());
        values.put("uploadType", info.getUploadType());
        values.put("mp3Urls", info.getMp3Urls());
        values.put("results", info.getResults());
        values.put("finish", info.getFinish());
        values.put("useTime", info.getUseTime());
        mDb.insertWithOnConflict("question_finish_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deleting an hid that has no row removes nothing and raises no error.
     */
    public void delete(String hid) {
        mDb.delete("question_finish_info", "hid = ?", new String[]{hid});
    }
}
