/*
 * Builds two WebViewController setups: a plain controller with a small feature set, and a
 * MultitabWebview with the full set. Every call creates a new controller and new feature objects,
 * so no feature instance is shared between views. Both factories enable JS injection and JS
 * interfaces before registering any feature. Features are registered with plain addFeature, with
 * insertFeature at a named level, or with addFeature anchored to an already registered class
 * through FeaturePriority.keyOf.
 */
package com.qihoo.gaia.browser.features;

import android.content.Context;

import com.qihoo.gaia.browser.feature.Feature_ActivityLauncher.Feature_ActivityLauncher;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.Feature_AdFilter;
import com.qihoo.gaia.browser.feature.Feature_AntiFraud.Feature_AntiFraud;
import com.qihoo.gaia.browser.feature.Feature_BawdryFilter.Feature_BawdryFilter;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.Feature_DownloadFile_Multitab;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.Feature_DownloadFile_Simple;
import com.qihoo.gaia.browser.feature.Feature_E12306.Feature_E12306;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.gaia.browser.feature.Feature_FontSize.Feature_FontSize;
import com.qihoo.gaia.browser.feature.Feature_HTML5VideoFullScreen.Feature_HTML5VideoFullScreen;
import com.qihoo.gaia.browser.feature.Feature_History.Feature_History;
import com.qihoo.gaia.browser.feature.Feature_ImageBlock.Feature_ImageBlock;
import com.qihoo.gaia.browser.feature.Feature_ImageViewPlugin.Feature_ImageViewPlugin;
import com.qihoo.gaia.browser.feature.Feature_InnerSearch.Feature_InnerSearch;
import com.qihoo.gaia.browser.feature.Feature_LocationWithNoGDMap.Feature_LocationWithNoGDMap;
import com.qihoo.gaia.browser.feature.Feature_MapPlugin.Feature_MapPlugin;
import com.qihoo.gaia.browser.feature.Feature_MuteBGAudio.Feature_MuteBGAudio;
import com.qihoo.gaia.browser.feature.Feature_NaviChannel.Feature_NaviChannel;
import com.qihoo.gaia.browser.feature.Feature_NetworkDiagnose.Feature_NetworkDiagnose;
import com.qihoo.gaia.browser.feature.Feature_OpenInApp.Feature_OpenInApp;
import com.qihoo.gaia.browser.feature.Feature_OpenNewWindow.Feature_OpenNewWindow;
import com.qihoo.gaia.browser.feature.Feature_PerformanceStatistic.Feature_PerformanceStatistic;
import com.qihoo.gaia.browser.feature.Feature_ProgressBar.Feature_ProgressBar;
import com.qihoo.gaia.browser.feature.Feature_SaveFlow.Feature_SaveFlow;
import com.qihoo.gaia.browser.feature.Feature_Snapshot.Feature_Snapshot;
import com.qihoo.gaia.browser.feature.Feature_UploadFile.Feature_UploadFile;
import com.qihoo.gaia.browser.feature.Feature_UserInfoParamsPatcher.Feature_UserInfoParamsPatcher;
import com.qihoo.gaia.browser.feature.Feature_VideoPlugin.Feature_VideoPlugin;
import com.qihoo.gaia.browser.feature.Feature_barcode.Feature_Barcode;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.multitab.MultitabWebview;

/**
 * Only static factory methods; the class holds no state.
 */
public class FeatureSetFactory {

	/**
	 * 置入View的基础功能集合
	 */
	public static WebViewController createDefaultFeatures(Context context) {
		// A plain WebViewController, unlike the MultitabWebview below; the two factories also
		// differ in download feature, Simple here versus Multitab there.
		WebViewController wvCtrl = new WebViewController(context);

		wvCtrl.setJsInjectEnabled(true);
		wvCtrl.setJsInterfaceEnabled(true);

		/**
		 * 错误页
		 */
		wvCtrl.insertFeature(new Feature_ErrorPage(), WebViewController.FeaturePriority.highLevel());

		// 下载插件
		wvCtrl.addFeature(new Feature_DownloadFile_Simple());

		wvCtrl.addFeature(new Feature_BawdryFilter());

		// 单图的图片框架优化插件
		wvCtrl.addFeature(new Feature_ImageViewPlugin());
		
		// 全屏视频播放器功能
		wvCtrl.addFeature(new Feature_HTML5VideoFullScreen());
		
		// 事件分发处理插件，最高优先级
		wvCtrl.insertFeature(new Feature_ActivityLauncher(), WebViewController.FeaturePriority.highLevel());

		// The returned controller carries six features: ErrorPage and ActivityLauncher inserted at
		// highLevel, and four added with plain addFeature.
		return wvCtrl;
	}

