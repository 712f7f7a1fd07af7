/*
 * Decides image loading twice for each page. At page start, the automatic-loading flag follows the
 * mode, whitelist and Wi-Fi check, while network image blocking is chosen separately from the SDK
 * level and a url pattern list. At page finish, both flags are set from the mode decision alone,
 * which replaces whatever network blocking was applied during the load.
 */
package com.qihoo.gaia.browser.feature.Feature_ImageBlock;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou._public.network.ConnectivityMonitor;

import java.util.regex.Pattern;

/**
 * Sets image loading for each page. On start and on finish the block decision comes from the
 * image-block mode setting. In both cases whitelisted urls and Wi-Fi turn
 * blocking off.
 */
public class ImageBlockWebViewClient extends Extension_WebViewClient {

    /**
     * Urls matching any of these whole-url patterns keep network images unblocked during the load
     * on KitKat and later.
     */
    private static final Pattern[] nonBlockNetworkImageUrlPattern = new Pattern[]{
            Pattern.compile("^http(s)?://(\\w+\\.)*4399\\.com/.*"),
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (null != view) {
            boolean blockImages = AppSettings.isImageBlockMode();
            // Because of the && short-circuit, the connectivity lookup runs only when the mode is
            // on.
            if (blockImages && (UrlConfig.isImageBlockWhiteListed(url)
                            || "NETWORK_WIFI".equals(ConnectivityMonitor.getInstance(view.getContext()).getNetworkType())
                    )) {
                blockImages = false;
            }

            view.getSettings().setLoadsImagesAutomatically(!blockImages);

            // Network images are held back while the page loads, except on older SDKs and listed hosts
            boolean blockNetworkImage = true;
            // Starts true, so below KitKat the loop is skipped and network images are never
            // blocked at page start.
            boolean isNonBlockUrl = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isNonBlockUrl = false;
                for (Pattern nonBlockNetworkImagePattern : nonBlockNetworkImageUrlPattern) {
                    if (nonBlockNetworkImagePattern.matcher(url).matches()) {
                        isNonBlockUrl = true;
                        break;
                    }
                }
            }

            if (isNonBlockUrl) {
                blockNetworkImage = false;
            }
            view.getSettings().setBlockNetworkImage(blockNetworkImage);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (null != view) {
            boolean blockImages = AppSettings.isImageBlockMode();
            if (blockImages && (UrlConfig.isImageBlockWhiteListed(url)
                            || "NETWORK_WIFI".equals(ConnectivityMonitor.getInstance(view.getContext()).getNetworkType())
                    )) {
                blockImages = false;
            }
            view.getSettings().setLoadsImagesAutomatically(!blockImages);
            // Example: with the mode on, over mobile data, for a non-whitelisted url, blockImages
            // is true and network images stay blocked; on Wi-Fi it is false, which releases the
            // images held back since page start.
            view.getSettings().setBlockNetworkImage(blockImages);
        }
    }

}
