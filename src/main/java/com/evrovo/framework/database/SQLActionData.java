package com.evrovo.framework.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The action_data table: study records kept on this device, oldest first, until they are sent.
 */
public class SQLActionData {

    static final String CREATE_TABLE = "CREATE TABLE action_data (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)";

    private final SQLiteDatabase mDb = DBHelper.getInstance().getWritableDatabase();

    /**
     * Keeps the record (JSON) and returns its row id.
     */
    public long add(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        return mDb.insert("action_data", null, values);
    }
}
