package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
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
