/*
 * Lists the .so files of a folder in sorted order and loads them all, at most once per process,
 * via System.load. The folder comes from NetworkChecker.pluginDir, which
 * NetworkChecker.isPluginReady sets, so that call must come before load. The loaded flag is read
 * and written only under the class lock.
 */
package com.qihoo.smart.base.util;

import com.qihoo.smart.common.util.NetworkChecker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Loads the player's native libraries from the plugin folder. Their names come from the player
 * zip, so every library there is loaded, in name order.
 */
public class LibraryLoader {

    private static boolean loaded;

    /**
     * Returns an empty array when the folder is missing or not a directory, because File.list then
     * returns null.
     */
    public static String[] listLibraries(String dir) {
        String[] names = new File(dir).list(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(".so");
            }
        });
        if (names == null) {
            return new String[0];
        }
        // Plain string order, e.g. "liba.so" loads before "libb.so".
        Arrays.sort(names);
        return names;
    }

    public static synchronized boolean load() {
        if (loaded) {
            return true;
        }
        String[] names = listLibraries(NetworkChecker.pluginDir);
        // An empty folder returns false without setting loaded, so a later call tries again.
        if (names.length == 0) {
            return false;
        }
        try {
            for (String name : names) {
                System.load(new File(NetworkChecker.pluginDir, name).getAbsolutePath());
            }
            loaded = true;
        } catch (Throwable e) {
            Logger.error("LibraryLoader", "load", "cannot load the player", e);
        }
        return loaded;
    }
}
