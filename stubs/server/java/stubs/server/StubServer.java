/*
 * Serves the app's HTTP, HTTPS and push traffic on the loopback address, so the app runs against
 * local data instead of remote hosts. Each HTTP request goes through handle, which parses the
 * host, query and form into a Req, lets route pick an endpoint by path and writes out the
 * resulting Answer. Any RuntimeException becomes a 500 JSON error, and a null from route becomes a
 * 404. Per-user subscriptions, favourites and short codes live only in memory and are guarded by
 * synchronized methods, and tests read them back through the public methods.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's remote servers, on this machine (stubs/hosts points their hosts here).
 * HTTP: the feed API (feed-api.example /Gaia/*: labels, subscriptions, articles), suggestions
 * (m.haosou.com /suggest/mso), hot words and "guess" words, cloud favourites, update check and
 * config (m.search.example /mhtml/...), the stats/push-arrival/log/crash sinks, the short URL,
 * the anti-fraud check, weather, external IP, app details, placeholder images, plain search/article
 * pages, download files (/files/N[.ext], resumable) and the video player plugin zip
 * (plugins.example /player/<abi>.zip: one placeholder libqplayer.so, which cannot load).
 * TCP: push (PushServer). HTTPS (the anti-fraud check is an https URL): the same answers, with a
 * self-signed certificate made by the JDK's keytool at start; trustStore() is the PKCS12 file
 * (password "changeit") a client JVM must trust (-Djavax.net.ssl.trustStore=...).
 * Answers are computed from the request, the data file (stubs/server/data.json, or
 * -Dstubs.server.data) and per-user state kept in memory.
 * Start: {@code java -cp <gson>:<classes> stubs.server.StubServer [httpPort=80] [pushPort=8090] [httpsPort=443]}.
 */
public class StubServer {

    /** One request that reached a sink (stats, push arrival, log, crash). */
    public static final class Hit {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** For log.example: the count URL carried Base64 in "msg", decoded. */
        public final String decoded;

        Hit(String host, String path, Map<String, String> query, Map<String, String> form, String decoded) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
            this.decoded = decoded;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpServer http;
    private HttpsServer https;
    private Path trustStore;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final PushServer push;
    private final AtomicLong pushIds = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> subs = new LinkedHashMap<>();
    private final Map<String, List<String>> favourites = new LinkedHashMap<>();
    private final Map<String, String> shortUrls = new LinkedHashMap<>();

    private StubServer(int httpPort, int pushPort, int httpsPort) throws Exception {
        Path dataFile = Paths.get(System.getProperty("stubs.server.data", "stubs/server/data.json"));
        data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        push = new PushServer(pushPort);
        if (httpsPort >= 0) {
            trustStore = Files.createTempDirectory("stub-tls").resolve("stub.p12");
            // The certificate is self-signed and made anew at each start, so a client accepts it
            // only after trusting trustStore(); stop() deletes the file again, so it lasts only as
            // long as the server runs.
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=safe.antifraud.example", "-ext", "SAN=dns:safe.antifraud.example,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass", "changeit")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(trustStore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
        }
    }

    /** HTTP and push only; port 0 picks a free port. */
    public static StubServer start(int httpPort, int pushPort) throws Exception {
        return new StubServer(httpPort, pushPort, -1);
    }

    /** Also HTTPS (443 for the anti-fraud URL); trust trustStore() in the client JVM. */
    public static StubServer start(int httpPort, int pushPort, int httpsPort) throws Exception {
        return new StubServer(httpPort, pushPort, httpsPort);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        StubServer s = start(httpPort, pushPort, httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server: http 127.0.0.1:" + s.httpPort() + ", push 127.0.0.1:" + s.pushPort()
                + ", https 127.0.0.1:" + s.httpsPort() + " (trust " + s.trustStore() + ", password changeit)");
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return push.port();
    }

    /** -1 when started without HTTPS. */
    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** The PKCS12 file (password "changeit") holding the HTTPS certificate, or null. */
    public Path trustStore() {
        return trustStore;
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
            try {
                Files.deleteIfExists(trustStore);
                Files.deleteIfExists(trustStore.getParent());
            } catch (IOException ignored) {
            }
        }
        push.close();
        pool.shutdownNow();
    }

