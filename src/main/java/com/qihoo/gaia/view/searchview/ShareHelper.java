/*
 * Supplies share content to a bound share service and prepares the shared link. share stores the
 * title, text, URL, description, image and thumbnail in fields. It starts a thread that saves the
 * thumbnail as a PNG, then asks the service to share, binding to it first when no service
 * reference is held. The service reads the content back through the ShareInfo methods, and
 * prepareShare can replace the stored URL with a tagged or shortened one that later getUrl calls
 * return. The capture thread and getImageUri share imageUri, imageReady and lock, so getImageUri
 * can block until the file is written.
 */
package com.qihoo.gaia.view.searchview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.c.Md5Util;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;
import com.qihoo.haosou.sharecore.aidl.IShareService;
import com.qihoo.haosou.sharecore.aidl.ShareCallback;
import com.qihoo.haosou.sharecore.aidl.ShareInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper extends ShareInfo.Stub {

    /**
     * Used to bind the service, show toasts and hand to the capture task.
     */
    private Context context;
    /**
     * Null until binding completes, and reset to null after a failed remote call, which makes the
     * next share call bind again.
     */
    private IShareService shareService;

    private String shareTitle;
    private String shareText;
    private String shareUrl;
    private String shareDesc;
    private Bitmap shareImage;
    private Bitmap shareThumb;
    /**
     * Starts as Uri.EMPTY. The capture thread replaces it with the saved file's URI, or with
     * Uri.EMPTY again when saving fails.
     */
    private Uri imageUri = Uri.EMPTY;
    /**
     * Set true by the capture thread after imageUri is assigned; getImageUri skips waiting when it
     * is already true.
     */
    private boolean imageReady = false;
    /**
     * Monitor that the capture thread notifies and getImageUri waits on.
     */
    private Object lock = new Object();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the service interface and starts the share that share()
            // deferred while binding; the last argument is true only when the theme id is 1.
            shareService = IShareService.ShareServiceStub.asInterface(service);
            try {
                shareService.share(ShareHelper.this, true, AppSettings.getThemeId() == 1);
            } catch (RemoteException e) {
                e.printStackTrace();
                Toast.makeText(context, "打开分享失败", Toast.LENGTH_SHORT).show();
                // Dropping the reference forces a fresh bind on the next share call.
                shareService = null;
            }
        }
    };

    public ShareHelper(Context context){
        this.context = context;
    }

    /**
     * Each call overwrites every field, so the ShareInfo getters describe the latest share.
     */
    public void share(String shareTitle,String shareText,String shareUrl,String shareDesc,Bitmap shareImage,Bitmap shareThumb) {
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.shareDesc = shareDesc;
        this.shareImage = shareImage;
        this.shareThumb = shareThumb;
        // The saved file comes from the thumbnail, not the full image. The save runs alongside the
        // service call, which is why getImageUri may have to wait.
        Thread captureImage = new Thread(new CaptureSaveTask(context, shareThumb));
        captureImage.start();

        if (shareService != null) {
            try {
                shareService.share(this, true, AppSettings.getThemeId() == 1);
            } catch (RemoteException e) {
                e.printStackTrace();
                Toast.makeText(context, "打开分享失败", Toast.LENGTH_SHORT).show();
                shareService = null;
            }
        } else {
            // Binds by action within this package (a service intent must name its package). The
            // share itself happens in onServiceConnected once binding completes.
            context.bindService(new Intent("com.qihoo.gaia.sharecore.ShareService").setPackage(context.getPackageName()), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Writes one bitmap to external storage off the calling thread and publishes the result
     * through the outer object's imageUri, imageReady and lock.
     */
    class CaptureSaveTask implements Runnable {

        private Context context;
        private Bitmap bitmap;

        public CaptureSaveTask(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Cleared first so that a getImageUri call made during the save waits instead of
            // returning the previous URI.
            imageReady = false;
            imageUri = saveCapture(context, bitmap);
            imageReady = true;
            // notify must be called while holding the monitor; it wakes at most one waiting
            // thread.
            synchronized (lock) {
                lock.notify();
            }
        }

        /**
         * Returns a file URI for the saved PNG. It returns Uri.EMPTY when the bitmap is null, when
         * no storage directory exists, or when any exception occurs while writing.
         */
        public Uri saveCapture(Context context, Bitmap bitmap) {

            if (bitmap == null) {
                return Uri.EMPTY;
            }

            Uri imageUri = Uri.EMPTY;

            String packageName = "haosou";


            // The name is a fixed prefix, then _captureimage_, the current time in milliseconds
            // and .png; the deletion pattern below matches exactly this shape.
            String filename = packageName + "_captureimage_" + System.currentTimeMillis() + ".png";

            String filepath = "";
            FileOutputStream outputStream = null;
            try {

                // Prefers an app folder on external storage and falls back to the storage root; if
                // neither exists, nothing is saved.
                File file = new File("/mnt/sdcard/360gaia");
                if (!file.exists()) {
                    file = new File("/mnt/sdcard");
                    if (!file.exists()) {
                        return Uri.EMPTY;
                    }
                }
                filepath = file.getAbsolutePath() + "/" + filename;

                // remove earlier captures before writing the new one
                File[] files = file.listFiles();
                for (File f : files) {
                    try {
                        // The pattern requires one or more digits between the prefix and .png, so
                        // only files named by this method are removed.
                        if (f.getName().matches(packageName + "_captureimage_[0-9]+\\.png")) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                outputStream = new FileOutputStream(filepath);
                final BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bos.flush();
                bos.close();
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return Uri.EMPTY;
            } catch (IOException e) {
                e.printStackTrace();
                return Uri.EMPTY;
            } catch (Exception e) {
                e.printStackTrace();
                return Uri.EMPTY;
            }

            imageUri = Uri.fromFile(new File(filepath));

            return imageUri;
        }
    }

    /**
     * Encodes the keywords as UTF-8 form data (spaces become +, so "a b" becomes "a+b") and fills
     * the UrlConfig format string for the given SearchType. A type without a case, or an encoding
     * failure, leaves the default URL. Both arguments must be non-null, because URLEncoder and a
     * switch on a null enum throw NullPointerException.
     */
    public String buildSearchUrl(String keywords, SearchType tag) {
        String searchUrl = "http://m.search.example";

        try {
            keywords = URLEncoder.encode(keywords, "utf-8");
            switch (tag) {
                case WebPage:
                    searchUrl = String.format(UrlConfig.homeSearchFormat, keywords);
                    break;
                case News:
                    searchUrl = String.format(UrlConfig.newsSearchFormat, keywords);
                    break;
                case App:
                    searchUrl = String.format(UrlConfig.softwareSearchFormat, keywords);
                    break;
                case Movie:
                    searchUrl = String.format(UrlConfig.videoMiniSearchFormat, keywords);
                    break;
                case Wallpaper:
                    searchUrl = String.format(UrlConfig.wallpaperTypeSearchFormat, keywords);
                    break;
                case Theme:
                    searchUrl = String.format(UrlConfig.themeTypeSearchFormat, keywords);
                    break;
                case Image:
                    searchUrl = String.format(UrlConfig.imageSearchFormat, keywords);
                    break;
                case Music:
                    searchUrl = String.format(UrlConfig.musicSearchFormat, keywords);
                    break;
                case Map:
                    searchUrl = String.format(UrlConfig.mapTypeUrlFormat, keywords);
                    break;

                case Ask:
                    searchUrl = String.format(UrlConfig.askSearchFormat, keywords);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil2.error(e);
        }

        return searchUrl;
    }

    @Override
    public String getTitle(String source) {
        return shareTitle;
    }

    @Override
    public String getContent(String source) {
        // Messaging, share_more and weibo get the text alone. Every other source gets the text and
        // description joined by a space, so text "T" and description "D" give "T D".
        if ("com.android.mms".equals(source) || "share_more".equals(source) || "weibo".equals(source)) {
            return shareText;
        } else {
            return shareText + " " + shareDesc;
        }
    }

    @Override
    public String getDescription(String source) {
        return shareDesc;
    }

    @Override
    public String getUrl(String source) {
        return shareUrl;
    }

    @Override
    public Bitmap getImage(String source) {
        return shareImage;
    }

    @Override
    public Bitmap getThumbnail(String source) {
        // weibo and share_more get the thumbnail; all other sources get the full image.
        if ("weibo".equals(source) || "share_more".equals(source)) {
            return shareThumb;
        }
        return shareImage;
    }

    /**
     * Returns the same fixed logo URL for every source, whatever page is being shared.
     */
    @Override
    public String getImageUrl(String source) {
        return "http://img.search.example/share_logo.png";
    }

    @Override
    public String[] getImageUrls(String source) {
        String[] images = {
                "http://img.search.example/share_logo.png",
        };

        return images;
    }

    /**
     * No media is shared, so both media getters return null.
     */
    @Override
    public String getMediaUrl(String s) {
        return null;
    }

    @Override
    public String[] getMediaUrls(String s) {
        return null;
    }

    @Override
    public Uri getImageUri(String source) {
        // waits up to 4s for the capture thread to finish saving
        if (!imageReady) {
            synchronized (lock) {
                try {
                    lock.wait(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Uri.EMPTY here means there was no thumbnail, the save failed, or the wait timed out or
        // was interrupted first.
        return imageUri;
    }

    /**
     * Tags the stored URL with a src query parameter for weibo and the two weixin sources. Except
     * for copy_link and share_more, it then registers the URL with the short-link service and
     * completes the callback only after the reply. shareUrl is changed in place, so repeated
     * prepareShare calls work on the already changed URL.
     */
    @Override
    public void prepareShare(String source, final ShareCallback shareCallback) throws RemoteException {
        if ("weibo".equals(source)) {
            shareUrl = ShareUrlUtil.setQueryParam(shareUrl, "src", "m_so_share_weibo");
        } else if ("weixinfriends".equals(source) || "weixintimeline".equals(source)) {
            shareUrl = ShareUrlUtil.setQueryParam(shareUrl, "src", "m_so_share_wechat");
        }

        // copy_link and share_more skip the network round trip and complete at once with the long
        // URL.
        if (!"copy_link".equals(source) && !"share_more".equals(source)) {
            try {
                registerShortUrl(shareUrl, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                    public void parseResponse(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int errno = json.getInt("errno");
                            // A non-zero errno reports failure and shows the server's errmsg, but
                            // parsing continues. The finally block still calls onComplete, so the
                            // callback receives both onFailed and onComplete.
                            if (errno != 0) {
                                shareCallback.onFailed();
                                String message = json.getString("errmsg");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            JSONObject data = json.getJSONObject("data");
                            String url = data.getString("url");
                            // Only a non-empty url starting with http replaces the stored one;
                            // otherwise the tagged long URL is kept.
                            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                shareUrl = url;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                shareCallback.onComplete();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network error still completes the share, using the long URL.
                    public void onErrorResponse(VolleyError error) {
                        try {
                            shareCallback.onComplete();
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            shareCallback.onComplete();
        }
    }


    /**
     * Posts the URL to the short-link register endpoint through the shared Volley queue, and the
     * reply goes to the given listeners. The token is an MD5 hash of the URL placed between a
     * fixed prefix and a fixed suffix. The url form field carries the URL already encoded as
     * UTF-8.
     */
    public void registerShortUrl(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        final String token = Md5Util.md5("short_YOUR_SHORT_URL_SECRET" + url + "_url");
        final String encodedUrl = URLEncoder.encode(url, "utf-8");
        StringRequest request = new StringRequest(Request.Method.POST, "http://short.search.example/url/register", listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("src", "mso");
                params.put("token", token);
                params.put("url", encodedUrl);
                return params;
            }
        };
        HttpManager.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onFinish() {

    }

}
