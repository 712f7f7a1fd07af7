/*
 * MD5 hex digests of strings (through Md5Util), byte arrays and file contents. The array and file
 * forms build their hex with the shared hex method, and failures return null rather than throwing.
 */
package com.qihoo.haosou.msearchpublic.util;

import com.qihoo.haosou.c.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtil {

    public static String md5(String text) {
        // Null text gives null without calling Md5Util.
        return text == null ? null : Md5Util.md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    /** The digest of the file's content, or null when it cannot be read. */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The file is streamed in 8192-byte chunks, so a large file is never loaded whole.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, and %02x pads it to two digits:
            // byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