    // ---- API for tests ----

    /**
     * Queues a push for the user (the uid part of the session "uid@appKey", i.e. the device's
     * verify id). The body is the JSON that c.PushClient's reader hands on:
     * {id, ver:"1", module, type, pushid, query, time (epoch s, now), msg}. Returns the id.
     */
    public long queuePush(String uid, String module, String type, String query, Object msg) {
        long id = pushIds.incrementAndGet();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("ver", "1");
        o.addProperty("module", module);
        o.addProperty("type", type);
        o.addProperty("pushid", "p-" + id);
        o.addProperty("query", query);
        o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        o.add("msg", msg instanceof JsonElement ? (JsonElement) msg : gson.toJsonTree(msg));
        push.queue(uid, new PushServer.Message(id, o.toString()));
        return id;
    }

    /** Queues a push body as given. */
    public long queuePushBody(String uid, String body) {
        long id = pushIds.incrementAndGet();
        push.queue(uid, new PushServer.Message(id, body));
        return id;
    }

    /** Bodies the user's client has acknowledged, in order. */
    public List<String> deliveredPushes(String uid) {
        return push.delivered(uid);
    }

    /** Push sessions ("uid@appKey") that have logged in, in order. */
    public List<String> pushSessions() {
        return push.sessions();
    }

    /** Everything the sinks received. */
    public List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    /** What the sinks received on a path, e.g. "/gaia_app/crash.htm" or "/pstat/plog.php". */
    public List<Hit> hits(String path) {
        List<Hit> r = new ArrayList<>();
        for (Hit h : hits) {
            if (h.path.equals(path)) {
                r.add(h);
            }
        }
        return r;
    }

    public synchronized Set<String> subscriptions(String uid) {
        return new LinkedHashSet<>(subs.getOrDefault(uid, Collections.emptySet()));
    }

