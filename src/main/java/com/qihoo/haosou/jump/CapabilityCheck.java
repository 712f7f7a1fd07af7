/*
 * Base type for checks that report whether a capability is enabled.
 */
package com.qihoo.haosou.jump;

public abstract class CapabilityCheck {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

}
