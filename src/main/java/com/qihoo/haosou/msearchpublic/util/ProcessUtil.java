/*
 * Tells which process the calling code runs in. The main-process test looks up this pid in the
 * running-process list and compares that process's name with the package name. The privileged test
 * looks only at the uid.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtil {

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service or a null process list skips the search and falls through to
        // the empty result.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /** The process named after the package, where the UI runs. */
    public static boolean isMainProcess(Context context) {
        // A null context counts as not main, and so does any failed lookup, because its empty name
        // cannot equal a package name.
        return context != null && context.getPackageName().equals(getProcessName(context));
    }

    /** A process of the system (uid below the first application uid). */
    public static boolean isPrivilegedProcess(Context context) {
        // The context is never read; only the uid of the calling process decides.
        return Process.myUid() < Process.FIRST_APPLICATION_UID;
    }
}
