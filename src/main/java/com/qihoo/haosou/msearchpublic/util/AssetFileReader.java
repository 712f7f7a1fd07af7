/*
 * Reads asset text through FileStorage.readText, which also closes the stream; the four renamed
 * read methods give exactly the same result. readFile and writeFile open a fresh FileStorage on
 * the same context for private files.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;

/**
 * Reads text assets; readFile / writeFile work on private files (FileStorage).
 */
public class AssetFileReader {
    private final Context context;

    public AssetFileReader(Context context) {
        this.context = context;
    }

    /** The asset's text, or "" when it is missing. */
    public String readAssetFile(String path) {
        // A missing asset and a read error both yield "", so they look the same as an empty asset.
        try {
            return FileStorage.readText(context.getAssets().open(path));
        } catch (Exception e) {
            return "";
        }
    }

    public String read(String path) {
        return readAssetFile(path);
    }

    public String readAsString(String path) {
        return readAssetFile(path);
    }

    public String readString(String path) {
        return readAssetFile(path);
    }

    public String readAsset(String path) {
        return readAssetFile(path);
    }

    public String readFile(String name) {
        return new FileStorage(context).read(name);
    }

    public boolean writeFile(String name, String content) {
        return new FileStorage(context).write(name, content);
    }
}
