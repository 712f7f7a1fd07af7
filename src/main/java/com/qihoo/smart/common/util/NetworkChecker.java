/*
 * Static checks on whether the player plugin can run. isSupported looks at the device ABIs.
 * isPluginReady points pluginDir at files/videoplugin and looks for .so files there.
 * isLibraryValid loads them through LibraryLoader, which reads pluginDir, so isPluginReady or
 * check must have run earlier in the process. The two subclasses elsewhere only give these checks
 * other package names.
 */
package com.qihoo.smart.common.util;

import android.content.Context;
import android.os.Build;

import com.qihoo.smart.base.util.LibraryLoader;

import java.io.File;

/**
 * Checks the player plugin: the native libraries unzipped into pluginDir from the player zip.
 */
public class NetworkChecker {

    /** Folder of the player libraries; set by isPluginReady. */
    public static String pluginDir = "";

    /**
     * True when pluginDir holds at least one library.
     */
    public static boolean isPluginReady(Context context, String key) {
        File dir = new File(context.getFilesDir(), "videoplugin");
        // Created even when empty, so the folder exists for the libraries to be put into.
        dir.mkdirs();
        pluginDir = dir.getAbsolutePath();
        return LibraryLoader.listLibraries(pluginDir).length > 0;
    }

    /** The player library loads only on a device whose ABI it is built for. */
    public static boolean check(Context context, String key) {
        // Short-circuits: on an unsupported ABI, isPluginReady is not called and pluginDir is left
        // as it was.
        return isSupported() && isPluginReady(context, key);
    }

    /** Loads the libraries of pluginDir; true when they loaded. */
    public static boolean isLibraryValid() {
        return LibraryLoader.load();
    }

    /** The player keeps a 32-bit native context, so only 32-bit ARM and x86 ABIs run it. */
    public static boolean isSupported() {
        // Only the first, preferred 32-bit ABI counts. Example: "armeabi-v7a" or "x86" gives true;
        // a device listing no 32-bit ABIs gets "" and false.
        String abi = Build.SUPPORTED_32_BIT_ABIS.length > 0 ? Build.SUPPORTED_32_BIT_ABIS[0] : "";
        return abi.startsWith("armeabi") || abi.equals("x86");
    }

    /** Suffix of the player zip name after "armeabi": "-v7a" on ARMv7 devices, else "". */
    public static String getAbiSuffix() {
        // Scans every 32-bit ABI, not only the first, so an ARMv7-capable device gets "-v7a" even
        // when another ABI is listed ahead of it.
        for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
            if ("armeabi-v7a".equals(abi)) {
                return "-v7a";
            }
        }
        return "";
    }
}
