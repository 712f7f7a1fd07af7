/*
 * Reuses AppItemHolder for a fixed header. bindContainer wires the holder's views into the given
 * container, and bindApp then fills them for one app.
 */
package com.qihoo.gaia.view.appinfo;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.gaia.bean.App;
import com.qihoo.gaia.view.appcard.AppItemHolder;

/**
 * Header of the app detail screen: the app row of AppItemHolder (icon, name, size, download
 * button) bound to the screen's container.
 */
public class DetailHeaderController extends AppItemHolder {
    public android.widget.ImageView iconView;

    public DetailHeaderController(Context context) {
        super(context);
    }

    public void bindContainer(ViewGroup container) {
        bindViews(container);
        // Assigned after bindViews, so it holds whatever icon that call left; reading iconView
        // before bindContainer gives null.
        iconView = icon;
    }

    public void bindApp(int position, ViewGroup convertView, ViewGroup parent, App app) {
        bindView(position, convertView, parent, app);
    }

    /**
     * Only resets the holder through the inherited reset.
     */
    public void destroy() {
        reset();
    }
}
