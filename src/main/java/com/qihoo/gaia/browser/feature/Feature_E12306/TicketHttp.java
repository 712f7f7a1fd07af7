/*
 * Executes HTTP requests that page script describes in JSON, then packages the outcome for return
 * to the page. parseRequest and parseHeaders turn the JSON into a TicketRequest. sendRequest runs
 * that request on a fresh HttpClient from createHttpClient and shuts the client down afterwards.
 * The result holds the body as single-line Base64 and a JSON string with an errno and every
 * response header. No state is kept between calls.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import android.util.Base64;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class TicketHttp {

    /**
     * Returns a result in every case: failures set a negative errno and an empty body. A completed
     * exchange reports the HTTP status as errno, even when it is not 2xx.
     */
    public static TicketResult sendRequest(TicketRequest request) {
        TicketResult ticketResult = new TicketResult();
        HttpClient httpClient = null;
        int errNo = 0;
        Header[] resultHeaders = null;
        String resultBody;
        try {
            ticketResult.callback = request.callback;
            int requestType = request.type;
            String url = request.url;
            HttpUriRequest httpRequest;
            // Type 0 means GET and any other value builds a POST, but a body is attached only for
            // type 1.
            if (requestType == 0) {
                httpRequest = new HttpGet(url);
            } else {
                httpRequest = new HttpPost(url);
            }

            List<TicketHeader> headers = request.headers;
            String userAgent = null;
            if (headers != null) {
                for (TicketHeader header : headers) {
                    httpRequest.setHeader(header.name, header.value);
                    // The name match is case-sensitive. A User-Agent header is set on the request
                    // and is also given to the client's parameters.
                    if (header.name.equals("User-Agent")) {
                        userAgent = header.value;
                    }
                }
            }
            httpClient = createHttpClient(userAgent);
            if (requestType == 1) {
                StringEntity entity = new StringEntity(request.post);
                ((HttpPost) httpRequest).setEntity(entity);
            }

            HttpResponse response = httpClient.execute(httpRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            errNo = statusCode;
            resultHeaders = response.getAllHeaders();

            boolean isGzip = false;
            for (int i = 0, length = resultHeaders.length; i < length; i++) {
                Header header = resultHeaders[i];
                // Name and value are compared case-sensitively, and only an exact match sends the
                // stream through GZIPInputStream.
                if (header.getName().equals("Content-Encoding") && header.getValue().equals("gzip")) {
                    isGzip = true;
                    break;
                }
            }

            InputStream in = response.getEntity().getContent();
            String baseStr;
            if (isGzip) {
                // Base64 keeps binary bodies intact inside the JavaScript string literal that the
                // caller builds.
                baseStr = new String(Base64.encodeToString(readStream(new GZIPInputStream(in)), Base64.DEFAULT));
            } else {
                baseStr = new String(Base64.encodeToString(readStream(in), Base64.DEFAULT));
            }

            StringBuffer sb = new StringBuffer();
            // Base64.DEFAULT splits its output into lines, so newlines are removed here to give
            // one line that can sit inside a quoted script argument.
            for (int i = 0, length = baseStr.length(); i < length; i++) {
                char c = baseStr.charAt(i);
                if (baseStr.charAt(i) != '\n') {
                    sb.append(c);
                }
            }
            resultBody = sb.toString();
        } catch (UnknownHostException e){
            e.printStackTrace();
            errNo = -1;
            resultBody = "";
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errNo = -3;
            resultBody = "";
        } catch (IOException e) {
            e.printStackTrace();
            errNo = -2;
            resultBody = "";
        } catch (IllegalStateException e){
            e.printStackTrace();
            errNo = -3;
            resultBody = "";
        } catch (Exception e) {
            e.printStackTrace();
            errNo = -10;
            resultBody = "";
        } finally {
            // Each call builds its own client, so its connection manager is shut down here whether
            // the request succeeded or failed.
            closeClient(httpClient);
        }
        ticketResult.body = resultBody;
        // A failure after the response arrived, such as while reading the body, still reports the
        // headers beside an empty body. Earlier failures leave resultHeaders null and give an
        // empty header object.
        ticketResult.headerJson = buildResultJson(errNo, resultHeaders);
        return ticketResult;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the stream is not closed here.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        while (true) {
            len = inputStream.read(buffer);
            if (-1 != len) {
                bos.write(buffer, 0, len);
            } else {
                break;
            }
        }
        return bos.toByteArray();
    }

    /**
     * Builds the JSON by hand and quotes names and values with JSONObject.quote. For example,
     * errNo 200 with one header Content-Type: text/html gives
     * {"errno":200,"header":{"Content-Type":"text/html"}}. Repeated header names appear as
     * repeated keys, and null headers give an empty header object.
     */
    private static String buildResultJson(int errNo, Header[] headers) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"errno\":");
        sb.append(errNo);
        sb.append(",");
        sb.append("\"header\":");
        sb.append("{");
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                sb.append(JSONObject.quote(header.getName()));
                sb.append(":");
                sb.append(JSONObject.quote(header.getValue()));
                if (i != headers.length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Sets HTTP/1.1, UTF-8, the given user agent and 8000 ms connect and read timeouts, with http
     * on port 80 and https on 443. If building this fails, a plain DefaultHttpClient is returned
     * without any of these settings.
     */
    public static HttpClient createHttpClient(String userAgent) {
        HttpClient mHttpClient;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            BasicHttpParams params = new BasicHttpParams();
            // 设置http请求参数
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUserAgent(params, userAgent);
            HttpConnectionParams.setConnectionTimeout(params, 8000);
            HttpConnectionParams.setSoTimeout(params, 8000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
            mHttpClient = new DefaultHttpClient(connectionManager, params);
        } catch (Exception e) {
            mHttpClient = new DefaultHttpClient();
        }
        return mHttpClient;
    }


    /**
     * url, callback, post, type and header are all required, so even a GET must carry a post
     * field. Any missing or mistyped field gives null rather than a partial request.
     */
    public static TicketRequest parseRequest(String orgStr) {
        TicketRequest request = null;
        try {
            JSONObject jsonObj = new JSONObject(orgStr);
            request = new TicketRequest();
            request.url = jsonObj.getString("url");
            request.callback = jsonObj.getString("callback");
            request.post = jsonObj.getString("post");
            request.type = jsonObj.getInt("type");
            JSONObject jsonHead = jsonObj.getJSONObject("header");
            request.headers = parseHeaders(jsonHead);
        } catch (Exception e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * names() returns null for an empty object, so an empty header object ends in the catch and
     * yields null. sendRequest accepts that as no headers.
     */
    public static List<TicketHeader> parseHeaders(JSONObject jsonHeaders) {
        List<TicketHeader> headers = null;
        try {
            JSONArray names = jsonHeaders.names();
            headers = new ArrayList<TicketHeader>();
            for (int i = 0; i < names.length(); i++) {
                TicketHeader ticketHeader = new TicketHeader();
                ticketHeader.name = names.getString(i);
                ticketHeader.value = jsonHeaders.getString(ticketHeader.name);
                headers.add(ticketHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
            headers = null;
        }
        return headers;
    }

    /**
     * Both pic_check and callback are required; if either is missing the result is null.
     */
    public static TicketPicInfo parsePicInfo(String jsonStr) {
        TicketPicInfo picInfo = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            picInfo = new TicketPicInfo();
            picInfo.picCheck = jsonObj.getString("pic_check");
            picInfo.callback = jsonObj.getString("callback");
        } catch (Exception e) {
            e.printStackTrace();
            picInfo = null;
        }
        return picInfo;
    }

    /**
     * Exceptions from shutdown are swallowed, so closing in sendRequest's finally block cannot
     * replace its result.
     */
    public static void closeClient(HttpClient httpClient){
        try{
            if (httpClient != null) {
                ClientConnectionManager manager = httpClient.getConnectionManager();
                if (manager != null) {
                    manager.shutdown();
                }
            }
        } catch (final Exception e){
            
        }
    }

}
