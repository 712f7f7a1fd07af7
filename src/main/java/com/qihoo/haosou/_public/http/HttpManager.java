/*
 * Serves as a process-wide singleton that lazily builds one Volley request queue and one image
 * loader from the application context, and posts bitmaps to servers with Apache HttpClient. Volley
 * requests reach the shared queue through addToRequestQueue. Image loaders get a disk cache under
 * getCachePath or an in-memory cache. The upload methods run on the calling thread: they convert
 * the bitmap with BitmapUtils.toJpegBytes, copy the cookie and params into headers, and use a
 * fresh client from getHttpClient for each call. The queue and loader are shared state guarded by
 * the instance lock, while the uploads take no lock.
 */
package com.qihoo.haosou._public.http;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qihoo.haosou._public.cache.DiskImageCache;
import com.qihoo.haosou._public.cache.MemoryImageCache;
import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {
    private final String TAG = HttpManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and never replaced; getInstance is synchronized on the
     * class, so concurrent first calls get the same object.
     */
    private static volatile HttpManager instance = null;
    /**
     * Stays null until getRequestQueue runs while AppContext.getContext() is non-null, so every
     * user must check it for null.
     */
    private volatile RequestQueue mRequestQueue = null;
    /**
     * getImageLoader and getImageLoaderWithoutSd share this one loader. Whichever runs first with
     * a queue fixes the cache kind, and the other then returns that same loader.
     */
    private volatile ImageLoader mImageLoader = null;

    public synchronized static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Tries again on each call until a context exists, then returns the same queue on every later
     * call.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null && AppContext.getContext() != null) {
            mRequestQueue = Volley.newRequestQueue(AppContext.getContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        RequestQueue requestQueue = getRequestQueue();
        if (mImageLoader == null && requestQueue != null) {
            // The disk cache is chosen only when external storage reports MEDIA_MOUNTED and
            // DiskImageCache.getFreeSpaceMb() returns at least 10; a mounted card reporting 9 gets
            // the memory cache instead.
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && DiskImageCache.getFreeSpaceMb() >= 10) {
                File file = new File(getCachePath());
                if (!file.exists()) {
                    // Creates any missing parent folders so the cache directory is there before
                    // DiskImageCache is given it.
                    file.mkdirs();
                }
                mImageLoader = new ImageLoader(mRequestQueue, new DiskImageCache(new File(getCachePath())));
            } else {
                mImageLoader = new ImageLoader(mRequestQueue, new MemoryImageCache());
            }
        }
        return mImageLoader;
    }

    /**
     * //上传图片
     */
    public String uploadImage(String url, Bitmap bitmap, String name, HashMap<String, String> params) {
        // The empty cookie fails the TextUtils.isEmpty check, so no Cookie header is sent.
        return uploadImageWithJson(url, bitmap, name, "", params);
    }

    /**
     * Returns null for a null or recycled bitmap. Returns an empty string on a non-200 status or
     * any thrown Exception or Error. On 200, returns the body decoded as UTF-8. A non-empty cookie
     * is sent as the Cookie header, and each params entry becomes a request header. The body is
     * the raw compressed bitmap bytes, not multipart.
     */
    public String uploadImageWithJson(String url, Bitmap bitmap, String name, String cookie, HashMap<String, String> params) {
        String ret = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return ret;
        }
        HttpPost httpPost = new HttpPost(url);
        if (!TextUtils.isEmpty(cookie)) {
            httpPost.addHeader("Cookie", cookie);
        }
        if (params != null) {
            // Each map entry is added with addHeader, so a "Cookie" key here adds a second header
            // rather than replacing the one set above.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                httpPost.addHeader(key, params.get(key));
            }
        }
        try {
            byte[] param = BitmapUtils.toJpegBytes(bitmap, true);
            ByteArrayEntity bae = new ByteArrayEntity(param);
            httpPost.setEntity(bae);
            // Timeouts are 10 s to connect and 30 s between reads, with a new client per call. The
            // method does not hold the instance lock, so other calls on this object do not wait
            // for the request.
            HttpClient client = getHttpClient(10000, 30000);
            HttpResponse response = client.execute(httpPost);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes such as 201 or 204, is logged
            // and reported as an empty string.
            if (statusCode != HttpStatus.SC_OK) {
                LogUtil2.log(TAG, "Failed:" + statusCode);
                ret = "";
            } else {
                ret = EntityUtils.toString(response.getEntity(), "UTF-8");
                LogUtil2.log(TAG, "Success:" + ret);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.log(TAG, "Exception:" + e.toString());
            ret = "";
        } catch (Error e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;

    }

    /**
     * Multipart variant: the bytes go in one part whose field name is name, with type image/jpeg
     * and file name avatar. It returns null for a null or recycled bitmap, for any status other
     * than 200, and when any Exception or Error is caught, since ret is still null then. Otherwise
     * it returns the body as a string.
     */
    public String uploadImageWithCookie(String url, Bitmap bitmap, String name, String cookie, HashMap<String, String> params) {
        String ret = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return ret;
        }
        HttpPost httpPost = new HttpPost(url);
        if (!TextUtils.isEmpty(cookie)) {
            httpPost.addHeader("Cookie", cookie);
        }
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                httpPost.addHeader(key, params.get(key));
            }
        }
        try {
            byte[] param = BitmapUtils.toJpegBytes(bitmap, true);
            ByteArrayBody binaryBody = new ByteArrayBody(param, "image/jpeg", "avatar");
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart(name, binaryBody);
            httpPost.setEntity(entity);
            HttpClient client = getHttpClient(10000, 30000);
            HttpResponse response = client.execute(httpPost);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            // With no charset argument, EntityUtils uses the charset from the response
            // Content-Type and falls back to ISO-8859-1, unlike the fixed UTF-8 in
            // uploadImageWithJson.
            ret = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 获取HttpClient对象
     */
    private static HttpClient getHttpClient(int connectionTimeout, int soTimeout) {
        HttpClient client = null;
        // Both timeouts are in milliseconds: connect waits at most connectionTimeout, and each
        // socket read waits at most soTimeout.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);

        // Each call builds its own registry and thread-safe connection manager. Plain sockets
        // serve http on port 80, and the default SSL socket factory serves https on port 443.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(conMgr, params);
        return client;
    }


    /**
     * Works like getImageLoader but never looks at external storage; it returns null while no
     * context is available.
     */
    public synchronized ImageLoader getImageLoaderWithoutSd() {
        RequestQueue requestQueue = getRequestQueue();
        if (mImageLoader == null && requestQueue != null) {
            mImageLoader = new ImageLoader(mRequestQueue, new MemoryImageCache());
        }
        return mImageLoader;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the simple class name, so requests added without
        // a tag share one tag that can be used to cancel them together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        RequestQueue requestQueue = getRequestQueue();
        // With no context there is no queue, and the request is dropped without calling its
        // listeners.
        if (requestQueue != null) {
            requestQueue.add(req);
        }
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        RequestQueue requestQueue = getRequestQueue();
        if (requestQueue != null) {
            requestQueue.add(req);
        }
    }

    /**
     * Uses the external storage root whenever it is non-null, even if storage is not mounted;
     * getImageLoader checks the mount state before using this path. For example, a root of /sdcard
     * gives /sdcard/Android/data/com.example.searchapp/files/volley. A null root falls back to the
     * app's files dir plus /volley, or to the fixed /data/data path when there is no context or
     * files dir.
     */
    public synchronized String getCachePath() {
        File dir = Environment.getExternalStorageDirectory();
        String path;
        if (dir != null) {
            path = dir + "/Android/data/com.example.searchapp/files/volley";
        } else if (AppContext.getContext() != null) {
            File filesDir = AppContext.getContext().getFilesDir();
            if (filesDir != null) {
                path = filesDir.getAbsolutePath() + "/volley";
            } else {
                path = "/data/data/com.example.searchapp/files/volley";
            }
        } else {
            path = "/data/data/com.example.searchapp/files/volley";
        }
        return path;
    }
}
