/*
 * Checks and prepares a file download before handing it to DownloadManager. The public entry
 * points differ only in whether the file name is guessed from the URL, content disposition and
 * MIME type or used as given; both go to doDownload. doDownload checks that external storage is
 * mounted and has enough room, shows a dialog and returns false when either check fails, and
 * restarts or reports a download that is already known. It then picks a file name that does not
 * clash with a file on disk or a name in the download list, then creates, saves and starts the
 * download bean.
 */
package com.qihoo.gaia.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.GaiaEventActivity;
import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.gaia.view.download.DownloadUrl;
import com.qihoo.haosou.core.dialog.CustomDialog.Builder;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;

public class DownloadHelper {

    /**
     * The file name is guessed from the URL, the content disposition and the MIME type.
     */
    public static boolean downloadFile(Context context, String url,
                                       String userAgent, String contentDisposition, String mimeType, long size,
                                       String cookies, String referer) {
        return doDownload(context, url, userAgent, contentDisposition, mimeType, size, cookies, referer, false);
    }

    /**
     * Same as downloadFile; the name is guessed from the URL.
     */
    public static boolean startDownload(Context context, String url,
                                        String userAgent, String contentDisposition, String mimeType, long size,
                                        String cookies, String referer) {
        return downloadFile(context, url, userAgent, contentDisposition, mimeType, size, cookies, referer);
    }

    /**
     * Keeps the given file name as it is, with an empty user agent; callers pass (url, fileName,
     * mimeType, size, cookies, referer).
     */
    public static boolean downloadFileNamed(Context context, String url,
                                            String fileName, String mimeType, long size,
                                            String cookies, String referer) {
        return doDownload(context, url, "", fileName, mimeType, size, cookies, referer, true);
    }

