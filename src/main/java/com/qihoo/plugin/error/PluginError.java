/*
 * Each constant carries a fixed int, and listeners receive that int rather than the enum, so codes
 * must stay distinct.
 */
package com.qihoo.plugin.error;

/**
 * Error codes handed to IPluginLoadListener.onError.
 */
public enum PluginError {
    NO_SUITABLE_PLUGIN(1),
    APK_FILE_NOT_EXISTS(2);

    private final int code;

    PluginError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
