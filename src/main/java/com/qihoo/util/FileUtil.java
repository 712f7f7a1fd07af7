/*
 * Copies a stream into a file through an 8 KB buffer, closing the output before the input. Both
 * streams are closed even when making the file, a read or a write fails, and the exception then
 * reaches the caller. A file already at the path is overwritten, because FileOutputStream
 * truncates it.
 */
package com.qihoo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies the stream into the file at path (creating its folder) and closes the stream.
     */
    public static void copyToFile(InputStream in, String path) throws IOException {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileOutputStream constructor throws instead, and the outer finally still closes
                // the input.
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
