/*
 * Stores download records, browsing history and bookmarks in one SQLite database managed through
 * SQLiteOpenHelper. Download rows travel as ItemDownload objects: they are written with
 * toContentValues and read back by handing a positioned Cursor to the ItemDownload constructor.
 * History and bookmark rows are read into WebDetail objects column by column. The download id is
 * supplied by callers and is the table's primary key, so existsById, getDownloadById and
 * updateDownload all address a row by that same number. Methods open the database on demand, and
 * most close their cursor in a finally block.
 */
package vn.talrolor.mydownloader.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.model.WebDetail;

public final class DownloadDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "ClipDownloadManager";
    // Downloads table name
    public static final String TABLE_DOWNLOADS = "downloads";
    // Historys table name
    public static final String TABLE_HISTORYS = "historys";
    // Bookmarks table name
    public static final String TABLE_BOOKMARK = "bookmarks";
    // Downloads Table Columns names
    public static final String COLUMN_ID = "id";
    /**
     * The url constants for all three tables share one literal name, as do the title constants for
     * history and bookmarks, so they select identically named columns.
     */
    public static final String COLUMN_TITLE_HISTORY = "title";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_URL_HISTORY = "url";
    public static final String COLUMN_TITLE_BOOKMARK = "title";
    public static final String COLUMN_URL_BOOKMARK = "url";

    /**
     * Only the name and version are recorded here; the file is opened, and onCreate or onUpgrade
     * run, on the first getReadableDatabase or getWritableDatabase call.
     */
    public DownloadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so it builds the full version-5 schema,
     * including the date column that onUpgrade adds for older installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create downloads table
        String CREATE_DOWNLOADS_TABLE =
                "CREATE TABLE " + TABLE_DOWNLOADS
                        + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_MODE + " INTEGER,"
                        + COLUMN_NAME + " TEXT,"
                        + COLUMN_PATH + " TEXT,"
                        + COLUMN_SIZE + " REAL,"
                        + COLUMN_PROGRESS + " INTEGER,"
                        + COLUMN_URL + " TEXT,"
                        + COLUMN_DATE + " INTEGER"
                        + ")";

        String CREATE_HISTORYS_TABLE
                = "CREATE TABLE " + TABLE_HISTORYS
                + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_TITLE_HISTORY + " TEXT,"
                + COLUMN_URL_HISTORY + " TEXT"
                + ")";

        String CREATE_TABLE_BOOKMARK =
                "CREATE TABLE " + TABLE_BOOKMARK + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_TITLE_BOOKMARK + " TEXT,"
                        + COLUMN_URL_BOOKMARK + " TEXT"
                        + ")";

        //CREATE TABLE
        db.execSQL(CREATE_DOWNLOADS_TABLE);
        db.execSQL(CREATE_TABLE_BOOKMARK);
        db.execSQL(CREATE_HISTORYS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 1 to 3 lacked the date column, so it is added with DEFAULT 0 and those rows
        // sort last in the date DESC order used by getDownloadsByMode. An install moving from 4 to
        // 5 passes through unchanged.
        if (oldVersion < 4) {
            String upgrade = "ALTER TABLE " + TABLE_DOWNLOADS + " ADD COLUMN " + COLUMN_DATE + " INTEGER DEFAULT 0";
            db.execSQL(upgrade);
        }
    }

    /**
     * @param download - ItemDownload object
     * @return The last inserted row.
     */
    public int insertDownload(ItemDownload download) {
        SQLiteDatabase db = this.getWritableDatabase();

        long rowId = 0;
        try {
            // An id that already has a row returns 0 without writing, so a second insert with id 7
            // leaves the first row untouched.
            if (existsById(download.getId())) return 0;
            ContentValues values = download.toContentValues();
            // Inserting row
            rowId = db.insert(TABLE_DOWNLOADS, null, values);
        } catch (Exception e) {
            CrashReporter.report(this);
        }
        // The row id from insert is narrowed to int. SQLiteDatabase.insert returns -1 when it
        // fails without throwing, and 0 stays the result when an exception is caught.
        return (int) rowId;
    }

    /**
     * @param id - ItemDownload object ID
     * @return true if exists
     */
    public boolean existsById(int id) {
        // The int id is placed straight into the SQL text. A missing row and any exception during
        // the query both leave false.
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADS + " WHERE " + COLUMN_ID + " = " + id;

        Cursor cursor = null;
        boolean rowExists = false;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, null);
            // moveToFirst is true only when at least one row matched.
            if (cursor.moveToFirst()) rowExists = true;
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) cursor.close();
        }

        return rowExists;
    }

    /**
     * @param mode - ItemDownload object Mode
     * @return List<ItemDownload>
     */
    public ArrayList<ItemDownload> getDownloadsByMode(int mode) {
        ArrayList<ItemDownload> downloadList = new ArrayList<>();
        // Rows with the given mode come back newest first by date, and migrated rows with date 0
        // come last. No match yields an empty list. There is no catch block, so query errors reach
        // the caller after the cursor is closed.
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADS +
                " WHERE " + COLUMN_MODE + " = " + mode + " ORDER BY " + COLUMN_DATE + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ItemDownload itemDownload = new ItemDownload(cursor);

                    downloadList.add(itemDownload);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadList;
    }

    /**
     * @param id - ItemDownload object ID
     * @return ItemDownload
     */
    public ItemDownload getDownloadById(int id) {
        ItemDownload itemDownload = null;
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADS + " WHERE " + COLUMN_ID + " = " + id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // Returns null both when no row has this id and when the query throws, so callers must
            // check for null.
            if (cursor.moveToFirst()) {
                itemDownload = new ItemDownload(cursor);
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return itemDownload;
    }

    /**
     * @param itemDownload - ItemDownload object
     * @return The number of rows affected
     */
    public int updateDownload(ItemDownload itemDownload) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The update matches on getId, so an object whose id has no row changes nothing and
        // returns 0; it never inserts.
        ContentValues values = itemDownload.toContentValues();

        // Update row
        return db.update(TABLE_DOWNLOADS, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(itemDownload.getId())});
    }

    /**
     * Check if exists by name
     *
     * @param name - ItemDownload object name
     * @return true if exists
     */
    public boolean existsByName(String name) {
        // The name is passed as a bound argument and matched exactly, case-sensitively under
        // SQLite's default collation.
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADS + " WHERE " + COLUMN_NAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean rowExists = false;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{name});
            // Any download row carrying that name gives true, while a failed query is reported and
            // leaves false.
            rowExists = cursor.moveToFirst();
        } catch (Exception e) {
            CrashReporter.report(this);
        } finally {
            if (cursor != null) cursor.close();
        }

        return rowExists;
    }

    public ArrayList<WebDetail> getHistory() {
        ArrayList<WebDetail> webDetailArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The row with the highest id comes first. An exception mid-iteration is swallowed,
            // and the rows read so far are returned.
            String query = "SELECT  * FROM " + TABLE_HISTORYS + " ORDER BY " + COLUMN_ID + " DESC";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    WebDetail webDetail = new WebDetail();
                    webDetail.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    webDetail.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_HISTORY)));
                    webDetail.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL_HISTORY)));
                    webDetailArrayList.add(webDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return webDetailArrayList;
    }

    public void clearHistory() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row of the history table and leaves the other
            // tables alone.
            db.delete(TABLE_HISTORYS, null, null);
        } catch (Exception e) {
            CrashReporter.report(this, e);
        }
    }

    /**
     * Errors are not caught here.
     */
    public ArrayList<WebDetail> getBookmarks() {
        ArrayList<WebDetail> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Same highest-id-first order and WebDetail mapping as getHistory, but read from the
        // bookmarks table.
        String query = "SELECT  * FROM " + TABLE_BOOKMARK + " ORDER BY " + COLUMN_ID + " DESC";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                WebDetail webDetail = new WebDetail();
                webDetail.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                webDetail.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_BOOKMARK)));
                webDetail.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL_BOOKMARK)));
                list.add(webDetail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

}
