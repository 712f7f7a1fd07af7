/*
 * Holds a sync on/off flag in a lazily created singleton. The flag is read from
 * AppSettings.isImageBlockMode once, when the instance is first built, and never refreshed.
 */
package com.qihoo.gaia.favorite;

import com.qihoo.gaia.config.AppSettings;

/**
 * 开关状态，创建时从设置中读取
 */

public class SyncSwitch {
    /**
     * volatile lets the double-checked getInstance hand a fully built instance to other threads.
     */
    private static volatile SyncSwitch instance;

    private SyncSwitch() {
        syncEnabled = AppSettings.isImageBlockMode();
    }

    public static SyncSwitch getInstance() {
        if (instance == null)
            synchronized (SyncSwitch.class) {
                if (instance == null) {
                    instance = new SyncSwitch();
                }
            }
        return instance;
    }

    /**
     * The false initializer runs before the constructor body, so the value read from AppSettings
     * is what remains.
     */
    private boolean syncEnabled = false;

    public boolean isSyncEnabled() {
        return syncEnabled;
    }
}
