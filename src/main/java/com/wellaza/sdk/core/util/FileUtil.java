/*
 * Keeps offline events as one small text file each: the file names are listed in sorted order, and
 * each file is read or written whole as UTF-8 text. Read and write failures are logged and
 * swallowed, so callers get null from a failed read and nothing from a failed write. close runs in
 * finally on both paths, so a stream opened before a failure is still released.
 */
package com.wellaza.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The offline BI cache: one event per file, "bi---&lt;save millis&gt;.txt", in the app's files
 * directory.
 */
public class FileUtil {
    private static final String TAG = "ddOneSDK--FileUtil";
    /**
     * Prefix and suffix together are the filter getListFiles applies; a file written under any
     * other name is never returned.
     */
    private static final String BI_FILE_PREFIX = "bi---";
    private static final String BI_FILE_SUFFIX = ".txt";
    private static final String CHARSET = "UTF-8";

    /**
     * Absolute paths of the cached event files in dir, oldest first. Other files are not listed,
     * because the replay reads the save time from the name.
     */
    public static List<String> getListFiles(File dir) {
        List<String> list = new ArrayList<>();
        // A null dir, a missing directory or one that cannot be listed all leave files null, and
        // the method returns an empty list instead of failing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        // File compares by path text, and every cached name has the same prefix, so this orders by
        // the millis as text. That matches time order while the millis have the same digit count,
        // e.g. bi---1700000000000.txt before bi---1700000000500.txt.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // isFile excludes directories whose names happen to match the pattern.
            if (file.isFile() && name.startsWith(BI_FILE_PREFIX) && name.endsWith(BI_FILE_SUFFIX)) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readFileContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream; len can be less than the buffer size, so only
            // that many bytes are copied.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // All bytes are decoded once, at the end, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString(CHARSET);
        } catch (IOException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "read fail:" + path + " " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes content to path, replacing what was there.
     */
    public static void writeContentToFile(String path, String content) {
        OutputStream out = null;
        try {
            // Without the append flag, FileOutputStream truncates an existing file and creates a
            // missing one.
            out = new FileOutputStream(path);
            out.write(content.getBytes(CHARSET));
            out.flush();
        } catch (IOException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "write fail:" + path + " " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Used by both read and write. A null stream, left when the open failed, is skipped, and a
     * close failure is printed rather than thrown, so it cannot replace the method's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
