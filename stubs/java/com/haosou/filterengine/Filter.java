/*
 * Stand-in for the native ad-filter engine's Filter (see AppInfo): one line of a filter list.
 * "@@" starts an exception, "||" anchors a domain, "|" the start or end, "*" is any text, "^" a
 * separator; "$options" are ignored.
 */
package com.haosou.filterengine;

import java.util.regex.Pattern;

public class Filter {
    public enum Type { BLOCKING, EXCEPTION, ELEMHIDE, COMMENT }

    private final String text;
    private final Type type;
    private final Pattern pattern;

    Filter(String text) {
        this.text = text;
        String body = text;
        if (text.startsWith("!") || text.startsWith("[")) {
            type = Type.COMMENT;
        } else if (text.contains("##") || text.contains("#@#")) {
            type = Type.ELEMHIDE;
        } else if (text.startsWith("@@")) {
            type = Type.EXCEPTION;
            body = text.substring(2);
        } else {
            type = Type.BLOCKING;
        }
        pattern = (type == Type.BLOCKING || type == Type.EXCEPTION) ? compile(body) : null;
    }

    private static Pattern compile(String body) {
        int dollar = body.indexOf('$');
        if (dollar >= 0) {
            body = body.substring(0, dollar);
        }
        StringBuilder re = new StringBuilder();
        int i = 0;
        if (body.startsWith("||")) {
            re.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            i = 2;
        } else if (body.startsWith("|")) {
            re.append('^');
            i = 1;
        }
        boolean endAnchor = body.length() > i && body.endsWith("|");
        int end = endAnchor ? body.length() - 1 : body.length();
        for (; i < end; i++) {
            char c = body.charAt(i);
            if (c == '*') {
                re.append(".*");
            } else if (c == '^') {
                re.append("([^a-zA-Z0-9_.%-]|$)");
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (endAnchor) {
            re.append('$');
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
    }

    boolean matches(String url) {
        return pattern != null && pattern.matcher(url).find();
    }

    public Object getProperty(String name) {
        if ("text".equals(name)) {
            return text;
        }
        if ("type".equals(name)) {
            return type.name();
        }
        return "";
    }

    public Type getType() {
        return type;
    }
}
