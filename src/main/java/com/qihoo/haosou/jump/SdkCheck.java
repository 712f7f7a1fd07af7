/*
 * Capability check enabled on API level 14 (Ice Cream Sandwich) or later; AppPackageCache uses it
 * to add the reader entry.
 */
package com.qihoo.haosou.jump;

import android.os.Build;

import java.util.regex.Pattern;

public class SdkCheck extends CapabilityCheck {

    private Pattern qnovelUrlPattern = Pattern.compile("^qnovel://(detail|search|shelf|home|reader)(\\/(.*))?");

    @Override
    public boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
