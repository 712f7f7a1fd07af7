/*
 * Keeps a static registry of one controller per WebViewController, so that a download start can
 * show the download animation view in every registered WebView UI at once. A controller must be
 * attached before showAll or hideAll reach its view, and detach removes the first entry whose
 * controller equals the given one. The view is inflated lazily on the first show and then cached.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import android.view.View;
import android.view.ViewStub;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.util.ArrayList;
import java.util.List;

public class DownloadAnimController {
    /**
     * Shared across all WebViews; attach adds without checking for duplicates, so attaching the
     * same controller twice creates two entries.
     */
    private static List<DownloadAnimController> instances = new ArrayList<DownloadAnimController>();

    private WebViewController webViewController;
    private DownloadAnimView animView;

    public DownloadAnimController(WebViewController webViewController) {
        this.webViewController = webViewController;
    }

    public static void attach(WebViewController webViewController) {
        instances.add(new DownloadAnimController(webViewController));
    }

    public static void detach(WebViewController webViewController) {
        for (DownloadAnimController dac : instances) {
            // Stopping right after remove keeps the for-each iterator from being advanced over the
            // modified list, which would throw ConcurrentModificationException.
            if (dac.webViewController.equals(webViewController)) {
                instances.remove(dac);
                break;
            }
        }
    }

    private void show() {
        if (animView == null) {
            ViewStub viewStub = ((ViewStub) webViewController.getWebViewUI().findViewById(R.id.end_view));
            // A ViewStub has a parent only until it is inflated, so this check keeps inflate from
            // running twice on the same stub.
            if (viewStub.getParent() != null) {
                viewStub.inflate();
            }
            animView = ((DownloadAnimView) webViewController.getWebViewUI().findViewById(R.id.download_view));
        }

        if (animView != null) {
            animView.setVisibility(View.VISIBLE);
            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animation posts VisibilityEvent(false) on the event bus.
                    QEventBus.getEventBus().post(new ApplicationEvents.VisibilityEvent(false));
                }
            });
        }
    }

    private void hide() {
        if (animView != null) {
            animView.setVisibility(View.GONE);
        }
    }

    public static void showAll() {
        for (DownloadAnimController dac : instances) {
            dac.show();
        }
    }

    public static void hideAll() {
        for (DownloadAnimController dac : instances) {
            dac.hide();
        }
    }
}
