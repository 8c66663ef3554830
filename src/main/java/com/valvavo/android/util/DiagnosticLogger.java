package com.valvavo.android.util;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Diagnostic Logger to be used to put some device logs.
 */
public class DiagnosticLogger {

    /**
     * Holds the most recently written file, and is replaced on every call.
     */
    private File logFile;

    /**
     * Add versionName, device Agent and network connection information to log file.
     * @param context
     * @return path of the written log file, or an empty string on failure
     */
    public String writeDeviceLog(Context context) {
        try {
            String AppVersion = "", UserAgent = "", Connection = "", file_path = "";
            AppVersion = context.getPackageManager().getPackageInfo("com.valvavo.android", 0).versionName;
            UserAgent = Build.VERSION.RELEASE;
            Connection = AppHelper.getNetworkTypeName(context);
            File parent = getLogDirectory(context);

            // The name has day granularity, so a second write on the same day deletes the file and
            // overwrites it.
            logFile = new File(parent, buildLogFileName());
            if (logFile.exists()) {
                logFile.delete();
                logFile = new File(parent, buildLogFileName());
            }
            // If a write throws, the writer is still closed, and an empty string is returned.
            FileWriter fWriter = new FileWriter(logFile);
            BufferedWriter bWriter = new BufferedWriter(fWriter);
            try {
                bWriter.write("App Version : " + AppVersion);
                bWriter.write("\n");
                bWriter.write("User Agent : " + UserAgent);
                bWriter.write("\n");
                bWriter.write("Connection : " + Connection);
                bWriter.write("\n");
            } finally {
                bWriter.close();
            }
            file_path = logFile.getPath();
            return file_path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Build the log file name.
     * @return log file name for the current date
     */
    private String buildLogFileName() {
        // The date is formatted in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String logPrefix = "Log_";
        String timestamp = sdf.format(new Date());
        String extension = ".txt";

        return logPrefix + timestamp + extension;
    }

    /**
     * Return the directory to write log for device.
     * @param context
     * @return the external cache directory
     */
    public File getLogDirectory(Context context) {
        // Can be null when external storage is unavailable; the File(parent, name) constructor
        // then resolves the name on its own, without a parent directory.
        return context.getExternalCacheDir();
    }
}
