/*
 * Stand-in for the native ad-filter engine's JS VM holder (see AppInfo). It only keeps the app
 * info and the directory the filter lists are read from.
 */
package com.haosou.filterengine;

public class JsEngine {
    final AppInfo appInfo;
    String fileSystem;

    public JsEngine(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDefaultFileSystem(String path) {
        this.fileSystem = path;
    }
}
