/*
 * Shows or hides a download-progress view in every registered browser UI at once. register gives
 * each WebViewController one manager in a static list, unregister removes it, and showAll and
 * hideAll walk that list. The view is inflated from a ViewStub on first show and then cached;
 * tapping it posts a HomeShownEvent on the event bus.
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

public class DownloadAnimManager {

    private WebViewController controller;
    private DownloadAnimView animView;
    /**
     * Shared by all instances; register never checks for duplicates, so a controller registered
     * twice gets two managers and unregister removes only the first match.
     */
    private static List<DownloadAnimManager> managers = new ArrayList<DownloadAnimManager>();

    public DownloadAnimManager(WebViewController controller){
        this.controller = controller;
    }

    public static void register(WebViewController controller) {
        managers.add(new DownloadAnimManager(controller));
    }

    public static void unregister(WebViewController controller) {
        for(DownloadAnimManager manager:managers){
            if(manager.controller.equals(controller)){
                // Stopping right after remove ends the for-each before it touches the changed
                // list, which would otherwise throw ConcurrentModificationException.
                managers.remove(manager);
                break;
            }
        }
    }

    private void showAnim() {

        if(animView == null){
            ViewStub viewStub = (ViewStub) controller.getWebViewUI().findViewById(R.id.end_view);
            // A ViewStub loses its parent once inflated, so this check keeps inflate from running
            // on a stub that has already been replaced.
            if(viewStub.getParent() != null){
                viewStub.inflate();
            }
            animView = ((DownloadAnimView)controller.getWebViewUI().findViewById(R.id.download_view));
        }
        if(animView != null){
            animView.setVisibility(View.VISIBLE);
            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationEvents.HomeShownEvent homeEvent = new ApplicationEvents.HomeShownEvent();
                    QEventBus.getEventBus().post(homeEvent);
                }
            });
        }

    }

    private void hideAnim() {
        if(animView != null){
            animView.setVisibility(View.GONE);
        }
    }


    public static void showAll() {
        for(DownloadAnimManager manager:managers){
            manager.showAnim();
        }
    }

    public static void hideAll() {
        for(DownloadAnimManager manager:managers){
            manager.hideAnim();
        }
    }
}
