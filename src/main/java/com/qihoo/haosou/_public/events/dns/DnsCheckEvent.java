/*
 * Carries one public, mutable url string set by the constructor.
 */
package com.qihoo.haosou._public.events.dns;

/**
 * Asks for a check of the search host's DNS answer; url may be null.
 */
public class DnsCheckEvent {
    public String url;

    public DnsCheckEvent(String url) {
        this.url = url;
    }
}
