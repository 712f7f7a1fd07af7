/*
 * Capability check that always reports enabled, whatever the device.
 */
package com.qihoo.haosou.jump;

public class NovelCheck extends CapabilityCheck {

    String tag = null;

    @Override
    public boolean isEnabled() {
        return true;
    }

}
