/*
 * Holds VersionUpdate tasks keyed by an integer, runs them all in one pass and then empties
 * itself.
 */
package com.valdano.android.sdk.data.internal;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {

    private HashMap<Integer, VersionUpdate> tasks;

    public TaskRegistry() {
        this.tasks = new HashMap<>();
    }

    public void clearTasks() {
        this.tasks = new HashMap<>();
    }

    public void executeAll() {
        // HashMap iteration has no defined order, so tasks run in no set sequence; null entries
        // are skipped.
        for (Map.Entry<Integer, VersionUpdate> task : tasks.entrySet()) {
            if (task.getValue() != null) {
                task.getValue().sendVersion();
            }
        }
        clearTasks();
    }
}