    /**
     * Free bytes on external storage as available blocks times block size. The int-returning
     * StatFs getters are tried first; if they throw, the long-returning getters are used instead.
     */
    public static long getAvailableStorageSize() {
        String externalFileName = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(externalFileName);
        long blockSize;
        long availableBlocks;
        try {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Lower-cases the name first, so "PHOTO.JPG" counts as an image too.
     */
    private static boolean isImageFile(String fileName) {
        String filename = fileName.toLowerCase();
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg")
                || filename.endsWith(".bmp") || filename.endsWith(".gif")
                || filename.endsWith(".png") || filename.endsWith(".tiff");
    }

    /**
     * Returns true when a download was started or restarted, and also when the URL already has an
     * unfinished download; returns false on a storage problem, an unparseable URL or a null bean.
     */
    private static boolean doDownload(final Context context, String url,
                                      String userAgent, String fileName, String mimeType, long size, final String cookies,
                                      final String referer, final boolean isNameFixed) {
        // For a fixed name the contentDisposition slot already holds the file name, so it is only
        // guessed when not fixed.
        if (!isNameFixed) {
            fileName = URLUtil.guessFileName(url, fileName, mimeType);
        }
        // Check to see if we have an SDCard
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            int title;
            String msg;

            // Check to see if the SDCard is busy
            if (status.equals(Environment.MEDIA_SHARED)) {
                msg = context.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
                msg = context.getString(R.string.download_no_sdcard_dlg_msg);
                title = R.string.download_no_sdcard_dlg_title;
            }

            // Both the OK button and dismissing the dialog finish the calling activity when it is
            // a GaiaEventActivity.
            new Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (context instanceof GaiaEventActivity) {
                                        ((GaiaEventActivity) context).finish();
                                    }
                                }
                            })
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof GaiaEventActivity) {
                                final GaiaEventActivity activity = (GaiaEventActivity) context;
                                activity.finish();
                            }
                        }
                    }).show();

            return false;
        }

        long available = getAvailableStorageSize();
        // A size of zero or less never triggers this, so an unknown size skips the space check.
        if (available < size) {
            String msg = context
                    .getString(R.string.download_sdcard_no_space_dlg_msg);
            new Builder(context)
                    .setTitle(R.string.download_sdcard_no_space_dlg_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (context instanceof GaiaEventActivity) {
                                        ((GaiaEventActivity) context).finish();
                                    }
                                }
                            })
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof GaiaEventActivity) {
                                final GaiaEventActivity activity = (GaiaEventActivity) context;
                                activity.finish();
                            }
                        }
                    }).show();
            return false;
        }

        DownloadUrl durl = null;
        try {
            durl = new DownloadUrl(url);
        } catch (Exception e) {
            LogUtil2.error("Exception trying to parse url:" + url);
            return false;
        }
        // 停止下载的任务，直接dowload
        if (DownloadManager.getInstance().isDownloadError(durl.toString())) {
            DownloadBean existBean = DownloadManager.getInstance()
                    .findUnfinishedDownloadByUrl(durl.toString());
            if (existBean != null) {
                DownloadManager.getInstance().redirectToInternalStorage(
                        existBean);
                DownloadManager.getInstance().startDownload(existBean);
                return true;
            }
        }

        // A second request for a URL that is still unfinished only shows a toast; true is returned
        // because the request is treated as handled.
        if (DownloadManager.getInstance().hasUnfinishedDownload(durl.toString())) {
            Toast.makeText(context,  context.getString(R.string.toast_repeat_downlaod),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        String fileNameNew = generateUniqueFileName(fileName);
        if (!TextUtils.isEmpty(fileNameNew)) {
            fileName = fileNameNew;
        }

        // For an image URL that already finished, a trailing "(n)" is stripped from the old name
        // before making it unique again, e.g. "photo(2).jpg" gives start 5, end 7 and dot 8, so it
        // becomes "photo.jpg". This branch runs only when the unique name came back empty.
        if (isImageFile(fileName)) {
            DownloadBean existBean = DownloadManager.getInstance()
                    .findFinishedDownload(durl.toString());
            // 已存在则原文件名去掉（n）后重新生成文件名
            if (existBean != null && TextUtils.isEmpty(fileNameNew)) {
                String existFileName = existBean.fileName;
                int fileIndex = existBean.fileName.lastIndexOf('.');
                int start = existBean.fileName.lastIndexOf('(');
                int end = existBean.fileName.lastIndexOf(')');
                // The ")" must sit right before the last dot and after a "(" that is not at index
                // 0; otherwise the old name is used unchanged.
                if (fileIndex > 0 && end > 0 && start > 0
                        && end == fileIndex - 1 && end > start) {

                    existFileName = existBean.fileName.substring(0, start)
                            + existBean.fileName.substring(fileIndex);
                }
                existFileName = generateUniqueFileName(existFileName);
                if (!TextUtils.isEmpty(existFileName)) {
                    fileName = existFileName;
                }
            }
        }
        DownloadBean bean = DownloadManager.getInstance().createDownloadBean(
                mimeType, userAgent, durl.toString(), fileName, cookies,
                referer);

        // The bean is saved before starting so the download appears in the manager's list.
        if (bean != null) {
            DownloadManager.getInstance().saveDownload(bean);
            DownloadManager.getInstance().startDownload(bean);
        }
        return bean != null;
    }

    /**
     * A name counts as taken if the file exists in the download directory or any bean in the
     * manager's list has the same fileName.
     */
    private static boolean isFileDownloaded(String fileName) {
        boolean contained = false;
        String filePath = DownloadPathManager.getDownloadDir() + fileName;
        final File dlFile = new File(filePath);
        contained = dlFile.exists();
        if (!contained) {
            if (DownloadManager.getInstance().getDownloads() != null) {
                // check download list
                for (DownloadBean db : DownloadManager.getInstance().getDownloads()) {
                    if (fileName.equals(db.fileName)) {
                        contained = true;
                        break;
                    }
                }
            }
        }
        return contained;
    }

    /**
     * Each try rebuilds from the original name, so "a.txt" becomes "a(1).txt", then "a(2).txt"
     * until a free name is found. A name without a dot is returned as it is even when already
     * taken.
     */
    private static String generateUniqueFileName(String defaultLocation) {
        String location = defaultLocation;
        int location_counter = 1;
        while (isFileDownloaded(location)) {
            int lastDot = defaultLocation.lastIndexOf(".");
            if (lastDot < 0) break;// no extension

            String name = defaultLocation
                    .substring(0, lastDot);
            String extension = defaultLocation.substring(lastDot);
            location = name + "(" + location_counter + ")" + extension;
            location_counter++;
        }
        return location;
    }
}
