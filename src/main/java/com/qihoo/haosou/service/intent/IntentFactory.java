/*
 * Returns a new explicit intent on every call, so callers can add extras without affecting each
 * other.
 */
package com.qihoo.haosou.service.intent;

import android.content.Intent;

/**
 * Builds the intent that opens the browser from a notification, tagging the source in the "from"
 * extra. Callers add "url" and "src".
 */
public class IntentFactory {
    public static Intent createIntent(String src) {
        Intent intent = new Intent();
        intent.setClassName("com.qihoo.gaia", "com.qihoo.gaia.activity.BrowserActivity");
        intent.putExtra("from", src);
        // NEW_TASK lets the intent start from a non-activity context such as a service; CLEAR_TOP
        // reuses a browser activity already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
