/*
 * Sends HTTP GET requests through one Apache DefaultHttpClient built in the constructor, with
 * pooled thread-safe connections, 15-second timeouts, a fixed cookie and gzip support. Two
 * interceptors shape all traffic: one adds request headers, the other unwraps gzip bodies. Async
 * gets and downloads run as HttpTask instances on a static three-thread pool shared by all
 * instances. Sync gets block the caller through SyncHttpExecutor. Every path feeds the same
 * client, context and charset.
 */
package com.qihoo.haosou.core.floatwindow;

import android.text.TextUtils;

import com.qihoo.haosou.core.http.RequestParams;
import com.qihoo.haosou.core.http.HttpTask;
import com.qihoo.haosou.core.http.ResponseHandler;
import com.qihoo.haosou.core.http.RetryHandler;
import com.qihoo.haosou.core.http.SyncHttpExecutor;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class FinalHttp {


    /**
     * Caps pooled connections per host route; the pool total below is also 10, so a single host
     * can occupy the whole pool.
     */
    private static int MAX_CONNECTIONS_PER_ROUTE = 10;
    /**
     * One 15-second value serves three waits: taking a connection from the pool, opening the
     * socket, and each blocking read.
     */
    private static int TIMEOUT_MS = 15000;
    /**
     * Handed to RetryHandler, which the client consults after an I/O failure to decide whether to
     * resend.
     */
    private static int MAX_RETRY = 1;
    /**
     * Size of the fixed pool in EXECUTOR, which is static, so all FinalHttp instances share these
     * threads and at most three async requests or downloads run at once.
     */
    private static int THREAD_POOL_SIZE = 3;

    private final HttpContext httpContext;
    private final DefaultHttpClient httpClient;
    private final Map<String, String> headers;
    /**
     * Hold only the most recent async task and GET; each get or executeAsync call overwrites them,
     * so earlier ones are no longer reachable from here.
     */
    private HttpTask<?> lastTask;
    private HttpGet lastGet;



    /**
     * Threads are named FinalHttp #1, #2 and so on from a shared counter and run one step below
     * normal priority.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp #" + counter.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE, THREAD_FACTORY);

    /**
     * Passed to every HttpTask and SyncHttpExecutor this instance creates.
     */
    private String charset = "utf-8";


    public FinalHttp( final String cookie ) {
        BasicHttpParams mClientParams = new BasicHttpParams();
        ConnManagerParams.setTimeout( mClientParams, TIMEOUT_MS);
        ConnManagerParams.setMaxConnectionsPerRoute( mClientParams,
                new ConnPerRouteBean( MAX_CONNECTIONS_PER_ROUTE ) );
        ConnManagerParams.setMaxTotalConnections( mClientParams, 10);

        HttpConnectionParams.setSoTimeout( mClientParams, TIMEOUT_MS);
        HttpConnectionParams.setConnectionTimeout( mClientParams, TIMEOUT_MS);
        HttpConnectionParams.setTcpNoDelay( mClientParams, true);
        HttpConnectionParams.setSocketBufferSize( mClientParams, 8192);


        HttpProtocolParams.setVersion( mClientParams, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register( new Scheme( "http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register( new Scheme( "https", SSLSocketFactory
                .getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                mClientParams, schemeRegistry);
        // SyncBasicHttpContext synchronizes attribute access, since this one context is shared by
        // every request the pool threads run concurrently.
        httpContext = new SyncBasicHttpContext( new BasicHttpContext());
        httpClient = new DefaultHttpClient( cm, mClientParams);
        // Runs on every outgoing request of this client, downloads included; gzip is offered only
        // if the caller set no Accept-Encoding, and the Cookie header is set with setHeader so it
        // replaces any existing one.
        httpClient.addRequestInterceptor( new HttpRequestInterceptor() {

            @Override
            public void process( HttpRequest request, HttpContext context) {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader( "Accept-Encoding", "gzip");
                }
                // headers is assigned at the end of the constructor, which is fine because this
                // body only runs when a request executes; addHeader appends, so a name the request
                // already has ends up twice.
                for (String key : headers.keySet()) {
                    request.addHeader( key, headers.get( key));
                }
                request.setHeader( "Cookie", cookie);
            }
        });

        // Checks each Content-Encoding element and wraps the entity on the first gzip one, so
        // readers get decompressed bytes; break prevents a second wrap, and responses without an
        // entity pass through unchanged.
        httpClient.addResponseInterceptor( new HttpResponseInterceptor() {

            @Override
            public void process( HttpResponse response, HttpContext context) {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase( "gzip")) {
                            response.setEntity( new GzipResponseEntity(response.getEntity()));
                            break;
                        }
                    }
                }
            }
        });

        httpClient.setHttpRequestRetryHandler(new RetryHandler(MAX_RETRY));

        // 自定义的header
        headers = new HashMap<String, String>();
    }

    public FinalHttp() {
        this("".toString());
    }


    // get请求
    public void get(String url, ResponseHandler<?> callback) {
        get(url, null, callback);
    }

    /**
     * Builds the URL, records the request in lastGet and starts it on the shared executor with no
     * Content-Type; the callback receives the outcome through HttpTask.
     */
    public void get(String url, RequestParams params, ResponseHandler<?> callback) {
        lastGet = new HttpGet(buildUrl(url, params));
        executeAsync(httpClient, httpContext, lastGet, null, callback);
    }

    /**
     * 同步方法
     */

    public Object getSync(String url) {
        return getSyncWithParams(url, (RequestParams)null);
    }

    /**
     * Blocks the calling thread until SyncHttpExecutor returns; whatever it produces, body or
     * error object, comes back as a plain Object.
     */
    public Object getSyncWithParams(String url, RequestParams params) {
        HttpGet httpget = new HttpGet(buildUrl(url, params));
        return executeSync(httpClient, httpContext, httpget, null);
    }


    /** Blocking GET whose String body goes to the handler; a failure goes to onFailure. */
    public Object getSyncWithParams(String url, ResponseHandler<?> handler) {
        // A null result is not a String, so it reaches onFailure as a null Throwable with message
        // "null"; any other non-String result must be a Throwable or the cast throws
        // ClassCastException.
        Object result = getSync(url);
        if (handler != null) {
            if (result instanceof String) {
                handler.handleResponse((String) result);
            } else {
                handler.onFailure((Throwable) result, 0, String.valueOf(result));
            }
        }
        return result;
    }

    /**
     * Referer is the source page when given, else a fixed default; the task receives the target
     * path and resume flag as extra execute arguments and is returned to the caller rather than
     * stored in lastTask.
     */
    public HttpTask<File> download(String url, String target, boolean isResume, String sourcePage,
                                   ResponseHandler<File> callback) {
        HttpGet get = new HttpGet(buildUrl(url, null));
        if( !TextUtils.isEmpty( sourcePage ) ) {
            get.setHeader("Referer", sourcePage);
        }else{
            get.setHeader("Referer", "http://search.example");
        }

        HttpTask<File> task = new HttpTask<File>(httpClient, httpContext, callback, charset);
        task.executeOnExecutor(EXECUTOR, get, target, isResume);
        return task;
    }

    /**
     * contentType is added only when non-null, so GET callers pass null; the new task replaces
     * lastTask before it starts on the shared pool.
     */
    protected <T> void executeAsync(DefaultHttpClient client, HttpContext context, HttpUriRequest uriRequest,
                                    String contentType, ResponseHandler<T> callback) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }
        lastTask = new HttpTask<T>(client, context, callback, charset);
        lastTask.executeOnExecutor(EXECUTOR, uriRequest);
    }

    protected  Object executeSync(DefaultHttpClient client, HttpContext context, HttpUriRequest uriRequest, String
            contentType) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }
        return new SyncHttpExecutor(client, context, charset).execute(uriRequest);
    }


    public static String buildUrl(String url, RequestParams params) {
        if (params != null) {
            String paramsStr = params.getParamString();
            url += "?" + paramsStr;
        }
        return url;
    }

    /**
     * Decompresses lazily: each getContent call opens a new GZIPInputStream over the wrapped
     * entity's stream.
     */
    private static class GzipResponseEntity extends HttpEntityWrapper {

        public GzipResponseEntity( HttpEntity wrapped) {
            super(wrapped);

        }

        @Override
        public InputStream getContent() {

            try {
                return new GZIPInputStream(wrappedEntity.getContent());
            }  catch (Throwable e) {
                throw rethrowUnchecked(e);
            }
        }

        @Override
        public long getContentLength() {
            // The decompressed size is unknown before reading, so -1 reports it as unknown instead
            // of passing on the compressed Content-Length.
            return -1;
        }

        /**
         * The cast to T is erased, so a checked exception such as an IOException from getContent
         * escapes undeclared; the RuntimeException return type only lets the caller write throw.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
            throw (T) exception;
        }
    }

}
