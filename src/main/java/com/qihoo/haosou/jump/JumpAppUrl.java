/*
 * Returns the package-list script from JsScripts unchanged.
 */
package com.qihoo.haosou.jump;

/**
 * The script that tells pages which apps are installed (openinapp_packagename_list).
 */
public class JumpAppUrl {

    public static String get() {
        return JsScripts.getPackageListScript();
    }
}
