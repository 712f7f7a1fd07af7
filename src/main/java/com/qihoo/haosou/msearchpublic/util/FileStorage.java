/*
 * Reads and writes whole UTF-8 text files in the app's private file storage. Exceptions never
 * escape: reads give "", and write logs through LogUtil2 and returns false. readText is
 * package-level so that AssetFileReader can reuse it for asset streams.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in the app's private files directory.
 */
public class FileStorage {
    private final Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public String read(String name) {
        try {
            // A missing file throws FileNotFoundException, which is caught below, so a missing
            // file and an empty one both give "".
            return readText(context.openFileInput(name));
        } catch (Exception e) {
            return "";
        }
    }

    /** The stream's text as UTF-8, or "" when it cannot be read; the stream is closed. */
    static String readText(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are collected first and decoded once, so a multi-byte character split
            // across two 4096-byte reads is still decoded whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public String load(String name) {
        return read(name);
    }

    /** Replaces the file's text; false when it cannot be written. */
    public boolean write(String name, String content) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            // Null content writes an empty file; MODE_PRIVATE replaces any earlier content rather
            // than appending to it.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean save(String name, String content) {
        return write(name, content);
    }
}
