/*
 * Each share call stores its ShareInfo in the ShareManager singleton, then starts ShareActivity
 * with the async and night-mode flags as extras.
 */
package com.qihoo.haosou.sharecore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.haosou.sharecore.aidl.IShareService;
import com.qihoo.haosou.sharecore.aidl.ShareInfo;

/**
 * Bound service exposing the IShareService interface so other components can open the share screen.
 */
public class ShareService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    IShareService.ShareServiceStub binder = new IShareService.ShareServiceStub() {

        @Override
        public void share(ShareInfo fetcher, boolean isAsync,boolean isNightMode) {
            // The data is stored before the activity starts. A newer call replaces it.
            ShareManager.getInstance().setShareData(fetcher);
            Intent i = new Intent(ShareService.this, ShareActivity.class);
            i.putExtra("is_async",isAsync);
            i.putExtra("is_night_mode",isNightMode);
            // NEW_TASK is required because the activity is started from a Service context, not
            // from an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }
    };
}
