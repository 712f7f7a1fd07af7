/*
 * One name and value pair of the HTTP request headers listed in TicketRequest.headers.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

public class TicketHeader {
    public String name;
    public String value;
}
