/*
 * Opens the SQLite file historyManager at schema version 1. The first time the file is opened, it
 * creates the single history table with an id, url, title and visit time for each row.
 */
package acr.browser.lightning.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The browser's history of visited pages.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    public static final String TABLE_HISTORY = "history";

    public HistoryDatabase(Context context) {
        super(context, "historyManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY
                + " (id INTEGER PRIMARY KEY, url TEXT, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
