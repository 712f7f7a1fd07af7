package com.qihoo.gaia.shrpx_api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native save-flow proxy (libshrpx.so, behind SpdyDriver's native methods), which
 * can't load on this machine. InitShrpxTask installs it in SpdyDriverHolder when the library fails
 * to load. It keeps what the app sets (black list, WebP quality, user source, mid), and initProxy
 * starts a plain forwarding HTTP proxy on the given address and port: each request is relayed to
 * its own host, one request per connection. It compresses nothing, so both flow counters grow by
 * the bytes it relayed.
 */
public class SpdyDriverStandIn extends SpdyDriver {

    public final List<String> blackList = new ArrayList<String>();
    public String listenPort;
    public String webpQuality;
    public String userSource;
    public String mid;
    private final long[] flow = new long[2];

    @Override
    public void initProxy(String ip, String port, String frontEndServer, String frontEndPort,
                          String userSource, int webpFlag) {
        listenPort = port;
        this.userSource = userSource;
        try {
            final ServerSocket server = new ServerSocket(Integer.parseInt(port), 50, InetAddress.getByName(ip));
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = server.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    relay(client);
                                }
                            }).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "shrpx-stand-in");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Relays one request ("GET http://host/path HTTP/1.1") to its host and the answer back. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            List<String> request = readHead(in);
            String[] line = request.get(0).split(" ");
            URI uri = URI.create(line[1]);
            String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            request.set(0, line[0] + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " " + line[2]);
            long length = 0;
            for (String header : request) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Long.parseLong(header.substring(15).trim());
                }
            }
            try (Socket up = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort())) {
                long bytes = writeHead(request, up.getOutputStream()) + copy(in, up.getOutputStream(), length);
                InputStream answer = up.getInputStream();
                bytes += writeHead(readHead(answer), c.getOutputStream());
                bytes += copy(answer, c.getOutputStream(), Long.MAX_VALUE);
                synchronized (flow) {
                    flow[0] += bytes;
                    flow[1] += bytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The head's lines up to the blank one, without its connection headers. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> head = new ArrayList<String>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String text = line.toString("ISO-8859-1").trim();
            line.reset();
            if (text.isEmpty()) {
                break;
            }
            String name = text.toLowerCase();
            if (!name.startsWith("connection:") && !name.startsWith("proxy-connection:") && !name.startsWith("keep-alive:")) {
                head.add(text);
            }
        }
        if (head.isEmpty()) {
            throw new IOException("no head");
        }
        return head;
    }

    /** Writes the head with "Connection: close", so each side ends with its one exchange. */
    private static long writeHead(List<String> head, OutputStream out) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : head) {
            text.append(line).append("\r\n");
        }
        byte[] bytes = text.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1");
        out.write(bytes);
        out.flush();
        return bytes.length;
    }

    private static long copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; done < max && (n = in.read(buffer, 0, (int) Math.min(buffer.length, max - done))) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
        }
        out.flush();
        return done;
    }

    @Override
    public void addBlackList(String url) {
        blackList.add(url);
    }

    @Override
    public void setWebpQuality(String quality) {
        webpQuality = quality;
    }

    @Override
    public void setUserSource(String firstfrom) {
        userSource = firstfrom;
    }

    @Override
    public long[] getFlowStats() {
        synchronized (flow) {
            return flow.clone();
        }
    }

    @Override
    public void setMid(String mid) {
        this.mid = mid;
    }
}
