/*
 * Describes one download as a serializable record that can be rebuilt from a database Cursor row
 * and written back as ContentValues, with the string constants serving as the shared column names
 * for both directions. Two static switches translate between an external file-download status code
 * and this class's STATUS_* values; unmapped input falls to STATUS_INVALID one way and to 0 the
 * other. The fields are plain mutable state reached through getters and setters, so persistence
 * round-trips only what those eight columns carry.
 */
package vn.talrolor.mydownloader.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ItemDownload implements Serializable {

    /**
     * Column keys read by the Cursor constructor and written by toContentValues; renaming one
     * changes the stored schema for both directions.
     */
    public static final String URL = "url";
    public static final String ID = "id";
    public static final String SIZE = "size";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String DATE = "date";
    public static final String MODE = "mode";
    public static final String PROGRESS = "progress";

    /**
     * Internal status codes, separate from the values accepted by convertToItemDownloadStatus, so
     * 1 here is STATUS_PROGRESS while an input of 1 becomes STATUS_PENDING.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;

    public static final int STATUS_STARTED = 3;
    public static final int STATUS_CONNECTED = 4;

    public static final int STATUS_BLOCK_COMPLETE = 5;
    public static final int STATUS_RETRY = 6;
    public static final int STATUS_ERROR = 7;

    public static final int STATUS_PAUSED = 8;
    public static final int STATUS_WARN = 9;

    /**
     * Returned for any unrecognised input code; passing it back through
     * convertToFileDownloadStatus hits the default and yields 0.
     */
    public static final int STATUS_INVALID = -1;

    /**
     * Visibility flag stored in the mode column; new objects start as MODE_PUBLIC.
     */
    public static final int MODE_PUBLIC = 0;
    public static final int MODE_PRIVATE = 1;

    // Maps a file-download status code to one of the STATUS_* values.
    public static int convertToItemDownloadStatus(int status) {
        int currentStatus;
        switch (status) {
            case 1:
                currentStatus = STATUS_PENDING;
                break;
            case -3:
                currentStatus = STATUS_COMPLETED;
                break;
            case 5:
                currentStatus = STATUS_RETRY;
                break;
            case 6:
                currentStatus = STATUS_STARTED;
                break;
            case 4:
                currentStatus = STATUS_BLOCK_COMPLETE;
                break;
            case 3:
                currentStatus = STATUS_PROGRESS;
                break;
            case 2:
                currentStatus = STATUS_CONNECTED;
                break;
            case -1:
                currentStatus = STATUS_ERROR;
                break;
            case -2:
                currentStatus = STATUS_PAUSED;
                break;
            case -4:
                currentStatus = STATUS_WARN;
                break;
            // For example an input of 7, which no case matches, gives STATUS_INVALID.
            default:
                currentStatus = STATUS_INVALID;
        }
        return currentStatus;
    }

    // Maps one of the STATUS_* values back to a file-download status code.
    public static int convertToFileDownloadStatus(int status) {
        int currentStatus;
        switch (status) {
            case STATUS_PENDING:
                currentStatus = 1;
                break;
            case STATUS_PROGRESS:
                currentStatus = 3;
                break;
            case STATUS_COMPLETED:
                currentStatus = -3;
                break;
            case STATUS_STARTED:
                currentStatus = 6;
                break;
            case STATUS_CONNECTED:
                currentStatus = 2;
                break;
            case STATUS_BLOCK_COMPLETE:
                currentStatus = 4;
                break;
            case STATUS_RETRY:
                currentStatus = 5;
                break;
            case STATUS_ERROR:
                currentStatus = -1;
                break;
            case STATUS_PAUSED:
                currentStatus = -2;
                break;
            case STATUS_WARN:
                currentStatus = -4;
                break;
            // Covers STATUS_INVALID and any other value, so convertToItemDownloadStatus(7) gives
            // -1 and converting that back gives 0 rather than 7.
            default:
                currentStatus = 0;
        }
        return currentStatus;
    }

    private int id;
    /**
     * Kept as a float and persisted as a Float value under SIZE.
     */
    private float size;
    private String url;
    private String name;
    private String path;
    private int progress;

    /**
     * Persisted as a long under DATE and zero until set.
     */
    private long date;
    private int mode = MODE_PUBLIC;

    public ItemDownload() {

    }

    /**
     * Leaves size, progress and date at zero and mode at MODE_PUBLIC.
     */
    public ItemDownload(int id, String name, String url, String path) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    /**
     * Reads the row the cursor currently points at; it must be positioned on a row and contain all
     * eight columns, since getColumnIndex returns -1 for a missing name.
     */
    public ItemDownload(final Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(ID));
        mode = cursor.getInt(cursor.getColumnIndex(MODE));
        name = cursor.getString(cursor.getColumnIndex(NAME));
        path = cursor.getString(cursor.getColumnIndex(PATH));
        progress = cursor.getInt(cursor.getColumnIndex(PROGRESS));
        url = cursor.getString(cursor.getColumnIndex(URL));
        size = cursor.getFloat(cursor.getColumnIndex(SIZE));
        date = cursor.getLong(cursor.getColumnIndex(DATE));
    }

    /**
     * Writes the same eight keys the Cursor constructor reads, so the two can be used as a pair
     * for storing and reloading.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ItemDownload.ID, getId());
        values.put(ItemDownload.MODE, getMode());
        values.put(ItemDownload.NAME, getName());
        values.put(ItemDownload.PATH, getPath());
        values.put(ItemDownload.PROGRESS, getProgress());
        values.put(ItemDownload.URL, getUrl());
        values.put(ItemDownload.SIZE, getSize());
        values.put(ItemDownload.DATE, getDate());
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
