/*
 * Holds one download's fields and converts them to and from a row with the columns "id", "name",
 * "size", "state", "url" and "save_address". toContentValues builds the values used to insert or
 * update a row. readFromCursor fills the fields from the cursor's current row. Both methods must
 * use the same column names for a task to round-trip.
 */
package com.valvavo.android.download2;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 下载任务
 *
 */
public class DownloadTask {

    /**
     * 记录任务Id
     */
    public long taskId = 0;
    /**
     * 文件大小
     */
    public long size = 0;
    /**
     * 任务状态
     */
    public int state = -1;

    /**
     * The priority is neither written by toContentValues nor read by readFromCursor, so it lives
     * only in memory and is lost when a task is reloaded.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    private int priority;
    /**
     * 任务名称
     */
    public String name = null;

    /**
     * 下载地址
     */
    public String url = null;
    /**
     * 文件保存地址。
     */
    public String savePath = null;

    public DownloadTask() {
    }

    /**
     * Resets id, size and state to 0, 0 and -1, so a new task has no row id yet and
     * toContentValues leaves the id column out.
     */
    public DownloadTask(String businessName, String url, String filePath) {
        this.name = businessName;
        this.url = url;
        this.savePath = filePath;
        taskId = 0;
        size = 0;
        state = -1;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // An id of 0 marks a task not yet inserted; leaving the column out lets the database
        // assign the id on insert.
        if (taskId != 0) {
            cv.put("id", taskId);
        }
        cv.put("name", name);
        cv.put("size", size);
        cv.put("state", state);
        cv.put("url", url);
        cv.put("save_address",savePath);
        return cv;
    }

    public void readFromCursor(Cursor cursor) {
        // Each getColumnIndex lookup needs the column to be in the cursor, which the SELECT *
        // queries in TaskDao provide.
        taskId = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        size = cursor.getLong(cursor.getColumnIndex("size"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        savePath = cursor.getString(cursor.getColumnIndex("save_address"));
    }

    public int getState() {
        return state;
    }

    public void setState(int mState) {
        this.state = mState;
    }
}
