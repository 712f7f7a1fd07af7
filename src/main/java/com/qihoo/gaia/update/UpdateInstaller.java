/*
 * Sends one install-or-open report to the stats server as a GET. It carries the open type, the
 * previous version and the first-start flag, plus the common user info params. It blocks on the
 * request, so it must run off the main thread, and the reply body is discarded.
 */
package com.qihoo.gaia.update;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.URLEncoder;

/**
 * Reports how this start came about: info = {open type ("first_install" or "open"), the version
 * code it was updated from, or ""}, plus whether it is the first start of this install.
 */
public class UpdateInstaller {

    public static final String INSTALL_COUNT_URL = "http://stats.example/gaia_app/install.htm?";

    public static boolean install(String[] info, boolean firstInstall) {
        // An array with fewer than two entries is rejected before any request is made. Extra
        // entries are ignored.
        if (info == null || info.length < 2) {
            return false;
        }
        try {
            // Null entries become empty values. For example, {"open", null} with firstInstall
            // false gives type=open&prev=&first=0 followed by the user params.
            String url = INSTALL_COUNT_URL + "type=" + URLEncoder.encode(info[0] == null ? "" : info[0], "utf-8")
                    + "&prev=" + URLEncoder.encode(info[1] == null ? "" : info[1], "utf-8")
                    + "&first=" + (firstInstall ? 1 : 0)
                    + UrlCount.getUserInfoParam(QihooApplication.getInstance());
            UpdateChecker.fetch(url);
            // True once the server has answered 200. The body itself is not checked.
            return true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }
    }
}
