/*
 * Carries the resolved address as one public, mutable string.
 */
package com.qihoo.haosou._public.events.dns;

/**
 * The search host resolved to an address that the anti-fraud check did not confirm.
 */
public class ResolvedIpEvent {
    public String ip;

    public ResolvedIpEvent(String ip) {
        this.ip = ip;
    }
}
