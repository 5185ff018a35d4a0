package com.evrovo.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The point_read_result_text table: a learner's coloured result text of each point-read
 * paragraph, one for reading aloud and one for reciting.
 */
public class SQLPointReadResultText {

    static final String CREATE_TABLE = "CREATE TABLE point_read_result_text (user_id TEXT, res_id TEXT,"
            + " is_read INTEGER, content TEXT, PRIMARY KEY (user_id, res_id, is_read))";

    private final SQLiteDatabase mDb = DBHelper.getInstance().getWritableDatabase();

    /**
     * The text kept for the paragraph resId in the mode, or null when none is kept.
     */
    public String find(String userId, String resId, boolean isRead) {
        try (Cursor cursor = mDb.rawQuery("SELECT content FROM point_read_result_text"
                + " WHERE user_id = ? AND res_id = ? AND is_read = ?", new String[]{userId, resId, isRead ? "1" : "0"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Keeps the text of the paragraph resId in the mode, replacing an earlier one.
     */
    public void save(String userId, String resId, boolean isRead, String content) {
        mDb.execSQL("INSERT OR REPLACE INTO point_read_result_text (user_id, res_id, is_read, content) VALUES (?, ?, ?, ?)",
                new Object[]{userId, resId, isRead ? 1 : 0, content});
    }
}
