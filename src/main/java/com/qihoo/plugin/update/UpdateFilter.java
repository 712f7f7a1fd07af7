/*
 * Callback contract for PluginUpdateManager.update. Its three abstract gates are asked in order:
 * onCheckUpdate once, then onUpdateList once, then onUpdate for each entry. The two concrete
 * methods have defaults: onThrowException logs the failure, and onComplete moves the downloaded
 * file into the plugin folder and registers its manifest. Subclasses that override onComplete take
 * over the install step.
 */
package com.qihoo.plugin.update;

import android.content.Context;

import com.qihoo.plugin.bean.UpdateInfo;
import com.qihoo.plugin.core.Log;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.plugin.manifest.ManiFestUpdateHandler;

import java.io.File;
import java.util.List;

/**
 * Decides which updates of PluginUpdateManager.doUpdate run; onComplete installs the download.
 */
public abstract class UpdateFilter {

    private static final String TAG = "UpdateFilter";

    /** False stops the check before the list is read. */
    public abstract boolean onCheckUpdate();

    /** False drops the whole list. */
    public abstract boolean onUpdateList(List<UpdateInfo> list);

    /** isUpdate is true when the entry is newer than the installed plugin; false skips it. */
    public abstract boolean onUpdate(boolean isUpdate, UpdateInfo info);

    /**
     * Default only logs; it receives both download failures and the install failure from
     * onComplete.
     */
    public void onThrowException(UpdateInfo info, Exception e) {
        Log.e(TAG, "update " + info, e);
    }

    /**
     * Installs the downloaded APK as files/plugin/<tag> and registers its manifest.
     */
    public void onComplete(UpdateInfo info, File updateFile, long curTime) {
        Context context = PluginManager.getInstance().getApplicationContext();
        // The installed plugin file is named by the tag alone, directly in the plugin folder.
        File target = new File(PluginManager.getPluginDir(context), info.getTag());
        File backup = new File(target.getPath() + ".bak");
        // Removes a stale backup so the rename into it can succeed.
        backup.delete();
        target.renameTo(backup);
        // Frees the target name in case moving it to the backup failed.
        target.delete();
        // On failure the old file is moved back from the backup before the error is reported, and
        // the manifest is left untouched.
        if (!updateFile.renameTo(target)) {
            backup.renameTo(target);
            onThrowException(info, new java.io.IOException("cannot install " + updateFile));
            return;
        }
        backup.delete();
        // Runs only once the new file sits at the target path.
        ManiFestUpdateHandler.getInstance().update(context, info.getTag(), target.getAbsolutePath());
    }
}
