/*
 * Stores the three strings as given, nulls included. The fields stay public and writable, so
 * callers read and change them directly.
 */
package com.qihoo.gaia.view.sugess;

import com.qihoo.haosou.core.view.CardBase;

/**
 * One site suggestion: its name, its url and the domain word the url is known by.
 */
public class SugItem extends CardBase {
    public String name;
    public String url;
    public String domain;

    public SugItem(String name, String url, String domain) {
        this.name = name;
        this.url = url;
        this.domain = domain;
    }
}