    /** The user's cloud favourites, url to title. */
    public synchronized Map<String, String> favourites(String uid) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String f : favourites.getOrDefault(uid, Collections.emptyList())) {
            int end = 0;
            while (end < f.length() && f.charAt(end) > ' ' && f.charAt(end) < 127) {
                end++;
            }
            // A page without a title is sent with its url as the title: url + url.
            int half = f.length() / 2;
            if (end == f.length() && f.length() % 2 == 0 && f.substring(0, half).equals(f.substring(half))) {
                end = half;
            }
            m.put(f.substring(0, end), f.substring(end));
        }
        return m;
    }

    // ---- HTTP ----

    private static final class Req {
        String host;
        String path;
        String rawQuery;
        Map<String, String> query;
        Map<String, String> form;
        String remote;

        String param(String k, String def) {
            String v = query.containsKey(k) ? query.get(k) : form.get(k);
            return v == null ? def : v;
        }

        int intParam(String k, int def) {
            try {
                return Integer.parseInt(param(k, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getRawPath().matches("/files/\\d+(\\.\\w+)?")) {
            serveFile(ex);
            return;
        }
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        r.path = ex.getRequestURI().getRawPath();
        r.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        r.query = parse(r.rawQuery);
        InputStream in = ex.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.form = ct != null && ct.startsWith("application/x-www-form-urlencoded") ? parse(body) : new LinkedHashMap<>();
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        Answer a;
        try {
            a = route(r);
        } catch (RuntimeException e) {
            a = json(500, err(500, String.valueOf(e)));
        }
        if (a == null) {
            a = json(404, err(404, "no such endpoint: " + r.host + r.path));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        if (a.location != null) {
            ex.getResponseHeaders().set("Location", a.location);
        }
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    /**
     * Plain download files: /files/N[.ext] is N bytes, byte i being i % 251, sent in 8 KB pieces
     * 5 ms apart so that a download can be paused midway; "Range: bytes=K-" gives 206 from K.
     */
    private void serveFile(HttpExchange ex) throws IOException {
        long n = Long.parseLong(ex.getRequestURI().getRawPath().replaceAll("^/files/(\\d+).*", "$1"));
        String range = ex.getRequestHeaders().getFirst("Range");
        long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.replaceAll("\\D", "")) : 0;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (n - 1) + "/" + n);
        }
        ex.sendResponseHeaders(from >= n ? 416 : from > 0 ? 206 : 200, from >= n ? -1 : n - from);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] piece = new byte[8192];
            for (long i = from; i < n; ) {
                int len = (int) Math.min(piece.length, n - i);
                for (int k = 0; k < len; k++) {
                    piece[k] = (byte) ((i + k) % 251);
                }
                out.write(piece, 0, len);
                out.flush();
                i += len;
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Answer route(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/Gaia/")) {
            return json(200, feed(path.substring(6).replaceAll("/+$", ""), r));
        }
        switch (path) {
            case "/suggest/mso": return json(200, suggest(r.param("kw", "")));
            case "/mhtml/app_index/app_news.json": return json(200, hotwords());
            case "/mhtml/gaia_app/guess.json": return json(200, guess(r.param("uid", "")));
            case "/mhtml/collection/api": return json(200, favourite(r.rawQuery));
            case "/mhtml/gaia_app/update.json": return json(200, update(r));
            case "/mhtml/gaia_app/config.json": return json(200, data.get("config"));
            case "/url/register": return json(200, shorten(r));
            case "/info.php": return json(200, antiFraud(r.param("addr", "")));
            case "/weather": return weather(r.param("loc", ""));
            case "/IPShare/info": return json(200, externalIp(r.remote));
            case "/detail/info": return json(200, appDetail(r.param("id", "")));
            default:
        }
        if (path.equals("/mhtml/gaia_app_version.json") || path.equals("/pstat/plog.php")
                || path.matches("/gaia_app/\\w+\\.htm")) {
            return json(200, sink(r));
        }
        if (path.startsWith("/mhtml/gaia_app/download/")) {
            JsonObject app = data.getAsJsonObject("app");
            Answer a = new Answer();
            // The answer carries the package content type, but its body is one line of text naming
            // the version, not an installable package.
            a.type = "application/vnd.android.package-archive";
            a.body = ("placeholder of gaia " + app.get("version_name").getAsString() + " (" + app.get("version_code").getAsInt() + ")")
                    .getBytes(StandardCharsets.UTF_8);
            return a;
        }
        if (path.matches("/player/(armeabi|armeabi-v7a|x86)\\.zip")) {
            return playerPlugin(path.substring(8, path.length() - 4));
        }
        if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
            return image(path, r.intParam("w", 64));
        }
        if (r.host.equals("short.search.example") && path.matches("/\\w+")) {
            String target;
            synchronized (this) {
                target = shortUrls.get(path.substring(1));
            }
            if (target == null) {
                return null;
            }
            Answer a = html("<a href=\"" + esc(target) + "\">" + esc(target) + "</a>");
            a.status = 302;
            a.location = target;
            return a;
        }
        if (path.equals("/s")) {
            return searchPage(r.param("q", ""));
        }
        if (path.matches("/news/\\d+\\.html")) {
            JsonObject art = article(path.replaceAll("\\D", ""));
            // An article page holds only the article's title as a heading, with no body text.
            return art == null ? null : html("<h1>" + esc(art.get("title").getAsString()) + "</h1>");
        }
        return null;
    }

    // ---- feed API (GaiaUrls) ----

    private synchronized Object feed(String op, Req r) {
        String uid = r.param("uid", "");
        Set<String> mine = subs.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        int page = Math.max(1, r.intParam("page", 1));
        int count = r.intParam("count", 10);
        switch (op) {
            case "getSecondLevelItems": {
                List<JsonObject> items = new ArrayList<>();
                Set<String> firsts = idSet(r.param("firstIds", ""));
                for (JsonElement l : data.getAsJsonArray("labels")) {
                    if (firsts.isEmpty() || firsts.contains(str(l, "id"))) {
                        for (JsonElement c : l.getAsJsonObject().getAsJsonArray("children")) {
                            JsonObject o = label(c.getAsJsonObject(), str(l, "id"));
                            o.addProperty("focus", mine.contains(str(c, "id")));
                            items.add(o);
                        }
                    }
                }
                return pageOf(items, page, count);
            }
            case "listItems": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement l : data.getAsJsonArray("labels")) {
                    List<String> names = new ArrayList<>();
                    int users = 0;
                    String img = null;
                    for (JsonElement c : l.getAsJsonObject().getAsJsonArray("children")) {
                        users += users(c.getAsJsonObject());
                        if (mine.contains(str(c, "id"))) {
                            names.add(str(c, "name"));
                            img = img == null ? img(str(c, "id"), "label") : img;
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(l, "id"));
                    o.addProperty("name", str(l, "name"));
                    o.addProperty("img", img == null ? img(str(l, "id"), "label") : img);
                    o.addProperty("second_count", String.valueOf(names.size()));
                    o.addProperty("second_names", String.join("|,|", names));
                    o.addProperty("d_count", String.valueOf(users));
                    o.addProperty("focus", !names.isEmpty());
                    items.add(o);
                }
                return pageOf(items, 1, count <= 0 ? Integer.MAX_VALUE : count);
            }
            case "getItems": {
                List<JsonObject> items = new ArrayList<>();
                for (String id : mine) {
                    JsonObject o = label(child(id), parentOf(id));
                    o.addProperty("isSub", true);
                    items.add(o);
                }
                return pageOf(items, page, count);
            }
            case "operateItems": {
                Set<String> add = idSet(r.param("addlist", ""));
                Set<String> del = idSet(r.param("dellist", ""));
                if (add.isEmpty() && del.isEmpty()) {
                    return err(302, "nothing to change");
                }
                for (String id : union(add, del)) {
                    if (child(id) == null) {
                        return err(1, "unknown item " + id);
                    }
                }
                mine.addAll(add);
                mine.removeAll(del);
                JsonObject o = err(0, "");
                o.addProperty("addlist", String.join(",", mine));
                return o;
            }
            case "getArticles":
            case "getArticlesByItems": {
                Set<String> items = op.equals("getArticles") ? mine : idSet(r.param("itemids", ""));
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("articles")) {
                    if (items.contains(str(e, "item"))) {
                        list.add(e.getAsJsonObject());
                    }
                }
                list.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
                String lastid = r.param("lastid", "").trim();
                int from = (page - 1) * count;
                if (lastid.matches("\\d+")) {
                    from = 0;
                    while (from < list.size() && Long.parseLong(str(list.get(from), "id")) >= Long.parseLong(lastid)) {
                        from++;
                    }
                }
                int width = r.intParam("width", 0);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject a : list.subList(Math.min(from, list.size()), list.size())) {
                    String item = str(a, "item");
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(a, "id"));
                    o.addProperty("auto_id", str(a, "id"));
                    o.addProperty("title", str(a, "title"));
                    o.addProperty("url", "http://info.search.example/news/" + str(a, "id") + ".html");
                    o.addProperty("img", img(str(a, "id"), "news") + (width > 0 ? "?w=" + width : ""));
                    o.addProperty("item", item);
                    o.addProperty("item_title", str(child(item), "name"));
                    o.addProperty("p_item", parentOf(item));
                    out.add(o);
                }
                JsonObject o = pageOf(out, 1, count);
                o.addProperty("addlist", String.join(",", items));
                return o;
            }
            default:
                return err(404, "unknown operation " + op);
        }
    }

    private JsonObject label(JsonObject c, String parent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("img", img(str(c, "id"), "label"));
        o.addProperty("d_count", String.valueOf(users(c)));
        o.addProperty("p_item", parent);
        return o;
    }

    /** The label's readers: its base count in the data file plus the users subscribed here. */
    private int users(JsonObject c) {
        int n = c.get("users").getAsInt();
        for (Set<String> s : subs.values()) {
            n += s.contains(str(c, "id")) ? 1 : 0;
        }
        return n;
    }

    private JsonObject child(String id) {
        for (JsonElement l : data.getAsJsonArray("labels")) {
            for (JsonElement c : l.getAsJsonObject().getAsJsonArray("children")) {
                if (str(c, "id").equals(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String parentOf(String id) {
        for (JsonElement l : data.getAsJsonArray("labels")) {
            for (JsonElement c : l.getAsJsonObject().getAsJsonArray("children")) {
                if (str(c, "id").equals(id)) {
                    return str(l, "id");
                }
            }
        }
        return "";
    }

    private JsonObject article(String id) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (str(e, "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject pageOf(List<JsonObject> items, int page, int count) {
        count = count <= 0 ? 10 : count;
        long from = Math.min((long) (page - 1) * count, items.size());
        long to = Math.min(from + count, items.size());
        JsonObject o = err(0, "");
        o.addProperty("endstate", to >= items.size());
        o.add("data", gson.toJsonTree(items.subList((int) from, (int) to)));
        return o;
    }

    // ---- words ----

    private List<JsonObject> sortedHotwords() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("hotwords")) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(b.get("n").getAsLong(), a.get("n").getAsLong()));
        return list;
    }

    /** Both callers read this: QihooApplication "result" (words), HotwordsManager "data". */
    private JsonObject hotwords() {
        List<JsonObject> list = sortedHotwords();
        String newest = "";
        for (JsonObject h : list) {
            newest = str(h, "date").compareTo(newest) > 0 ? str(h, "date") : newest;
        }
        JsonArray result = new JsonArray();
        JsonArray items = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject h = list.get(i);
            result.add(str(h, "title"));
            JsonObject o = new JsonObject();
            o.addProperty("title", str(h, "title"));
            o.addProperty("search_word", str(h, "title"));
            o.addProperty("recordTime", str(h, "date"));
            o.addProperty("stats", i < 2 ? "hot" : str(h, "date").equals(newest) ? "new" : "");
            o.addProperty("n", h.get("n").getAsLong());
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("errmsg", "");
        o.add("result", result);
        o.add("data", items);
        return o;
    }

    /** Words of the data file starting with the query first, then those containing it. */
    private JsonObject suggest(String kw) {
        String k = kw.trim().toLowerCase();
        Set<String> words = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("sug_words")) {
            words.add(e.getAsString());
        }
        for (JsonObject h : sortedHotwords()) {
            words.add(str(h, "title"));
        }
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (String w : words) {
            if (!k.isEmpty() && w.toLowerCase().startsWith(k)) {
                starts.add(w);
            } else if (!k.isEmpty() && w.toLowerCase().contains(k)) {
                contains.add(w);
            }
        }
        starts.addAll(contains);
        JsonArray sug = new JsonArray();
        for (String w : starts.subList(0, Math.min(10, starts.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("word", w);
            sug.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("query", kw);
        d.add("sug", sug);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    /** "Guess you like": the user's subscribed labels, then the top hot words, six at most. */
    private synchronized JsonObject guess(String uid) {
        Set<String> titles = new LinkedHashSet<>();
        for (String id : subs.getOrDefault(uid, Collections.emptySet())) {
            titles.add(str(child(id), "name"));
        }
        for (JsonObject h : sortedHotwords()) {
            titles.add(str(h, "title"));
        }
        JsonArray q = new JsonArray();
        for (String t : new ArrayList<>(titles).subList(0, Math.min(6, titles.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("title", t);
            q.add(o);
        }
        JsonObject g = new JsonObject();
        g.add("query", q);
        JsonObject o = new JsonObject();
        o.add("guessulike", g);
        return o;
    }

    // ---- cloud favourites (FavoriteApi) ----

    /**
     * FavoriteApi's query keys are blank, so the query is the values run together:
     * uid + sig16 = list; uid + enc(url) + sig16 = delete; uid + enc(url) + enc(title) + sig16 = add,
     * sig = md5(uid [+ url [+ title]]) first 16. Both send the same shape, so a text that starts a stored
     * favourite deletes it and any other text is added. The list splits a stored text into url and
     * title at the first character that cannot stand in a URL (space, non-ASCII), or in the middle of
     * url + url (the title of a page without one).
     */
    private synchronized JsonObject favourite(String raw) {
        if (!raw.matches("[0-9a-f]{32}.*")) {
            return err(1, "no user");
        }
        String uid = raw.substring(0, 32);
        List<String> mine = favourites.computeIfAbsent(uid, k -> new ArrayList<>());
        String rest = raw.substring(32);
        if (rest.equals(md5(uid).substring(0, 16))) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String> f : favourites(uid).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("url", f.getKey());
                o.addProperty("title", f.getValue());
                o.addProperty("summary", "");
                o.addProperty("img", "");
                o.addProperty("icon", "http://images.example/favicon/" + f.getKey().replaceAll("^\\w+://([^/?#]*).*$", "$1") + ".png");
                String query = parse(f.getKey().replaceAll("^[^?]*\\??", "")).get("q");
                o.addProperty("query", query == null ? "" : query);
                items.add(o);
            }
            JsonObject o = err(0, "");
            o.add("items", items);
            return o;
        }
        if (rest.length() <= 16) {
            return err(2, "bad request");
        }
        String text = decode(rest.substring(0, rest.length() - 16));
        if (!md5(uid + text).substring(0, 16).equals(rest.substring(rest.length() - 16))) {
            return err(3, "bad signature");
        }
        for (String f : mine) {
            if (f.startsWith(text)) {
                mine.remove(f);
                return err(0, "");
            }
        }
        mine.add(text);
        return err(0, "");
    }

    /** m.app.search.example: an app's details from the data file, its screenshots as image URLs. */
    private JsonObject appDetail(String id) {
        JsonObject apps = data.getAsJsonObject("apps");
        if (!apps.has(id)) {
            return err(1, "unknown app " + id);
        }
        JsonObject d = apps.getAsJsonObject(id).deepCopy();
        List<String> snaps = new ArrayList<>();
        int n = d.remove("snaps").getAsInt();
        for (int i = 1; i <= n; i++) {
            snaps.add(img(id + "_" + i, "app"));
        }
        d.addProperty("soft_snap_url", String.join(",", snaps));
        JsonObject o = err(0, "");
        o.add("data", d);
        return o;
    }

    // ---- update, short url, anti-fraud, weather, ip ----

    private JsonObject update(Req r) {
        if (!r.param("vc", "").matches("\\d+")) {
            return err(1, "no version code");
        }
        JsonObject app = data.getAsJsonObject("app");
        JsonObject o = err(0, "");
        o.add("version_code", app.get("version_code"));
        o.add("version_name", app.get("version_name"));
        o.addProperty("url", "http://m.search.example/mhtml/gaia_app/download/gaia_" + app.get("version_name").getAsString() + ".apk");
        o.add("desc", app.get("desc"));
        return o;
    }

    /** POST src, token, url (URL-encoded once by ShareHelper, once more by the form). */
    private JsonObject shorten(Req r) {
        String url = decode(r.form.getOrDefault("url", ""));
        if (r.form.getOrDefault("token", "").isEmpty()) {
            return err(2, "token error");
        }
        if (!url.matches("https?://.+")) {
            return err(1, "url error");
        }
        String code = new BigInteger(1, md5Bytes(url)).toString(36).substring(0, 8);
        synchronized (this) {
            shortUrls.put(code, url);
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", "http://short.search.example/" + code);
        JsonObject o = err(0, "");
        o.add("data", d);
        return o;
    }

    /** errno 1: the address is one of the search host's own; else the right address in "ip". */
    private JsonObject antiFraud(String addr) {
        JsonArray ips = data.getAsJsonArray("search_ips");
        if (addr.isEmpty()) {
            return err(2, "no addr");
        }
        for (JsonElement e : ips) {
            if (e.getAsString().equals(addr)) {
                return err(1, "");
            }
        }
        JsonObject o = err(0, "");
        o.addProperty("ip", ips.get(0).getAsString());
        return o;
    }

    /** loc "province|city|district": the most specific place the data file knows. */
    private Answer weather(String loc) {
        String[] parts = loc.split("\\|");
        JsonObject w = data.getAsJsonObject("weather");
        for (int i = parts.length - 1; i >= 0; i--) {
            String place = parts[i].trim().replaceAll("(省|市|区|县)$", "");
            if (place.isEmpty() || !w.has(place)) {
                continue;
            }
            JsonObject p = w.getAsJsonObject(place);
            String sky = str(p, "weather");
            String last = sky.contains("转") ? sky.substring(sky.lastIndexOf('转') + 1) : sky;
            JsonObject images = data.getAsJsonObject("weather_images");
            int pm = p.get("pm25").getAsInt();
            String level = "";
            for (JsonElement e : data.getAsJsonArray("aqi_levels")) {
                if (pm <= e.getAsJsonArray().get(0).getAsInt()) {
                    level = e.getAsJsonArray().get(1).getAsString();
                    break;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("currentTemp", p.get("temp").getAsInt() + "°");
            o.addProperty("mWeather", sky);
            o.addProperty("pmDescript", level);
            o.addProperty("mImage", images.has(last) ? images.get(last).getAsString() : "unknown");
            o.addProperty("mDetailLocation", String.join(" ", new LinkedHashSet<>(List.of(parts))).trim());
            return json(200, o);
        }
        return json(404, err(404, "unknown place: " + loc));
    }

    private JsonObject externalIp(String remote) {
        JsonObject places = data.getAsJsonObject("ip_locations");
        JsonObject o = new JsonObject();
        o.addProperty("ip", remote);
        o.addProperty("location", places.has(remote) ? places.get(remote).getAsString() : "未知");
        return o;
    }

    private JsonObject sink(Req r) {
        String decoded = null;
        String msg = r.form.get("msg");
        if (msg != null) {
            try {
                decoded = decode(new String(Base64.getUrlDecoder().decode(msg.trim()), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                decoded = null;
            }
        }
        hits.add(new Hit(r.host, r.path, r.query, r.form, decoded));
        JsonObject o = err(0, "");
        o.addProperty("count", hits(r.path).size());
        return o;
    }

    // ---- pages and images ----

    private Answer searchPage(String q) {
        // The results list only articles whose title contains the query exactly (case-sensitive),
        // and nothing else; an empty query gives an empty list.
        StringBuilder sb = new StringBuilder("<title>" + esc(q) + "</title><ul>");
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (!q.isEmpty() && str(e, "title").contains(q)) {
                sb.append("<li><a href=\"http://info.search.example/news/").append(str(e, "id")).append(".html\">")
                        .append(esc(str(e, "title"))).append("</a></li>");
            }
        }
        return html(sb.append("</ul>").toString());
    }

    /** A solid square, its colour taken from the path, its side from ?w= (1..512). */
    private Answer image(String path, int w) throws IOException {
        int side = Math.max(1, Math.min(512, w));
        byte[] h = md5Bytes(path);
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff).getRGB();
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Answer a = new Answer();
        a.type = "image/png";
        a.body = out.toByteArray();
        return a;
    }

    /**
     * The player plugin zip VideoView unzips into NetworkChecker.pluginDir: LibraryLoader loads every
     * .so there. The library is text, not a native library, so System.load fails on it.
     */
    private static Answer playerPlugin(String abi) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("libqplayer.so"));
            zip.write(("placeholder of the video player library for " + abi).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Answer a = new Answer();
        a.type = "application/zip";
        a.body = bytes.toByteArray();
        return a;
    }

    // ---- helpers ----

    private Answer json(int status, Object o) {
        Answer a = new Answer();
        a.status = status;
        a.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Answer html(String s) {
        Answer a = new Answer();
        a.type = "text/html; charset=utf-8";
        a.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + s + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static JsonObject err(int errno, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", msg);
        return o;
    }

    private static String img(String id, String kind) {
        return "http://images.example/" + kind + "/" + id + ".png";
    }

    private static String str(JsonElement e, String k) {
        JsonElement v = e == null ? null : e.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static Set<String> idSet(String list) {
        Set<String> s = new LinkedHashSet<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                s.add(id.trim());
            }
        }
        return s;
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> s = new LinkedHashSet<>(a);
        s.addAll(b);
        return s;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(s)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
