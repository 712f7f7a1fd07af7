/*
 * Public-field holder. callback names the page function that is called with headerJson and body.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

/**
 * The answer handed to the page's callback: the header JSON and the base64 body.
 */
public class TicketResult {
    public String callback;
    public String body;
    public String headerJson;
}
