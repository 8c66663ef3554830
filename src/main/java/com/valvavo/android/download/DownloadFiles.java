/*
 * Maps download names to files under a save directory. fileFor makes sure the directory and file
 * exist so a runner can measure the file and append to it. The lookup helpers return a file only
 * when it already holds bytes, and tags become file names by fixed suffixes.
 */
package com.valvavo.android.download;

import com.valvavo.android.config.AppConstants;

import java.io.File;
import java.io.IOException;

public class DownloadFiles {
    private static String joinPath(String path, String name) {
        return path + "/" + name;
    }

    static File fileFor(com.valvavo.android.download2.DownloadTask task) throws
            IOException {
        return createFile(task.savePath, task.name);
    }

    private static File createFile(String savePath, String fileName)
            throws IOException {
        // mkdirs and createNewFile leave existing directories and files untouched, so a partial
        // file keeps its bytes for resuming.
        new File(savePath).mkdirs();
        File file = new File(joinPath(savePath, fileName));
        file.createNewFile();
        return file;
    }

    public static File findExistingFile(String path, String name) {
        File file = new File(joinPath(path, name));
        // A missing file also reports length 0, so absent and empty files both give null, which
        // callers read as not downloaded.
        if (file.length() > 0) {
            return file;
        }
        return null;
    }

    public static File getVideoFile(String tag) {
        return findExistingFile(AppConstants.downloadDirectory, videoKey(tag));
    }

    public static File getImageFile(String tag) {
        return findExistingFile(AppConstants.downloadDirectory, imageKey(tag));
    }

    public static File getDirFile(String tag) {
        return new File(joinPath(AppConstants.downloadDirectory, tag));
    }

    public static String imageKey(String tag) {
        return tag + "_image_android";
    }

    public static String videoKey(String tag) {
        return tag + "_video";
    }

}
