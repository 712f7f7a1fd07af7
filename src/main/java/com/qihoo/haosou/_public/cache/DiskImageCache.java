/*
 * getBitmap checks memory, then the file, and copies a file hit into memory; putBitmap writes to
 * both. The constructor creates the directory and no file is ever removed here, so disk use grows
 * with each new url. The memory side is bounded by MemoryImageCache.
 */
package com.qihoo.haosou._public.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.HashUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Image cache in a directory: one PNG file a key, named by the key's md5, with the memory cache
 * in front.
 */
public class DiskImageCache implements ImageLoader.ImageCache {
    private final File dir;
    private final MemoryImageCache memory = new MemoryImageCache();

    public DiskImageCache(File dir) {
        this.dir = dir;
        // The result is ignored; if the directory cannot be made, later writes fail and are only
        // logged.
        dir.mkdirs();
    }

    /** Free space on the external storage, in MB. */
    public static long getFreeSpaceMb() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Whole MB: 3,221,225,472 available bytes give 3072. Any failure reading the storage
            // yields 0.
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    private File fileOf(String key) {
        // Hashing the url gives a fixed-length file name whatever characters the url holds, and
        // the same url always maps to the same file.
        return new File(dir, HashUtil.md5(key));
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memory.getBitmap(url);
        if (bitmap == null) {
            File file = fileOf(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    // A file that does not decode stays on disk and is not cached, so each later
                    // call tries it again.
                    memory.putBitmap(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memory.putBitmap(url, bitmap);
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(url));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil2.logException(e);
        } finally {
            // Closing in finally releases the file even when compress throws.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
