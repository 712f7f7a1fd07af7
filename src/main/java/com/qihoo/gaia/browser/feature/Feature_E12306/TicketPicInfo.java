/*
 * Plain holder with public fields and no behaviour, filled from the page's request.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

/**
 * A "$e12306#code:" request: the check code to sign and the page callback that gets it.
 */
public class TicketPicInfo {
    public String picCheck;
    public String callback;
}
