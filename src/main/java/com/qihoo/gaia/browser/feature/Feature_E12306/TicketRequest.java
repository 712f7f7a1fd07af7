/*
 * Public-field holder of one proxied request. headers lists the extra TicketHeader pairs, and post
 * carries the body that type 1 sends.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import java.util.List;

/**
 * A "$e12306#proxy:" request from the page: type 0 is GET, 1 is POST with body post.
 */
public class TicketRequest {
    public String url;
    public String callback;
    public String post;
    public int type;
    public List<TicketHeader> headers;
}