	public static WebViewController createMultitabFeatures(Context context) {
		// Typed as WebViewController, so only that class's methods are used while configuring the
		// MultitabWebview.
		WebViewController wvCtrl = new MultitabWebview(context);

		wvCtrl.setJsInjectEnabled(true);
		wvCtrl.setJsInterfaceEnabled(true);

        /* =============================================================================================*/
        /**
         * 功能优先：
         *
         * Feature_ActivityLauncher 优先级：0
         *
         * Feature_VideoPlugin 优先级：1
         *
         * Feature_OpenNewWindow  优先级：2
         *
         * Feature_SaveFlow    优先级 3
         */
        /* =============================================================================================*/

		// 事件分发处理插件
		wvCtrl.insertFeature(new Feature_ActivityLauncher(), WebViewController.FeaturePriority.highLevel());

		// 视频播放器功能，排在Feature_ActivityLauncher之后
		wvCtrl.addFeature(new Feature_VideoPlugin(), WebViewController.FeaturePriority.keyOf(Feature_ActivityLauncher.class));

		// 新开页面功能，排在Feature_VideoPlugin之后
		wvCtrl.addFeature(new Feature_OpenNewWindow(), WebViewController.FeaturePriority.keyOf(Feature_VideoPlugin.class));

		// 排在Feature_OpenNewWindow之后
		wvCtrl.addFeature(new Feature_SaveFlow(), WebViewController.FeaturePriority.keyOf(Feature_OpenNewWindow.class));

		// Each keyOf call above names the class registered on the line just before it, so moving
		// one above its anchor would name a feature not yet registered. From here on, plain
		// addFeature is used except for NaviChannel and ErrorPage.
		wvCtrl.addFeature(new Feature_ProgressBar());

		// 文件上传
		wvCtrl.addFeature(new Feature_UploadFile());

		// 下载插件
		wvCtrl.addFeature(new Feature_DownloadFile_Multitab());

		/**
		 * 查询广告屏蔽规则，进行广告屏蔽处理
		 */
		wvCtrl.addFeature(new Feature_AdFilter());

		/**
		 * 12306功能
		 */
		wvCtrl.addFeature(new Feature_E12306());

		// NaviChannel is the only feature placed at normalLevel.
		wvCtrl.insertFeature(new Feature_NaviChannel(), WebViewController.FeaturePriority.normalLevel());
		// 全屏视频播放器插件
		wvCtrl.addFeature(new Feature_HTML5VideoFullScreen());
		
		wvCtrl.addFeature(new Feature_ImageBlock());
		// 字号设置
		wvCtrl.addFeature(new Feature_FontSize());
		// 页内查找
		wvCtrl.addFeature(new Feature_InnerSearch());

		// 网页错误页
		wvCtrl.insertFeature(new Feature_ErrorPage(),WebViewController.FeaturePriority.highLevel());
		
		wvCtrl.addFeature(new Feature_History());
		wvCtrl.addFeature(new Feature_MapPlugin());
		wvCtrl.addFeature(new Feature_PerformanceStatistic());
		
		wvCtrl.addFeature(new Feature_MuteBGAudio());
		wvCtrl.addFeature(new Feature_OpenInApp());
		
		// ImageViewPlugin, BawdryFilter and HTML5VideoFullScreen are registered by both factories,
		// each time as a fresh instance.
		wvCtrl.addFeature(new Feature_ImageViewPlugin());
		
		wvCtrl.addFeature(new Feature_BawdryFilter());
		
		wvCtrl.addFeature(new Feature_NetworkDiagnose());
		wvCtrl.addFeature(new Feature_UserInfoParamsPatcher());

		// 反欺诈
		wvCtrl.addFeature(new Feature_AntiFraud()); 
		// 二维码
		wvCtrl.addFeature(new Feature_Barcode());
		// 页面快照
		wvCtrl.addFeature(new Feature_Snapshot());
		wvCtrl.addFeature(new Feature_LocationWithNoGDMap());
		
		// The returned controller carries 28 features: two inserted at highLevel, one at
		// normalLevel, three chained by keyOf, and 22 through plain addFeature.
		return wvCtrl;
	}

}
