/*
 * Stores and loads DownloadTask rows in the "tasks" table of the writable database the helper
 * opens at construction. insert and update write a task's content values, and insert copies the
 * new row id back into the task so later updates can match it. queryByStates and findByName
 * rebuild tasks from result rows. Only queryByStates and close take the lock, so a query and
 * closing the database do not overlap, and a query after close returns an empty list.
 */
package com.valvavo.android.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavo.android.model.storage.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务映射的Dao，与数据库中的tasks表交互。
 *
 */
public class TaskDao {
    private Object lock;
    private boolean closed;
    private SQLiteDatabase database;

    public TaskDao(AppDatabaseHelper helper) {
        this.database = helper.getWritableDatabase();
        this.lock = new Object();
    }

    public long insert(DownloadTask task) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the task keeps that
        // value either way.
        task.taskId = database.insert("tasks", null, task.toContentValues());
        return task.taskId;
    }

    public boolean update(DownloadTask task) {
        // Matches the row by the task's id, so a task never inserted (id 0) changes no row and the
        // method returns false.
        int affectRows = database.update(
                "tasks", task.toContentValues(),
                "id" + "=" + task.taskId, null);
        return affectRows != 0;
    }

    public List<DownloadTask> queryByStates(int... states) {
        synchronized (lock) {
            List<DownloadTask> list = new ArrayList<DownloadTask>();
            if (database.isOpen()) {
                String sql;
                // Joins one equality test per state with OR, putting the last one after the loop
                // so no trailing OR is left; states 1 and 3 give "state=1 OR state=3". With no
                // states, every row is returned.
                if (states.length > 0) {
                    StringBuilder sb = new StringBuilder("");
                    int i;
                    for (i = 0; i < states.length - 1; i++) {
                        sb.append("state" + "=" + states[i] + " OR ");
                    }
                    sb.append("state" + "=" +states[i]);
                    sql = "SELECT * FROM "+"tasks"+" WHERE " + sb.toString();
                } else {
                    sql = "SELECT * FROM "+"tasks";
                }

                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop never runs and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DownloadTask task = new DownloadTask();
                        task.readFromCursor(cursor);
                        list.add(task);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Returns only the first matching row, or null when no task has that name.
     */
    public DownloadTask findByName(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" * ");
        sb.append("FROM").append(" ").append("tasks").append(" ");
        sb.append("WHERE").append(" ").append("name").append("=?");

        // 名称作为绑定参数传入
        Cursor cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(name)});
        DownloadTask task = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                task = new DownloadTask();
                task.readFromCursor(cursor);
            }

            cursor.close();
        }
        return task;
    }

    /**
     * Takes the same lock as queryByStates, so a running query finishes before the database is
     * closed.
     */
    public void close() {
        synchronized (lock) {
            database.close();
            closed = true;
        }
    }

    /**
     * Wraps the text in single quotes and leaves any quote inside it as is.
     */
    public static String quote(String content) {
        return new StringBuilder().append('\'').append(content).append('\'').toString();
    }

    public boolean isClosed() {
        return closed;
    }
}
