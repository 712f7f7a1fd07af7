/*
 * Copies a cloud-delivered .jar into the plugin directory under the same name with an .apk
 * extension, overwriting any earlier copy. It returns false, and broadcasts nothing, when the path
 * is not a regular file or the copy throws. Only after a complete copy is the plugins-updated
 * action broadcast, whose name comes from string resources.
 */
package com.qihoo.v5update;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gaia.R;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.plugin.core.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a plugin package that the cloud update delivered as a .jar file: it is copied into the
 * plugin directory as name.apk, where loadDefaultPlugins finds it, and the processes are told
 * that the plugins were updated.
 */
public class JarFileHandler {

    public static boolean handle(Context context, String path) {
        File src = new File(path);
        if (!src.isFile()) {
            return false;
        }
        File dir = PluginManager.getPluginDir(context);
        // The result is ignored; if the folder cannot be made, opening the destination throws and
        // handle returns false.
        dir.mkdirs();
        String name = src.getName();
        // Drops the last four characters and adds .apk, so qihoo_plugin_novel.jar becomes
        // qihoo_plugin_novel.apk; the name is assumed to end in .jar.
        File dst = new File(dir, name.substring(0, name.length() - ".jar".length()) + ".apk");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // The finally block below still runs and closes whichever streams were opened before
            // false is returned.
            LogUtil2.logException(e);
            return false;
        } finally {
            // Errors while closing are swallowed and do not change the result.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
        // This is reached only after the whole file was copied, so listeners never see a
        // half-written package.
        context.sendBroadcast(new Intent(context.getString(R.string.action_for_plugins_updated)));
        return true;
    }
}
