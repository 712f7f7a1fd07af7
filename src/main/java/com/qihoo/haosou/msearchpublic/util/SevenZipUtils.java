/*
 * Extracts a 7z archive through the native un7z library, which is loaded once when the class
 * initializes; if the library is missing, that initialization fails.
 */
package com.qihoo.haosou.msearchpublic.util;

import java.io.File;

public class SevenZipUtils {
    static {
        System.loadLibrary("un7z");
    }
    public static boolean extract(String zippath, String destDir) {
        File destFile = new File(destDir);
        // The destination directory is created first; the result of mkdirs is ignored, so a
        // failure shows up only in the native result.
        if(!destFile.exists() || !destFile.isDirectory()){
            destFile.mkdirs();
        }
        // Counts as success only when the native call returns exactly 1.
        return (un7zip(zippath, destDir) == 1);
    }

    private static native int un7zip(String zippath, String destDir);
}
