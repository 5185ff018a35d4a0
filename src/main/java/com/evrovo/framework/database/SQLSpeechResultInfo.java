package com.evrovo.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovo.framework.database.bean.SpeechResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech_result_info table: the sentences of a piece of homework evaluated so far, in the
 * order they were saved. A sentence evaluated again gets a new row.
 */
public class SQLSpeechResultInfo {

    static final String CREATE_TABLE = "CREATE TABLE speech_result_info (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " infoId TEXT, sentenceId TEXT, score INTEGER, evaluationPath TEXT, result TEXT, resultContent TEXT)";

    private final SQLiteDatabase mDb = DBHelper.getInstance().getWritableDatabase();

    /**
     * The rows that match the selection (column names as in the table, values as ? filled from
     * selectionArgs), oldest first.
     */
    public List<SpeechResultInfo> find(String selection, String[] selectionArgs) {
        List<SpeechResultInfo> list = new ArrayList<>();
        try (Cursor cursor = mDb.query("speech_result_info", new String[]{"infoId", "sentenceId", "score", "evaluationPath", "result", "resultContent"},
                selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SpeechResultInfo info = new SpeechResultInfo();
                info.setInfoId(cursor.getString(0));
                info.setSentenceId(cursor.getString(1));
                info.setScore(cursor.getInt(2));
                info.setEvaluationPath(cursor.getString(3));
                info.setResult(cursor.getString(4));
                info.setResultContent(cursor.getString(5));
                list.add(info);
            }
        }
        return list;
    }

    public void add(SpeechResultInfo info) {
        ContentValues values = new ContentValues();
        values.put("infoId", info.getInfoId());
        values.put("sentenceId", info.getSentenceId());
        values.put("score", info.getScore());
        values.put("evaluationPath", info.getEvaluationPath());
        values.put("result", info.getResult());
        values.put("resultContent", info.getResultContent());
        mDb.insert("speech_result_info", null, values);
    }

    /**
     * Deletes every row of the piece of homework infoId.
     */
    public void delete(String infoId) {
        mDb.delete("speech_result_info", "infoId = ?", new String[]{infoId});
    }

    /**
     * Deletes the rows of sentence sentenceId in the piece of homework infoId.
     */
    public void delete(String infoId, String sentenceId) {
        mDb.delete("speech_result_info", "infoId = ? AND sentenceId = ?", new String[]{infoId, sentenceId});
    }

    /**
     * Forgets the saved results of the sentence sentenceId.
     */
    public void deleteSentence(String sentenceId) {
        mDb.delete("speech_result_info", "sentenceId = ?", new String[]{sentenceId});
    }
}
