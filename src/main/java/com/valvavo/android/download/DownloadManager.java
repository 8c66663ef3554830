/*
 * Keeps one shared manager that stores downloads through TaskDao and runs each one as a
 * DownloadTask on a pool of five threads. enqueue compares the stored row with the new request to
 * start, restart or skip it. startTask wraps the row in a runner whose listener saves every state
 * change, retries failures up to a priority limit and drops runners that end. When no runner
 * remains listed, the pool and database are closed; the next enqueue or resumePending opens them
 * again. Local broadcasts resume stored work in the foreground and stop runners in the background.
 */
package com.valvavo.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valvavo.android.download2.TaskDao;
import com.valvavo.android.model.storage.AppDatabaseHelper;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private BroadcastReceiver receiver;
    private ExecutorService executor;
    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private TaskDao downloadDb;
    private static DownloadManager instance;

    private DownloadManager() {
        createExecutor();
    }

    /**
     * The context argument is not used; the first call builds the single instance that every
     * caller shares.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void enqueue(Context context, String id, String url, String savePath) throws IOException {
        // stopIfIdle closes and nulls the database, so each enqueue reopens it before reading
        // rows.
        if (downloadDb == null || downloadDb.isClosed()) {
            this.downloadDb = new TaskDao(new AppDatabaseHelper(context));
        }
        if (receiver==null)
            registerReceivers(context);

        com.valvavo.android.download2.DownloadTask originalTask = downloadDb.findByName(id);
        if (originalTask != null) {
            // A stored row is rerun only when needsDownload says so; a finished download with its
            // file in place starts nothing.
            if (needsDownload(originalTask, url)) {
                DownloadTask task = findTask(originalTask);
                // A runner still working under the same name is cancelled, so at its next flag
                // check it reports state 6 on the old row before the rebuilt row is started.
                if (task != null) {
                    task.cancel();
                    removeTask(task);
                }
                com.valvavo.android.download2.DownloadTask updatedTask = new com.valvavo.android.download2.DownloadTask(id, url, savePath);
                downloadDb.update(updatedTask);
                startTask(updatedTask, context);
            }
        } else {
            com.valvavo.android.download2.DownloadTask task = new com.valvavo.android.download2.DownloadTask(id, url, savePath);
            // A result of -1 counts as a failed insert and is raised as an IOException, so no
            // runner starts for that id.
            if ((int) downloadDb.insert(task) == -1) {
                throw new IOException("Could not insert into db");
            }
            startTask(task, context);
        }
    }

    private void startTask(com.valvavo.android.download2.DownloadTask task, final Context context) {
        final DownloadTask runner = new DownloadTask(task);
        runner.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onStatusChanged(com.valvavo.android.download2.DownloadTask t) {
                // Each state, including 0 and 1 reported while a transfer begins, is written to
                // the database before the switch acts on it.
                downloadDb.update(t);
                switch (t.getState()) {
                    // paused, complete or failed for good
                    case 2:
                    case 3:
                    case 5:
                        // Leaving the list first lets stopIfIdle see it empty once the last runner
                        // ends.
                        removeTask(runner);
                        // Asked while the database is still open: paused entries keep the
                        // receivers that resume them in the foreground.
                        if (hasNoPending())
                            shutdown(context);
                        // Closes the pool and database only when the list is empty; any other
                        // listed runner keeps both open.
                        stopIfIdle();
                        break;
                    // failed, may be retried
                    case 4:
                        removeTask(runner);
                        // Example: a row that fails with priority 0 is restarted with 1, 2 and 3.
                        // A fourth failure finds 3, is set to 5 and passes through this listener
                        // again, which saves it and takes the final branch.
                        if (t.getPriority() < 3) {
                            t.setPriority(t.getPriority() + 1);
                            startTask(t, context);
                        } else {
                            t.setState(5);
                            onStatusChanged(t);
                        }
                        break;
                    // cancelled
                    case 6:
                        // This removes the entry named after the task under the download
                        // directory. The runner was already taken off the list by enqueue, the
                        // only caller of cancel here.
                        File file = DownloadFiles.getDirFile(t.name);
                        if (file.exists())
                            file.delete();
                        break;
                }
            }
        });

        if (tasks == null) {
            tasks = new ArrayList<DownloadTask>();
        }
        tasks.add(runner);
        if (executor == null || executor.isShutdown()) {
            createExecutor();
        }
        executor.submit(runner);
    }

    public synchronized void shutdown(Context context) {
        cancelAll();
        unregisterReceivers(context);
    }

    /**
     * shutdown lets already submitted runners start but accepts no new ones. Each listed runner is
     * only flagged and reports state 2 at its next check, then leaves the list through the
     * listener; the count is of runners signalled.
     */
    public int cancelAll() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (AppHelper.isListEmpty(tasks)) {
            return 0;
        } else {
            for (DownloadTask task : tasks) {
                task.stop();
            }
            return tasks.size();
        }
    }

    public DownloadTask findTask(com.valvavo.android.download2.DownloadTask originalTask) {
        if (!AppHelper.isListEmpty(this.tasks)) {
            for (DownloadTask task : this.tasks) {
                if (TextUtils.equals(task.getTask().name, originalTask.name))
                    return task;
            }
        }
        return null;
    }

    /**
     * Restarts the stored downloads that have not finished; with includeFailed also the ones
     * that failed for good.
     */
    public int resumePending(Context context, boolean includeFailed) {
        // The application context is what the runners' listeners keep, so they do not hold on to
        // the caller's context.
        context = context.getApplicationContext();
        if (downloadDb == null) {
            this.downloadDb = new TaskDao(new AppDatabaseHelper(context));
        }
        List<com.valvavo.android.download2.DownloadTask> tasks;
        if (includeFailed) {
            // States 2 and 4 are rows that were stopped or failed with retries left; includeFailed
            // adds 5, rows that failed for good.
            tasks = downloadDb.queryByStates(2, 5, 4);
        } else {
            tasks = downloadDb.queryByStates(2, 4);
        }
        if (AppHelper.isListEmpty(tasks)) {
            return 0;
        } else {
            for (com.valvavo.android.download2.DownloadTask task : tasks) {
                startTask(task, context);
            }
            return tasks.size();
        }

    }

    private synchronized void stopIfIdle() {
        if (AppHelper.isListEmpty(tasks)) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
            if (downloadDb != null) {
                downloadDb.close();
                downloadDb = null;
            }
        }
    }

    /**
     * Without an open database no row is known to be pending, so the caller may shut down.
     */
    private boolean hasNoPending() {
        if (downloadDb != null) {
            // Any row still in one of these states, including the 0 and 1 that a starting transfer
            // sets, keeps the receivers registered.
            return AppHelper.isListEmpty(downloadDb.queryByStates(-1, 1, 4, 0, 2));
        }
        return true;
    }

    private synchronized void removeTask(DownloadTask task) {
        if (tasks != null) {
            tasks.remove(task);
        }
    }

    /**
     * For each key, enqueues the image download and then the video download, reading each URL from
     * the configuration store under the same id as the file name. Example: key k enqueues
     * k_image_android, then k_video. The first exception stops the loop and returns false, while
     * keys already handled stay enqueued.
     */
    public boolean downloadAll(Context context, String[] keys, String savePath) {
        for (String key : keys) {
            try {
                String id = DownloadFiles.imageKey(key);
                enqueue(context, id,
                        MobileAppsConfig.getMobileAppsStorage()
                                .getString("configuration", id, null),
                        savePath);
                id = DownloadFiles.videoKey(key);
                enqueue(context, id,
                        MobileAppsConfig.getMobileAppsStorage()
                                .getString("configuration", id, null),
                        savePath);
            } catch (Exception e) {
                Logger.error(e);
                return false;
            }
        }
        return true;
    }

    /**
     * True when the URL is blank or has changed, when the row is in state 2, 4 or 5, or when its
     * file is missing or empty. Example: the same URL, state 3 and a non-empty file give false.
     */
    private boolean needsDownload(com.valvavo.android.download2.DownloadTask originalTask, String url) {

        return StringHelper.isBlank(url)
                || (!url.equals(originalTask.url))
                || originalTask.getState() == 5
                || originalTask.getState() == 2
                || originalTask.getState() == 4
                || DownloadFiles.findExistingFile(originalTask.savePath, originalTask.name) == null;
    }

    private void registerReceivers(Context context) {

        // One receiver serves both actions, so the single unregisterReceiver call in
        // unregisterReceivers removes both registrations.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.valvavo.on_foreground")) {
                        resumePending(context.getApplicationContext(), true);
                    } else if (intent.getAction().equals("com.valvavo.on_background"))
                        cancelAll();
            }
        };
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter("com.valvavo.on_background"));
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter("com.valvavo.on_foreground"));
    }

    private void unregisterReceivers(Context context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void createExecutor() {
        // Five runners transfer at once; further submissions wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }
}
