/*
 * Connects a page's file input to the system chooser and back. openFileChooser keeps the page
 * callback, registers this feature once on the event bus named after the activity class, and
 * starts the chooser. onEventMainThread takes the matching result and answers the waiting
 * callback. unInit unregisters from the bus. Only one request is pending at a time.
 */
package com.qihoo.gaia.browser.feature.Feature_UploadFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou._public.eventbus.QEventBus;

/**
 * 文件上传: a file input opens a GET_CONTENT chooser. The activity posts its result on its own
 * event bus (BaseActivity.ActivityResultEvent), and the chosen uri, or null, goes to the page.
 */
public class Feature_UploadFile extends FeatureBase {
    /**
     * Picks this feature's result out of all the activity results posted on the bus.
     */
    public static final int REQUEST_CODE = 0x5546;

    private ValueCallback<Uri> pendingCallback;
    /**
     * Name of the bus this feature is registered on, or null when it is not registered; it keeps
     * the feature from registering twice.
     */
    private String busTag;

    @Override
    public void init() {
        super.init();
        setExtensionWebChromeClient(new Extension_WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                Context context = getWebViewController().getContext();
                if (!(context instanceof Activity)) {
                    // With no activity there is nothing to start the chooser from, so the page is
                    // answered with null at once instead of being left waiting.
                    valueCallback.onReceiveValue(null);
                    return;
                }
                if (pendingCallback != null) {
                    // An older request that is still waiting is answered with null first, so no
                    // page callback is left unanswered when a new chooser opens.
                    pendingCallback.onReceiveValue(null);
                }
                pendingCallback = valueCallback;
                if (busTag == null) {
                    // The tag must be the one the activity posts its ActivityResultEvent under;
                    // here that is the activity's class name.
                    busTag = context.getClass().getName();
                    QEventBus.getEventBus(busTag).register(Feature_UploadFile.this);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // An empty accept type, as from a file input with no accept attribute, allows any
                // file type.
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
            }
        });
    }

    @Override
    public void unInit() {
        super.unInit();
        if (busTag != null) {
            // Unregistering keeps the bus from delivering results to a feature that has been
            // uninitialised.
            QEventBus.getEventBus(busTag).unregister(this);
            busTag = null;
        }
    }

    public void onEventMainThread(BaseActivity.ActivityResultEvent event) {
        // Results of other requests, or results that arrive while nothing is waiting, are ignored.
        if (event.requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        // A cancelled chooser, or RESULT_OK without data, gives null. For example, pressing Back
        // in the chooser sends RESULT_CANCELED, and the page gets null.
        Uri uri = (event.resultCode == Activity.RESULT_OK && event.data != null) ? event.data.getData() : null;
        pendingCallback.onReceiveValue(uri);
        // Cleared so that a repeated event with the same code answers nothing.
        pendingCallback = null;
    }
}
