/*
 * Opens the app's single SQLite database through one lazily built helper. On first creation
 * onCreate makes the five tables whose CREATE_TABLE statements the SQL classes hold, and each of
 * those classes takes its writable database from getInstance.
 */
package com.evrovo.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovo.framework.app.BaseApp;

/**
 * The app's local database; one open helper for the whole app.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "yyb.db";
    private static final int DB_VERSION = 1;

    private static DBHelper sInstance;

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. It is built
     * from the application object, so no activity is held.
     */
    public static synchronized DBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DBHelper(BaseApp.getInstance());
        }
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLActionData.CREATE_TABLE);
        db.execSQL(SQLPointReadResultText.CREATE_TABLE);
        db.execSQL(SQLSpokenInfo.CREATE_TABLE);
        db.execSQL(SQLSpeechResultInfo.CREATE_TABLE);
        db.execSQL(SQLQuestionFinishInfo.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
