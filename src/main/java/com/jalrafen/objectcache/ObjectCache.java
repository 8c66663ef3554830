package com.jalrafen.objectcache;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache of objects kept as JSON, one file per key holding its expiry time and the value.
 * An expired entry reads as absent; the entries of another app version are dropped when the cache
 * is opened, and the oldest entries go once the folder holds more than its size in bytes.
 */
public class ObjectCache {
    private static final String VERSION_FILE = ".version";

    private final File dir;
    private final long maxSize;
    private final Gson gson = new Gson();

    private ObjectCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    public static ObjectCache cacheInstance(File cacheDir, String name, int appVersion, long maxSize) {
        File dir = new File(cacheDir, name);
        File versionFile = new File(dir, VERSION_FILE);
        try {
            String version = String.valueOf(appVersion);
            if (!versionFile.exists() || !version.equals(FileUtils.readFileToString(versionFile, StandardCharsets.UTF_8))) {
                FileUtils.deleteQuietly(dir);
                FileUtils.writeStringToFile(versionFile, version, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open cache " + dir, e);
        }
        return new ObjectCache(dir, maxSize);
    }

    /**
     * Stores the value under the key for expiryMillis from now.
     */
    public synchronized void write(String key, Object value, long expiryMillis) {
        try {
            long expiresAt = System.currentTimeMillis() + expiryMillis;
            FileUtils.writeStringToFile(file(key), expiresAt + "\n" + gson.toJson(value), StandardCharsets.UTF_8);
            trim();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + key, e);
        }
    }

    /**
     * @return the value stored under the key, or null if there is none or it has expired
     */
    public synchronized <T> T fetch(String key, Class<T> type) {
        File file = file(key);
        try {
            if (!file.exists()) return null;
            String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            if (System.currentTimeMillis() > Long.parseLong(text.substring(0, newline))) {
                file.delete();
                return null;
            }
            return gson.fromJson(text.substring(newline + 1), type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    private File file(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void trim() {
        File[] entries = dir.listFiles((d, name) -> !VERSION_FILE.equals(name));
        if (entries == null) return;
        long size = 0;
        for (File entry : entries) size += entry.length();
        Arrays.sort(entries, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > maxSize && i < entries.length - 1; i++) {
            size -= entries[i].length();
            entries[i].delete();
        }
    }
}
