/*
 * Capability check whose isEnabled always returns true, on any device.
 */
package com.qihoo.haosou.jump;

public class AlwaysEnabledCheck extends CapabilityCheck {
    @Override
    public boolean isEnabled() {
        return true;
    }
}
