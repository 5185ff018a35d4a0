/*
 * Stores SpokenInfo rows under an autoincrement id. add inserts a row and writes the new id back
 * into the bean. find looks a line up by spoken and unit id. updata rewrites the row whose id the
 * bean holds, so it needs a bean that came from add or find.
 */
package com.evrovo.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovo.framework.database.bean.SpokenInfo;

/**
 * The spoken_info table: one SpokenInfo per line of an oral unit.
 */
public class SQLSpokenInfo {

    static final String CREATE_TABLE = "CREATE TABLE spoken_info (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " spoken_id TEXT, unit_id TEXT, score INTEGER, read_count INTEGER, status INTEGER, speak_file_path TEXT)";

    private final SQLiteDatabase mDb = DBHelper.getInstance().getWritableDatabase();

    /**
     * The record of the line spokenId in the unit unitId, or null when there is none.
     */
    public SpokenInfo find(String spokenId, String unitId) {
        // Only the first match is used. The table has no unique key on spoken_id and unit_id, so
        // any further rows for the pair are ignored here.
        try (Cursor cursor = mDb.rawQuery("SELECT id, score, read_count, status, speak_file_path FROM spoken_info"
                + " WHERE spoken_id = ? AND unit_id = ?", new String[]{spokenId, unitId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The spoken and unit ids come from the arguments, not the cursor. result is not a
            // column, so it stays null.
            SpokenInfo info = new SpokenInfo(spokenId, unitId, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
            info.setId(cursor.getLong(0));
            return info;
        }
    }

    /**
     * Inserts the record and returns it with its new row id.
     */
    public SpokenInfo add(SpokenInfo info) {
        // insert returns -1 when it fails, and that value then becomes the bean's id.
        info.setId(mDb.insert("spoken_info", null, toValues(info)));
        return info;
    }

    public void updata(SpokenInfo info) {
        mDb.update("spoken_info", toValues(info), "id = ?", new String[]{String.valueOf(info.getId())});
    }

    private static ContentValues toValues(SpokenInfo info) {
        ContentValues values = new ContentValues();
        values.put("spoken_id", info.getSpokenId());
        values.put("unit_id", info.getUnitId());
        values.put("score", info.getScore());
        values.put("read_count", info.getReadCount());
        values.put("status", info.getStatus());
        values.put("speak_file_path", info.getSpeakFilePath());
        return values;
    }
}
