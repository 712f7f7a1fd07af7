/*
 * Shows the details of one app that arrives as a serialized extra under "app_bean". onCreate binds
 * the header through DetailHeaderController, loads the icon with the Volley ImageLoader, sets the
 * title and requests the detail JSON. The response's "data" object is parsed with Gson into
 * appDetail, and detailHandler then fills the screenshot strip, version, update date, author and
 * description. While the activity is resumed, a receiver for "gaia_brocast_download" rebinds the
 * header when a broadcast's download URL equals the app's down_url. The app and appDetail fields
 * are shared by these callbacks.
 */
package com.qihoo.gaia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.App;
import com.qihoo.gaia.bean.AppDetail;
import com.qihoo.gaia.config.NetUtils;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.handler.SafeHandler;
import com.qihoo.gaia.view.appinfo.CenterCropImageTarget;
import com.qihoo.gaia.view.appinfo.DetailHeaderController;
import com.qihoo.gaia.view.appinfo.FitCenterImageTarget;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.callback.ResponseHandler;
import com.qihoo.haosou.core.floatwindow.FinalHttp;
import com.qihoo.haosou.msearchpublic.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoActivity extends BaseActivity {
	DetailHeaderController viewController;
	private TextView titleView;
	private ViewGroup container;
	private App app;
	private LinearLayout snapLayout;
	private TextView versionText;
	private TextView updateText;
	private TextView authorText;
	private TextView detailText;
	private AppDetail appDetail;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);
		viewController = new DetailHeaderController(this);
		container = (ViewGroup) findViewById(R.id.main_container);
		snapLayout = (LinearLayout)findViewById(R.id.snap_layout);
		detailText = (TextView)findViewById(R.id.detal);
		versionText = (TextView)findViewById(R.id.version);
		updateText = (TextView)findViewById(R.id.update);
		authorText = (TextView)findViewById(R.id.auther);
		viewController.bindContainer(container);
		titleView = (TextView)findViewById(R.id.back);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageLoader = HttpManager.getInstance().getImageLoader();
		// If reading the extra throws, onCreate returns early, so the header stays unbound, no
		// request is sent and app stays null.
		try {
			app = (App)getIntent().getSerializableExtra("app_bean");
		} catch (Exception e) {
			return;
		}
		// Only a non-null app is bound and loaded, since loadAppDetail reads app.id.
		if(app!=null){
		viewController.bindApp(0, container, container, app);
		CenterCropImageTarget iconTarget = new CenterCropImageTarget(viewController.iconView,QihooApplication.getInstance(),ImageView.ScaleType.CENTER_CROP,true);
		// With maxWidth and maxHeight 0, Volley's ImageLoader decodes the icon without
		// downscaling.
		imageLoader.get(app.logo_url, iconTarget, 0, 0);
		titleView.setText(app.name);
		loadAppDetail();
		}
	}
	
	private void loadAppDetail(){
		FinalHttp fh = new FinalHttp();
		// The numeric id becomes a string through concatenation with "". The response body arrives
		// in onSuccess as a String.
		fh.get(NetUtils.buildAppDetailUrl(app.id+"","test"), new ResponseHandler(){

			@Override
			public void onSuccess(Object arg) {
				parseAppDetail((String)arg);
			}
			
			// Only JSONException is caught. On such an error no message is sent, so the detail
			// views keep their layout defaults, but super.onSuccess still gets the raw string.
			public void parseAppDetail(String json){
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject dataJson = jsonObject.getJSONObject("data");
					Gson gson = new Gson();
					appDetail = gson.fromJson(dataJson.toString(), new TypeToken<AppDetail>(){}.getType());
					// View updates are left to detailHandler, which reads the appDetail field set
					// on the line above.
					detailHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					LogUtil2.logException(e);
				}
				super.onSuccess(json);
			}
			
		});
	}
	private SafeHandler detailHandler = new SafeHandler(this){
		@Override
		public void handleMessage(Message msg) {
			// When parsing produced no object, none of the detail views change.
			if(appDetail!=null){
				if(!TextUtils.isEmpty(appDetail.getSoft_snap_url())){
				// The URLs are comma-separated. For example, "a.png,b.png" adds two image views,
				// each followed by a 6dp spacer, so the strip also ends with a spacer.
				String[] snapUrls = appDetail.getSoft_snap_url().split(",");
				for(String snapUrl:snapUrls){
					ImageView imagView = new ImageView(AppInfoActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
					imagView.setLayoutParams(params);
					FitCenterImageTarget target = new FitCenterImageTarget(imagView, QihooApplication.getInstance(), ImageView.ScaleType.FIT_CENTER, true);
					// Width is unbounded (0), and height is capped at 240dp converted to pixels
					// for the current density.
					imageLoader.get(snapUrl, target,0, DensityUtil.dip2px(QihooApplication.getInstance(), 240.0F));
					snapLayout.addView(imagView);
					View v = new View(AppInfoActivity.this);
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(QihooApplication.getInstance(), 6.0F), LinearLayout.LayoutParams.MATCH_PARENT);
					v.setLayoutParams(p1);
					snapLayout.addView(v);
				}
				}
			versionText.setText(getString(R.string.version_label)+appDetail.getVersion_name());
			// Only the part before the first space is kept, so "X Y" shows as "X".
			updateText.setText(getString(R.string.update_label)+appDetail.getUpdate_time().split(" ")[0]);
			String auther = appDetail.getSoft_corp_name();
			// A null or empty corporation name falls back to the author_unkown string.
			if(TextUtils.isEmpty(auther)){
				auther = getString(R.string.author_unkown);
			}
			authorText.setText(getString(R.string.author_label)+auther);
			detailText.setText(appDetail.getSoft_brief());
			super.handleMessage(msg);
			}
		}
	};
	
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil2.log(action);
			
			if (action
					.equals("gaia_brocast_download")) {
				DownloadBean bean = intent.getParcelableExtra("gaia_id_bean");
				// Only broadcasts for this app's download URL rebind the header, using the same
				// arguments as onCreate.
				if(bean!=null&&bean.url.equals(app.down_url)
						){
					viewController.bindApp(0, container, container, app);
				}
			}
		}
	};

	@Override
	public void onPause() {
		// This is paired with the registration in onResume, so broadcasts arrive only while the
		// activity is in the foreground. Android throws IllegalArgumentException when a receiver
		// that is not registered is unregistered.
		unregisterReceiver(downloadReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter(
				"gaia_brocast_download");
		registerReceiver(downloadReceiver, filter);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The header controller is released before the activity finishes its own teardown.
		viewController.destroy();
		super.onDestroy();
	}
}
