/*
 * A read-only view for the setup task. isEnabled delegates to SettingsStore, which needs the local
 * proxy running and the stored switch on. The instance is built once, from the first caller's
 * context.
 */
package com.qihoo.gaia.settings;

import android.content.Context;

import com.qihoo.gaia.shrpx_api.SettingsStore;

/**
 * The save-flow proxy setting as the setup task reads it; the state lives in SettingsStore.
 */
public class ProxySettings {

    private static ProxySettings instance;
    private final SettingsStore store;

    private ProxySettings(Context context) {
        store = SettingsStore.getInstance(context);
    }

    public static synchronized ProxySettings getInstance(Context context) {
        if (instance == null) {
            instance = new ProxySettings(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return store.isProxyEnabled();
    }
}
