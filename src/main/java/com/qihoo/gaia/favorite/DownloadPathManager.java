/*
 * Picks and keeps the root folder that downloads are saved under, and lists the device's storage
 * volumes for choosing one. getVolumes reads the volume list through reflection on StorageManager,
 * labels and classifies each volume, filters the result and caches it in a static list.
 * updateDownloadRoot compares the saved root, kept in the "DownloadManager" shared preferences,
 * with the current volumes. It falls back to the main volume when the saved root's volume is gone,
 * remembers the old root as the previous one, and switches back once that volume is mounted again.
 * reset registers a media broadcast receiver; each media event clears the cache, reruns
 * updateDownloadRoot and posts MediaStateChangedEvent on the event bus until destroy unregisters
 * it.
 */
package com.qihoo.gaia.favorite;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadPathManager {

    private static final DownloadPathManager instance = new DownloadPathManager();

    private static final String gaiaRootPath;
    private static final String downloadSubPath = "/Android/data/" + QihooApplication.getInstance().getPackageName() + "/files/download/";
    private static final String externalRoot;

    static {
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        gaiaRootPath = externalRoot + "/360gaia/";
    }

    private static final String[] excludedPaths = {
            "/storage/private",
            "/storage/uicc0"
    };

    private static final String[] usbKeywords = {"usb", "udisk"};

    /**
     * Shared by every caller and the receiver; null means the next getVolumes call rebuilds the
     * list. A failed build still stores a (possibly empty) list, so it is not retried until a
     * refresh, reset or media event.
     */
    private static List<VolumeInfo> volumeCache = null;

    public static DownloadPathManager getInstance() {
        return instance;
    }

    /**
     * Call this before relying on media updates: it drops stale volume data, starts listening for
     * mount changes and re-checks the download root straight away.
     */
    public void reset() {
        volumeCache = null;
        registerMediaReceiver();
        updateDownloadRoot();
    }

    public void destroy() {
        unregisterMediaReceiver();
    }

    private void registerMediaReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media intents carry file: URIs, so without this data scheme the filter would match
            // none of these actions.
            intentFilter.addDataScheme("file");

            QihooApplication.getInstance().getApplicationContext().registerReceiver(mediaReceiver, intentFilter);
        } catch (Throwable e) {
        }
    }

    private void unregisterMediaReceiver() {
        try {
            QihooApplication.getInstance().getApplicationContext().unregisterReceiver(mediaReceiver);
        } catch (Throwable e) {
        }
    }

    public static class MediaStateChangedEvent {

    }

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                // The volume set may have changed, so the cache is cleared before
                // updateDownloadRoot, which reads volumes through getVolumes.
                volumeCache = null;
                updateDownloadRoot();
                QEventBus.getEventBus().post(new MediaStateChangedEvent());
            }
        }
    };

    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The main root is the first volume with removable explicitly false, or the external storage
     * root if there is none. Note the operator precedence in the inner test: it switches when the
     * saved root's volume is not in the list at all (overwriting any stored previous root), or
     * when it is listed but unmounted and no previous root is stored yet. When the saved root
     * already equals the main root, a stored previous root is restored once its volume reports
     * mounted, and the stored value is cleared.
     */
    private static void updateDownloadRoot() {
        String root;
        if (getInternalVolume() == null) {
            root = getExternalRoot();
        } else {
            root = getInternalVolume().path;
        }

        if (!getDownloadRootPath().equals(root)) {
            VolumeInfo oldVolume = getVolumeByPath(getDownloadRootPath());
            if (oldVolume == null || !oldVolume.state.equals(Environment.MEDIA_MOUNTED)
                    && TextUtils.isEmpty(getPreviousRootPath())) {
                savePreviousRootPath(getDownloadRootPath());
                setDownloadRootPath(root);
            }
        } else {
            if (!TextUtils.isEmpty(getPreviousRootPath())) {
                VolumeInfo prevVolume = getVolumeByPath(getPreviousRootPath());
                if (prevVolume != null && prevVolume.state.equals(Environment.MEDIA_MOUNTED)) {
                    setDownloadRootPath(getPreviousRootPath());
                    savePreviousRootPath("");
                }
            }
        }

        // Runs whatever branch was taken, so the current download folder exists after every
        // update.
        ensureDirectory(getDownloadDir());
    }

    /**
     * Exact, case-insensitive match against excludedPaths; a path that only starts with an
     * excluded entry is kept.
     */
    private static boolean isExcludedVolume(final VolumeInfo volumeInfo) {
        boolean excluded = false;
        for (String item : excludedPaths) {
            if (volumeInfo.path.toLowerCase().equals(item)) {
                excluded = true;
                break;
            }
        }
        return excluded;
    }

    /**
     * Groups volumes by their path minus the last two characters, e.g. "/storage/sdcard0" and
     * "/storage/sdcard1" share "/storage/sdcard". If that group also holds the external root, with
     * sdcard0 mounted and sdcard1 unmounted, then all=2 and unmounted=1, so not every member is
     * unmounted; the prefix equals internalPrefix, so both are kept. In any other group the
     * unmounted member would be dropped.
     */
    private static List<VolumeInfo> filterVolumes(List<VolumeInfo> list) {
        List<VolumeInfo> result = new ArrayList<>();

        Map<String, Integer> allCountMap = new HashMap<>();
        Map<String, Integer> unmountedCountMap = new HashMap<>();

        String internalPrefix = "";
        for (VolumeInfo info : list) {
            // Paths shorter than two characters cannot form a prefix; they skip the grouping and
            // face only the USB and exclusion checks below.
            if (info.path.length() < 2) {
                continue;
            }
            String prefix = info.path.substring(0, info.path.length() - 2);
            if (info.path.equals(getExternalRoot())) {
                internalPrefix = prefix;
            }

            if (allCountMap.containsKey(prefix)) {
                allCountMap.put(prefix, allCountMap.get(prefix) + 1);
            } else {
                allCountMap.put(prefix, 1);
            }

            if (!info.state.equals(Environment.MEDIA_MOUNTED)) {
                if (unmountedCountMap.containsKey(prefix)) {
                    unmountedCountMap.put(prefix, unmountedCountMap.get(prefix) + 1);
                } else {
                    unmountedCountMap.put(prefix, 1);
                }
            }
        }
        for (VolumeInfo info : list) {
            // Volumes sharing a path prefix are dropped when all of them are unmounted,
            // or when they are unmounted and not in the external root's group
            if (info.path.length() >= 2) {
                String prefix = info.path.substring(0, info.path.length() - 2);
                if (allCountMap.get(prefix) > 1) {
                    // A group with no unmounted members has no entry in unmountedCountMap, so get
                    // returns null and equals is false.
                    if (allCountMap.get(prefix).equals(unmountedCountMap.get(prefix))) {
                        continue;
                    } else if (!prefix.equals(internalPrefix) && !info.state.equals(Environment.MEDIA_MOUNTED)) {
                        continue;
                    }
                }
            }

            // USB volumes are kept only while mounted, whatever their group.
            if (info.type.equals(VolumeInfo.StorageType.usb_otg) && !info.state.equals(Environment.MEDIA_MOUNTED)) {
                continue;
            }
            if (isExcludedVolume(info)) {
                continue;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * A volume counts as USB if its path contains "usb" or "udisk" in any case, or its description
     * contains "usb".
     */
    private static boolean isUsbVolume(VolumeInfo volumeInfo) {
        boolean isUsb = false;

        for (String keyword : usbKeywords) {
            if (volumeInfo.path.toLowerCase().contains(keyword)) {
                isUsb = true;
                break;
            }
        }

        if (!isUsb && volumeInfo.description != null && volumeInfo.description.toLowerCase().contains("usb")) {
            isUsb = true;
        }

        return isUsb;
    }

    /**
     * Used only when the system gives no state. It creates the download folder and a
     * timestamp-named ".test" file there; success means writable, so the file is deleted and
     * mounted is reported. A failed create or any exception gives read-only, so this probe never
     * reports unmounted.
     */
    private static String probeVolumeState(String path) {
        String state;
        try {
            ensureDirectory(toDownloadDir(path));
            File testFile = new File(toDownloadDir(path) + (new Date().getTime()) + ".test");
            boolean ableCreate = testFile.createNewFile();
            if (!ableCreate) {
                state = Environment.MEDIA_MOUNTED_READ_ONLY;
            } else {
                testFile.delete();
                state = Environment.MEDIA_MOUNTED;
            }
        } catch (Throwable e) {
            state = Environment.MEDIA_MOUNTED_READ_ONLY;
        }
        return state;
    }

    /**
     * Pass true to force a rebuild; otherwise the cached list is returned as is.
     */
    public static List<VolumeInfo> getVolumes(boolean refresh) {
        if (refresh) {
            volumeCache = null;
        }

        if (volumeCache == null) {
            List<VolumeInfo> volumes = new ArrayList<>();

            try {
                String mainPath = getExternalRoot();
                StorageManager storageManager = (StorageManager) QihooApplication.getInstance().getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                Object[] storageVolumeArr = (Object[]) getVolumeList.invoke(storageManager);
                int usbIndex = 0;
                int sdcardIndex = 0;
                for (Object storageVolume : storageVolumeArr) {
                    //noinspection ConstantConditions
                    String volumePath = (String) storageVolume.getClass().getMethod("getPath").invoke(storageVolume);
                    // A volume that fails here is skipped, the others are still listed
                    try {
                        // StatFs throws for a path it cannot stat, which drops this volume through
                        // the inner catch.
                        StatFs stats = new StatFs(volumePath);
                        VolumeInfo info = new VolumeInfo();
                        info.path = volumePath;
                        try {
                            //noinspection ConstantConditions
                            info.state = (String) storageManager.getClass().getMethod("getVolumeState", String.class).invoke(storageManager, volumePath);
                        } catch (Throwable e) {
                            info.state = null;
                        }
                        if (info.state == null) {
                            info.state = probeVolumeState(volumePath);
                        }
                        // Both factors are cast to long before multiplying: a 4096-byte block size
                        // times 1,000,000 blocks is 4,096,000,000, beyond the int range.
                        info.totalBytes = (long) stats.getBlockSize() * (long) stats.getBlockCount();
                        info.availableBytes = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();

                        try {
                            //noinspection ConstantConditions
                            info.removable = (Boolean) storageVolume.getClass().getMethod("isRemovable").invoke(storageVolume);
                        } catch (Throwable e) {
                            info.removable = null;
                        }

                        try {
                            //noinspection ConstantConditions
                            info.description = (String) storageVolume.getClass().getMethod("getDescription", Context.class).invoke(storageVolume, QihooApplication.getInstance().getApplicationContext());
                        } catch (Throwable e) {
                            info.description = "";
                        }

                        // When removability is unknown, every path except the external root is
                        // treated as removable.
                        if ((info.removable == null ? !volumePath.equals(mainPath) : info.removable)) {
                            if (isUsbVolume(info)) {
                                // Removable volumes are numbered in discovery order per kind, such
                                // as "- 1" and "- 2".
                                info.label = QihooApplication.getInstance().getString(R.string.string_setting_download_path_usb) + " - " + (++usbIndex);
                                info.type = VolumeInfo.StorageType.usb_otg;
                                volumes.add(info);
                            } else {
                                info.label = QihooApplication.getInstance().getString(R.string.string_setting_download_path_sdcard) + " - " + (++sdcardIndex);
                                info.type = VolumeInfo.StorageType.sdcard;
                                volumes.add(info);
                            }
                        } else {
                            info.label = QihooApplication.getInstance().getString(R.string.string_setting_download_path_internal);
                            info.type = VolumeInfo.StorageType.internal;
                            // Non-removable volumes go to the front, so the internal volume is
                            // listed first.
                            volumes.add(0, info);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // If only one USB or one SD card volume was found, its number suffix is dropped.
                // The indexes count every volume labelled, including ones filterVolumes later
                // removes.
                for (VolumeInfo volumeInfo : volumes) {
                    if (volumeInfo.type == VolumeInfo.StorageType.usb_otg && usbIndex == 1) {
                        volumeInfo.label = QihooApplication.getInstance().getString(R.string.string_setting_download_path_usb);
                    }
                    if (volumeInfo.type == VolumeInfo.StorageType.sdcard && sdcardIndex == 1) {
                        volumeInfo.label = QihooApplication.getInstance().getString(R.string.string_setting_download_path_sdcard);
                    }
                }
            } catch (Throwable ignored) {
            }

            volumeCache = filterVolumes(volumes);
        }

        return volumeCache;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void savePreviousRootPath(String path) {
        try {
            // Writes asynchronously with apply; MODE_MULTI_PROCESS lets other processes of the app
            // read the new value.
            QihooApplication.getInstance().getSharedPreferences("DownloadManager", Context.MODE_MULTI_PROCESS).edit()
                    .putString("PreviousDownloadRootPath", path).apply();
            ensureDirectory(getDownloadDir());
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getPreviousRootPath() {
        String rootPath = "";
        try {
            rootPath = QihooApplication.getInstance().getSharedPreferences("DownloadManager", Context.MODE_MULTI_PROCESS)
                    .getString("PreviousDownloadRootPath", "");
        } catch (Exception e) {
            // Returns "" when nothing is stored, but the external root if the preferences cannot
            // be read.
            rootPath = getExternalRoot();
        }
        return rootPath;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setDownloadRootPath(String path) {
        try {
            QihooApplication.getInstance().getSharedPreferences("DownloadManager", Context.MODE_MULTI_PROCESS).edit()
                    .putString("DownloadRootPath", path).apply();
            String mainPath;
            if (getInternalVolume() == null) {
                mainPath = getExternalRoot();
            } else {
                mainPath = getInternalVolume().path;
            }
            if (!TextUtils.isEmpty(getGaiaRootPath()) && !path.equals(mainPath)) {
                savePreviousRootPath("");
            }
            updateDownloadRoot();
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getDownloadRootPath() {
        String rootPath = "";
        try {
            rootPath = QihooApplication.getInstance().getSharedPreferences("DownloadManager", Context.MODE_MULTI_PROCESS)
                    .getString("DownloadRootPath", getExternalRoot());
        } catch (Exception e) {
            rootPath = getExternalRoot();
        }
        return rootPath;
    }

    /**
     * Maps a volume root to its download folder: the external root gives "<root>/360gaia/" at
     * every API level. Another root gives "<root>/haosou/download/" before KitKat and
     * "<root>/Android/data/<package>/files/download/" from KitKat on.
     */
    public static String toDownloadDir(String path) {
        if (path.equals(getExternalRoot())) {
            return path + "/360gaia/";
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return path + "/haosou/download/";
        } else {
            return path + downloadSubPath;
        }
    }

    public static String getDownloadDir() {
        return toDownloadDir(getDownloadRootPath());
    }

    public static String getExternalRoot() {
        return externalRoot;
    }

    public static String getGaiaRootPath() {
        return gaiaRootPath;
    }

    /**
     * Only a volume whose removable flag is explicitly false counts; one classed internal because
     * its flag was unknown is not returned.
     */
    public static VolumeInfo getInternalVolume() {
        List<VolumeInfo> volumes = getVolumes(false);
        if (volumes.size() != 0) {
            for (VolumeInfo volumeInfo : volumes) {
                if (volumeInfo.removable != null && !volumeInfo.removable) {
                    return volumeInfo;
                }
            }
        }
        return null;
    }

    /**
     * Matches the volume root path exactly, so a path inside a volume does not match; returns null
     * when the path is not among the filtered volumes.
     */
    public static VolumeInfo getVolumeByPath(String path) {
        List<VolumeInfo> volumes = getVolumes(false);
        if (volumes.size() != 0) {
            for (VolumeInfo volumeInfo : volumes) {
                if (volumeInfo.path.equals(path)) {
                    return volumeInfo;
                }
            }
        }
        return null;
    }

    public static boolean isInExternalStorage(String path) {
        // Plain string prefix test against the external root path.
        return path.startsWith(getExternalRoot());
    }

    public static boolean isPathMounted(String path) {
        // Uses the first listed volume whose path is a string prefix of the given path; with the
        // internal volume first, it is checked before the others.
        List<VolumeInfo> volumes = getVolumes(false);
        if (volumes.size() != 0) {
            for (VolumeInfo volumeInfo : volumes) {
                if (path.startsWith(volumeInfo.path)) {
                    return volumeInfo.state.equals(Environment.MEDIA_MOUNTED);
                }
            }
        }
        return false;
    }

    /**
     * One storage volume as built by getVolumes; every field is filled there before the volume is
     * cached.
     */
    public static class VolumeInfo {
        public enum StorageType {
            internal,
            sdcard,
            usb_otg
        }

        public StorageType type;

        public String label;

        /**
         * An Environment media state string, from the system or from probeVolumeState.
         */
        public String state;

        public String path;

        /**
         * Null when the system would not say whether the volume is removable.
         */
        public Boolean removable;

        public long totalBytes;

        public long availableBytes;

        /**
         * Empty when the system description could not be read.
         */
        public String description;
    }
}
