/*
 * Builds an intent with the action com.qihoo.gaia.pushservice, the given lifecycle label as the
 * "from" extra, and the new-task and clear-top flags.
 */
package com.qihoo.haosou.service.weather;

import android.content.Intent;

public class PushIntentFactory {
    public static Intent createPushIntent(String lifcycle){
        Intent service = new Intent("com.qihoo.gaia.pushservice");
        service.putExtra("from", lifcycle);
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return service;
    }
}
