/*
 * Feature that only installs AdFilterWebViewClient in init, so ad filtering runs through the
 * view's client extension chain.
 */
package com.qihoo.gaia.browser.feature.Feature_AdFilter;

import com.qihoo.gaia.browser.feature.FeatureBase;

/**
 * 查询广告屏蔽规则，进行广告屏蔽处理
 */
public class Feature_AdFilter extends FeatureBase {

    @Override
    public void init() {
        super.init();
        setExtensionWebViewClient(new AdFilterWebViewClient());
    }
}
