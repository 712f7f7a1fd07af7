/*
 * Keeps the app's list of download records and maps URL lookups, start, stop, delete and save
 * requests, and network changes onto those records. The first getInstance call loads the list from
 * the database through DBFrontendManager. It also marks every record that is not Complete as
 * paused and registers the singleton for connectivity changes. Starting a download sets the record
 * to Pending and sends DownloadService the record's hashed URL, which findDownloadByHashedUrl and
 * findUnfinishedDownload match back to a record. Deletes remove the record from the list and the
 * database, can remove the file from disk, and broadcast a "gaia_delete_download" command.
 */
package com.qihoo.gaia.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.haosou._public.network.ConnectivityListener;
import com.qihoo.haosou._public.network.ConnectivityMonitor;
import com.qihoo.haosou.msearchpublic.util.ApkInstaller;
import com.qihoo.haosou.msearchpublic.util.HashUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DownloadManager implements ConnectivityListener{

    /**
     * Lazily created by getInstance with no locking, so the first call is expected on a single
     * thread.
     */
    private static DownloadManager instance = null;
    /**
     * Never null after construction. Records are appended at the end and every URL scan runs from
     * the end backwards, so when two records share a URL the one added later wins.
     */
    private List<DownloadBean> downloads;
    /**
     * The application context, used for service intents, broadcasts, toasts and string resources,
     * so the manager does not hold on to any Activity.
     */
    private Context context = QihooApplication.getInstance();
    /**
     * Only read and written through getRunning and setRunning; nothing in this class acts on it.
     */
    private boolean running;

    private DownloadManager() {
        downloads = new ArrayList<DownloadBean>();
        // The database list replaces the empty list only when it is non-null, which keeps
        // downloads non-null for every method below.
        List<DownloadBean> loadedDownloads = DBFrontendManager.getInstance().getAllDownload();
        if (loadedDownloads != null) {
            downloads = loadedDownloads;
        }
        for (DownloadBean bean : downloads) {
            if (bean == null)
                continue;
            // Progress, Pending, Error and Stop records all become Pause here. After a restart
            // nothing shows as active, and startDownload will accept each of them again.
            if (!isComplete(bean)) {
                bean.downloadState = DownloadState.Pause;
            }
        }

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            // Runs only inside the null check, so the listener is added once per process.
            ConnectivityMonitor.getInstance(QihooApplication.getInstance()).addListener(instance);
        }
        return instance;
    }

    /**
     * The lock covers only the return of the reference; callers iterate and change the list
     * without holding it.
     */
    private synchronized List<DownloadBean> getDownloadList() {
        return downloads;
    }

    public void addDownload(DownloadBean downloadBean) {
        // Appends without checking for duplicates, unlike addDownloadIfAbsent.
        downloads.add(downloadBean);
    }

    public boolean hasUnfinishedDownload(String url) {
        // Matches the raw URL ignoring case; Error, Stop and Pause records all count as
        // unfinished.
        DownloadBean bean = findDownloadByUrl(url);
        return (bean != null && !isComplete(bean));
    }

    public DownloadBean findUnfinishedDownload(String url) {
        // The argument must already be the hash that encodeUrl produces, such as the "param_data"
        // extra sent to DownloadService, not a plain URL.
        DownloadBean bean = findDownloadByHashedUrl(url);
        if (bean != null && !isComplete(bean)) {
            return bean;
        } else {
            return null;
        }
    }

    public boolean isDownloadError(String url) {
        DownloadBean bean = findDownloadByUrl(url);
        return bean != null && bean.downloadState == DownloadState.Error;
    }

    public DownloadBean findDownloadByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadBean downloadBean;
            // getDownloadAt rechecks the bounds on every step and yields null out of range, which
            // is then skipped.
            for (int i = downloads.size() - 1; i >= 0; i--) {
                downloadBean = getDownloadAt(i);
                if (downloadBean != null) {
                    if (downloadBean.url.equalsIgnoreCase(url)) {
                        return downloadBean;
                    }
                }
            }
        }
        return null;
    }

    public DownloadBean findDownloadByHashedUrl(String hashedUrl) {
        if (!TextUtils.isEmpty(hashedUrl)) {
            DownloadBean downloadBean;
            for (int i = downloads.size() - 1; i >= 0; i--) {
                downloadBean = getDownloadAt(i);
                if (downloadBean != null) {
                    // Each record's URL is hashed again on every comparison, and the hashes are
                    // compared case-sensitively. A record with an empty URL hashes to "", which
                    // never equals the non-empty argument.
                    if (encodeUrl(downloadBean.url).equals(hashedUrl)) {
                        return downloadBean;
                    }
                }
            }
        }
        return null;
    }

    private String encodeUrl(String url) {
        // Empty or null URLs map to "" and are not hashed.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return HashUtil.hash(url);
    }

    public int getDownloadCount() {
        return getDownloadList() == null ? 0 : getDownloadList().size();
    }

    public DownloadBean getDownloadAt(int index) {
        // An out-of-range index, including any index on an empty list, returns null instead of
        // throwing.
        return index >= 0 && index < getDownloadCount() ? getDownloadList().get(index) : null;
    }

    public void startDownload(DownloadBean bean) {
        if(bean != null) {
            String hashedUrl = encodeUrl(bean.url);
            // This looks up the listed record for the URL, which may be a different object from
            // bean.
            boolean hasDownload = hasUnfinishedDownload(bean.url);
            // Proceeds when the URL has no unfinished record (new, or only Complete), or when bean
            // itself is Stop, Pause or Error. For example, calling this again on a listed bean
            // that is Pending or in Progress does nothing.
            if (!hasDownload || bean.downloadState == DownloadState.Stop
                    || bean.downloadState == DownloadState.Pause
                    || bean.downloadState == DownloadState.Error) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("download_command", "restart_download");
                intent.putExtra("param_data", hashedUrl);
                // Pending is set before the service starts, so a second call on the same listed
                // bean is ignored by the check above.
                bean.downloadState = DownloadState.Pending;
                // A Complete record with the same URL is kept, and the new bean is appended after
                // it, so later backward scans find the new bean first.
                if (!hasDownload) {
                    downloads.add(bean);
                }
                context.startService(intent);
            }
        }
    }

    /**
     * Returns early when an unfinished record exists for the URL and this bean is already Stop or
     * Pause. Otherwise the handler is stopped but not released, unlike in deleteDownload.
     */
    public void stopDownload(DownloadBean bean) {
        if (bean != null) {
            boolean hasDownload = hasUnfinishedDownload(bean.url);
            if (hasDownload && (bean.downloadState == DownloadState.Stop
                    || bean.downloadState == DownloadState.Pause)) {
                return;
            }
            if (bean.downloadHandler != null) {
                // Unlike deleteDownload, the handler is only stopped here and is kept for a later
                // restart.
                bean.downloadHandler.stop();
            }
            // Stop is set even when the bean has no handler yet.
            bean.downloadState = DownloadState.Stop;
        }
    }

    public boolean isComplete(DownloadBean downloadBean) {
        // Only Complete counts as finished; Error is treated as unfinished everywhere in this
        // class.
        return downloadBean.downloadState == DownloadState.Complete;
    }

    public boolean deleteDownload(DownloadBean bean, boolean deleteFile) {
        if (bean == null) {
            return false;
        }
        if (bean.downloadHandler != null) {
            // The handler is stopped before it is released.
            bean.downloadHandler.stop();
            bean.downloadHandler.release();
        }
        bean.downloadState = DownloadState.Stop;
        // The record leaves the in-memory list before the file is removed and the database is
        // updated.
        getDownloadList().remove(bean);
        if (deleteFile) {
            File file = new File(bean.filePath);
            if (file.exists()) {
                // The result of delete is ignored, and the method still returns true.
                file.delete();
            }
            // The APK test uses the file name, while the removal handler gets the full path.
            if (ApkInstaller.isApk(bean.fileName)) {
                ApkInstaller.handleApkRemoved(context, bean.filePath);
            }
        }
        // Each database request gets its own token from DBFrontendManager.
        int token = DBFrontendManager.getInstance().requestToken();
        DBFrontendManager.getInstance().deleteDownload(token, bean);
        Intent intent = new Intent("gaia_brocast_download");
        intent.putExtra("gaia_conmmand_download", "gaia_delete_download");
        // The whole bean travels in the broadcast, so listeners receive the deleted record itself
        // rather than just an id.
        intent.putExtra("gaia_id_bean", bean);
        context.sendBroadcast(intent);
        return true;
    }

    public void deleteAllDownloads(boolean andFile) {
        // Nothing is removed inside this loop. Removing during a for-each would throw
        // ConcurrentModificationException, so the list is cleared once after the loop.
        for (DownloadBean bean : getDownloadList()) {
            if (bean == null)
                continue;

            if (andFile) {
                File file = new File(bean.filePath);
                if (file.exists()) {
                    file.delete();
                }
                if (ApkInstaller.isApk(bean.fileName)) {
                    ApkInstaller.handleApkRemoved(context, bean.filePath);
                }
            }

            // Complete records keep their handlers; only unfinished ones are stopped and released.
            if (!isComplete(bean) && bean.downloadHandler != null) {
                bean.downloadHandler.stop();
                bean.downloadHandler.release();
            }

            // One delete broadcast is sent per record, and a single database call then clears
            // every record.
            Intent intent = new Intent("gaia_brocast_download");
            intent.putExtra("gaia_conmmand_download", "gaia_delete_download");
            intent.putExtra("gaia_id_bean", bean);
            context.sendBroadcast(intent);
        }
        getDownloadList().clear();
        int token_del = DBFrontendManager.getInstance().requestToken();
        DBFrontendManager.getInstance().deleteAllDownload(token_del);
    }

    public void saveAllDownloads() {
        if (getDownloadList() != null) {
            // Writes each record with its own token, whatever its state.
            for (DownloadBean bean : getDownloadList()) {
                int token = DBFrontendManager.getInstance().requestToken();
                DBFrontendManager.getInstance().createOrUpdateDownload(token, bean);
            }
        }
    }

    public void saveDownload(DownloadBean bean) {
        int token = DBFrontendManager.getInstance().requestToken();
        DBFrontendManager.getInstance().createOrUpdateDownload(token, bean);
    }

    public void addDownloadIfAbsent(DownloadBean bean) {
        if (getDownloadList() != null) {
            // Duplicates are judged by URL, ignoring case, so a bean whose URL differs only in
            // case is not added.
            DownloadBean temp = findDownloadByUrl(bean.url);
            if (temp == null) {
                getDownloadList().add(bean);
            }
        }
    }

    public DownloadBean findUnfinishedDownloadByUrl(String url) {
        // Same as findUnfinishedDownload but takes the raw URL instead of its hash.
        DownloadBean bean = findDownloadByUrl(url);
        if (bean != null && !isComplete(bean)) {
            return bean;
        } else {
            return null;
        }
    }

    public DownloadBean findFinishedDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadBean downloadBean;
            for (int i = downloads.size() - 1; i >= 0; i--) {
                downloadBean = getDownloadAt(i);
                if (downloadBean != null) {
                    if (downloadBean.url.equalsIgnoreCase(url)) {
                        // A matching record whose file no longer exists is skipped and the scan
                        // goes on, so an older Complete record for the same URL can still be
                        // returned.
                        if (isComplete(downloadBean)
                                && !TextUtils.isEmpty(downloadBean.filePath)
                                && new File(downloadBean.filePath).exists()) {
                            return downloadBean;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List<DownloadBean> getDownloads(){
        // Returns the live list; changes by the caller affect this manager.
        return downloads;
    }
    public void redirectToInternalStorage(DownloadBean downloadBean){
        // Acts only on Error records whose path is neither on external storage nor on a mounted
        // path. It shows a toast and moves the path under the Gaia root, but it does not restart
        // the download.
        if(downloadBean.downloadState == DownloadState.Error
                && !DownloadPathManager.isInExternalStorage(downloadBean.filePath)
                && !DownloadPathManager.isPathMounted(downloadBean.filePath)){
            Toast.makeText(context,context.getString(R.string.download_no_sdcard_redownload),Toast.LENGTH_SHORT).show();
            downloadBean.filePath = DownloadPathManager.getGaiaRootPath() + baseName(downloadBean.fileName);
        }
    }

    public boolean getRunning(){
        return this.running;
    }

    /**
     * Strips everything up to the last '/' or '\'. For example, "a/b\\c.apk" gives "c.apk", "dir/"
     * gives "", and "." or ".." also give "".
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = index >= 0 ? name.substring(index + 1) : name;
        if (".".equals(result) || "..".equals(result)) {
            return "";
        }
        return result;
    }
    public void setRunning(boolean running){
        this.running = running;
    }

    public DownloadBean createDownloadBean(String mimeType, String userAgent, String url, String fileName, String cookies, String referer) {
        DownloadBean bean = new DownloadBean();
        bean.uuid = UUID.randomUUID();
        bean.mimeType = mimeType;
        bean.userAgent = userAgent;
        bean.url = url;

        try {
            // Turns escapes into characters, so "my%20file.apk" becomes "my file.apk". A broken
            // escape such as "100%" throws IllegalArgumentException, and the raw name is kept.
            bean.fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException encodingException) {
            bean.fileName = fileName;
            LogUtil2.logException(encodingException);
        } catch (IllegalArgumentException argumentException) {
            bean.fileName = fileName;
            LogUtil2.logException(argumentException);
        }
        // Taking the base name after decoding also drops encoded separators. For example,
        // "..%2Fx.apk" decodes to "../x.apk" and ends as "x.apk".
        bean.fileName = baseName(bean.fileName);

        // The path uses the undecoded name, so the two can differ. For example, "my%20file.apk"
        // gives fileName "my file.apk", but the path ends in "my%20file.apk".
        bean.filePath = DownloadPathManager.getDownloadDir() + baseName(fileName);
        bean.time = new Date();
        // Null cookies are stored as "" so the bean never carries null cookies.
        if(cookies == null) {
            cookies = "";
        }

        bean.cookies = cookies;
        bean.referer = referer;
        return bean;
    }

    // Anything but a Wi-Fi connection, no connection included, stops the pending and running downloads
    @Override
    public void onConnectivityChanged(int type) {
        // Any type other than ConnectivityManager.TYPE_WIFI takes the stopping branch.
        if(type != ConnectivityManager.TYPE_WIFI) {
            if(getDownloadList() != null) {
                Iterator iterator = getDownloadList().iterator();

                // The inner do-while skips null entries, and the method returns once the iterator
                // runs out.
                while(true) {
                    DownloadBean downloadBean;
                    do {
                        if(!iterator.hasNext()) {
                            return;
                        }

                        downloadBean = (DownloadBean)iterator.next();
                    } while(downloadBean == null);

                    // Only Pending and Progress records are stopped; Pause, Stop, Error and
                    // Complete are left as they are.
                    if(downloadBean.downloadState == DownloadState.Pending || downloadBean.downloadState == DownloadState.Progress) {
                        this.stopDownload(downloadBean);
                    }
                }
            }
        }
    }
}
