/*
 * Static helpers for downloaded files. isApk decides by a case-insensitive ".apk" suffix, and
 * getMimeType gives the package-archive type for those files and asks MimeTypeMap for the rest.
 * openFile sends an ACTION_VIEW intent with that type, and the install calls reuse it. scanFile
 * passes a path to the media scanner, and readString reads a private file through FileStorage.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens and installs downloaded files.
 */
public class ApkInstaller {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static boolean isApk(String name) {
        // Null gives false; "Game.APK" matches because the name is lower-cased first.
        return name != null && name.toLowerCase().endsWith(".apk");
    }

    public static boolean isApkFile(String name) {
        return isApk(name);
    }

    public static boolean isInstallable(String name) {
        return isApk(name);
    }

    /** The MIME type for the file's extension ("*\/*" when unknown). */
    public static String getMimeType(File file) {
        String name = file.getName();
        if (isApk(name)) {
            return APK_MIME;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /** Opens the file with the app that handles its type. */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        // The context may not be an activity, and starting an activity from a non-activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app handles the type, startActivity throws; the exception is logged and the
            // call returns without opening anything.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    /** Starts the system installer for the package file. */
    public static void install(Context context, String path) {
        openFile(context, path);
    }

    public static void installApk(Context context, String path) {
        openFile(context, path);
    }

    /** Lets the media store see the file (or forget it once it is gone). */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void handleApkRemoved(Context context, String path) {
        scanFile(context, path);
    }

    /** A text saved in the app's private files under name ("" when there is none). */
    public static String readString(Context context, String name) {
        return new FileStorage(context).read(name);
    }
}
