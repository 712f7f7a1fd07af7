/*
 * Reads at most the last 22 + 65535 bytes of the file and scans them backward for the
 * end-of-central-directory signature. The comment bytes after that record are then decoded as
 * UTF-8.
 */
package com.qihoo.gaia.channel;

import java.io.RandomAccessFile;

/**
 * Reads the channel text written into the APK's zip comment (the end of central directory
 * record). Returns "" when the file has none or cannot be read, never null.
 */
public class ChannelReader {

    public static String read(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long length = file.length();
            // The record is 22 bytes plus a comment of at most 65535 bytes.
            int scan = (int) Math.min(length, 22 + 65535);
            byte[] tail = new byte[scan];
            // For a file shorter than the window, scan equals length and the read starts at offset
            // 0.
            file.seek(length - scan);
            file.readFully(tail);
            // The scan starts at the last offset where a whole 22-byte record fits, so the match
            // nearest the end wins. A file under 22 bytes skips the loop and returns "".
            for (int i = scan - 22; i >= 0; i--) {
                if (tail[i] == 0x50 && tail[i + 1] == 0x4b && tail[i + 2] == 0x05 && tail[i + 3] == 0x06) {
                    // The comment length is a little-endian 16-bit value at offsets 20 and 21;
                    // bytes 0x0A, 0x00 give 10.
                    int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                    // A length that runs past the buffer gives "" rather than a read out of range.
                    if (i + 22 + commentLength > scan) {
                        return "";
                    }
                    return new String(tail, i + 22, commentLength, "utf-8");
                }
            }
        } catch (Exception e) {
            // no channel
        } finally {
            try {
                if (file != null) file.close();
            } catch (Exception e) {
            }
        }
        return "";
    }
}
