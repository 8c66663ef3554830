/*
 * Downloads one stored row's URL into its file on a pool thread and reports each state through the
 * listener. It resumes from the file's current length with an HTTP Range request. run sets 0 after
 * a success code, 1 while copying and 3 when done. It sets 2 when stopped, 6 when cancelled, 4 for
 * a non-success response and 5 for any other error. stop and cancel only set flags, which run
 * checks before connecting, after the response and after each chunk read.
 */
package com.valvavo.android.download;

import com.valvavo.android.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

    public interface DownloadListener {
        void onStatusChanged(com.valvavo.android.download2.DownloadTask task);
    }

    private com.valvavo.android.download2.DownloadTask task;

    private RandomAccessFile outputFile;
    private HttpURLConnection connection;
    private BufferedInputStream inputStream;

    private DownloadListener listener;

    /**
     * volatile so that a flag set on another thread is seen by the pool thread at its next check.
     */
    private volatile boolean stopped = false;

    private boolean cancelled;

    public DownloadTask(com.valvavo.android.download2.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            openConnection();
            File file = DownloadFiles.fileFor(task);
            // fileFor creates the file if absent, so a length above 0 means bytes from an earlier
            // run. Example: 4096 bytes on disk sends Range: bytes=4096-.
            long downloaded = file.length();
            if (downloaded > 0) {
                connection.setRequestProperty("Range",
                        "bytes=" + downloaded + "-");
            }

            if (isStopped()) {
                throw DownloadException.interrupted();
            }

            connection.connect();
            int responseCode = connection.getResponseCode();
            if (!isSuccessCode(responseCode)) {
                // A non-success code becomes state 4, which the manager's listener retries.
                throw DownloadException.retry("DOWNLOAD_Connection_Error");
            } else if (isStopped()) {
                throw DownloadException.interrupted();
            } else {
                updateStatus(0);
                outputFile = new RandomAccessFile(file, "rw");
                // 206 means the server honoured the range, so writing continues after the existing
                // bytes; 200 or 202 resend the whole body, written from offset 0.
                if (responseCode == 206) {
                    outputFile.seek(downloaded);
                } else {
                    outputFile.seek(0);
                }
                inputStream = new BufferedInputStream(connection.getInputStream());

                updateStatus(1);
                transfer();
                updateStatus(3);
            }
        } catch (DownloadException ex) {
            // Order matters: a retry is reported as 4 even after cancel, and an interruption
            // becomes 6 only when cancel set its flag.
            if (ex.isRetry()) {
                updateStatus(4);
            } else if (cancelled) {
                updateStatus(6);
            } else {
                updateStatus(2);
            }
        } catch (Exception e) {
            // Network, file or URL errors land here as state 5, which the manager's listener does
            // not restart.
            updateStatus(5);
        } finally {
            closeResources();
        }
    }

    private void openConnection() throws IOException {
        URL url = new URL(task.url);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(15000);
        connection.setDoInput(true);
    }

    private void transfer() throws Exception {
        byte[] data = new byte[1024];
        int read = 0;
        // read may fill fewer than 1024 bytes, and only those are written. A chunk read after stop
        // is not written, and the next run resumes from the written length.
        while ((read = inputStream.read(data, 0, 1024)) != -1) {
            if (isStopped()) {
                throw DownloadException.interrupted();
            }
            outputFile.write(data, 0, read);
        }
    }

    private void closeResources() {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            Logger.error(e);
        }

        try {
            if (outputFile != null) outputFile.close();
        } catch (IOException e) {
            Logger.error(e);
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void cancel() {
        cancelled = true;
        stop();
    }

    private boolean isStopped() {
        return stopped;
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized com.valvavo.android.download2.DownloadTask getTask() {
        return task;
    }

    /**
     * The listener is called without a null check, so setListener must come before run.
     */
    private void updateStatus(int status) {
        task.setState(status);
        listener.onStatusChanged(task);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;

    }

    private boolean isSuccessCode(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK
                || responseCode == HttpURLConnection.HTTP_ACCEPTED
                /**
                 * This code would be received when the client has requested a range and the
                 * server delivers partial content
                 */
                || responseCode == HttpURLConnection.HTTP_PARTIAL;
    }

}
