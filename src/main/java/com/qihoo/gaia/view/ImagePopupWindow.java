/*
 * A popup with save and cancel actions for one image URL. Save closes the popup and starts a
 * download through DownloadHelper. The download gets the cookies stored for the image URL and the
 * page URL as referer.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qihoo.gaia.R;
import com.qihoo.gaia.download.DownloadHelper;

/**
 * Menu shown on a long press on a page image: save the image (a download with the page as
 * referer) or cancel.
 */
public class ImagePopupWindow extends PopupWindow {

    public ImagePopupWindow(final Context context, final WebView webView, final String imageUrl) {
        // Sized to its content; the final true makes the popup focusable, so it receives key and
        // outside touch events.
        super(LayoutInflater.from(context).inflate(R.layout.image_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // setOutsideTouchable depends on a background being set on older Android versions; a
        // transparent one leaves the look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Read once at construction, so a later navigation of the WebView does not change the
        // referer. A null WebView gives an empty referer.
        final String referer = webView != null ? webView.getUrl() : "";
        View content = getContentView();
        content.findViewById(R.id.image_popup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cookies are read at click time for the image's own URL, so the download sends
                // what the WebView's cookie store holds for that address.
                String cookies = CookieManager.getInstance().getCookie(imageUrl);
                DownloadHelper.downloadFile(context, imageUrl, null, "", null, 0, cookies, referer);
            }
        });
        content.findViewById(R.id.image_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
