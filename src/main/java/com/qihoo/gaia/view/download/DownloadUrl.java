/*
 * Parses a download address with java.net.URI and keeps scheme, host, port and path-with-query in
 * normal form, so two spellings of one address give the same toString. All parsing happens in the
 * constructor. It throws URISyntaxException for empty, unparseable or hostless input, and the
 * fields never change afterwards.
 */
package com.qihoo.gaia.view.download;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * A download address in one normal form, used as the key of download records: scheme and host
 * in lower case, no default port, and "/" for an empty path. A url without a scheme gets
 * "http"; one with no host is refused.
 */
public class DownloadUrl {
    private final String scheme;
    private final String host;
    private final int port;
    private final String path;

    public DownloadUrl(String url) throws URISyntaxException {
        if (url == null || url.trim().length() == 0) {
            throw new URISyntaxException(String.valueOf(url), "empty url");
        }
        // Only spaces are escaped before parsing; other illegal characters make URI throw.
        String s = url.trim().replace(" ", "%20");
        if (!s.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            s = "http://" + s;
        }
        URI uri = new URI(s);
        if (uri.getHost() == null) {
            throw new URISyntaxException(url, "no host");
        }
        scheme = uri.getScheme().toLowerCase(Locale.US);
        host = uri.getHost().toLowerCase(Locale.US);
        int p = uri.getPort();
        // Default ports are dropped: :80 on http and :443 on https become -1, the same as no port.
        if (("http".equals(scheme) && p == 80) || ("https".equals(scheme) && p == 443)) {
            p = -1;
        }
        port = p;
        String rawPath = uri.getRawPath();
        String query = uri.getRawQuery();
        path = (rawPath == null || rawPath.length() == 0 ? "/" : rawPath) + (query == null ? "" : "?" + query);
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // The port appears only when it is not -1, that is, neither absent nor a dropped default.
        return scheme + "://" + host + (port == -1 ? "" : ":" + port) + path;
    }
}
