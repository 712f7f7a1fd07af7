/*
 * Builds the About screen: it shows the app version, opens fixed pages either in BrowserActivity
 * or, for bundled HTML assets, in SettingWebInfoActivity, and hides developer tools behind tap
 * gestures. Taps on the title and on the version text share clickCount and lastClickTime. Four
 * quick title taps reveal the web test panel. Each version tap restarts a one-second timer, and
 * when its message is handled on the thread that ran onCreate, five or more counted taps turn on
 * debug mode. Debug mode shows the hidden views, enables debug logging and WebView debugging, and
 * posts a DebugModeEvent on this activity's named event bus. The bus registration in onCreate is
 * paired with unregistering in onDestroy.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.SearchPerformanceTester;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.constants.AppConstants;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class SettingVersionActivity extends BaseActivity {
    private View jsFilterItem;
    private View netDiagnoseView;
    private CheckBox jsFilterCheckBox;
    private EditText m2ValueEdit;
    private CheckBox queryLogCheckBox;
    private Button performanceTestButton;
    private EditText performanceServerEdit;
    private LinearLayout web_test_ll;
    private EditText web_test_et;
    private Button web_test_bt;
    private Button web_test_bt_close;
    private TextView web_test_tv;
    private TextView textView;

    private TextView version;
    private View queryLogLayout;
    /**
     * Pending version-tap task; it is cancelled and replaced on every version tap, so only the
     * newest tap's one-second countdown reaches messageHandler.
     */
    private TimerTask clickResetTask;
    private Timer clickResetTimer;
    private Handler messageHandler;
    /**
     * Length of the current run of taps, each within clickInterval of the one before. The title
     * and version listeners share it, so mixed taps count toward either threshold; e.g. three
     * version taps then one quick title tap reach 4 and open the web test panel.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Milliseconds allowed between taps for them to stay in one run, and also the delay before a
     * version-tap countdown fires.
     */
    private long clickInterval = 1000;
    private boolean jsFilterEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any DebugModeEvent can be posted from handleMessage; onDestroy
        // unregisters from the same named bus.
        QEventBus.getEventBus("SettingVersionActivity").register(this);

        setContentView(R.layout.activity_setting_version);


        textView = (TextView) findViewById(R.id.back);
        textView.setText(R.string.about);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version = (TextView) findViewById(R.id.textview_appversion);
        if (version != null) {
            String versionName = QihooApplication.getInstance().getVersionName();
            version.setText(versionName);
        }
        // Only when no network is available, the build number and channel read from assets are
        // appended to the version text. For example, version 2.1 with build 345 and channel abc
        // becomes "2.1_345 abc", and an empty build number drops the underscore, giving "2.1 abc".
        // A failed asset read is logged and leaves the plain version name.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                String channel =
                        ConfigLoader.readAssetValue(getApplicationContext(), "BUILD_TIME", "channel");
                String buildNumberBeta = ConfigLoader.readAssetValue(getApplicationContext(),
                        "BUILD_NUMBER", "build_number");
                version.setText(version.getText() + (buildNumberBeta.equals("") ? "" : "_")
                        + buildNumberBeta + " " + channel);
            } catch (Exception e) {
                LogUtil2.error(e);
            }
        }

        // 微博
        findViewById(R.id.setting_btn_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing BrowserActivity in the task come
                // forward, closing activities above it, instead of stacking a new copy on top.
                new IntentBuilder(SettingVersionActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", UrlConfig.weiboUrl)
                        .putExtra("intent_from_where", "intent_from_self")
                        .setTargetClass(BrowserActivity.class).start();

            }
        });

        // 论坛
        findViewById(R.id.setting_btn_bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new IntentBuilder(SettingVersionActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", UrlConfig.forumUrl)
                        .putExtra("intent_from_where", "intent_from_self")
                        .setTargetClass(BrowserActivity.class).start();

            }
        });

        // 网站
        findViewById(R.id.setting_btn_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentBuilder(SettingVersionActivity.this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", UrlConfig.soAppUrl)
                        .putExtra("intent_from_where", "intent_from_self")
                        .setTargetClass(BrowserActivity.class).start();
            }
        });

        // 隐私保护声明
        findViewById(R.id.setting_btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bundled asset pages open in SettingWebInfoActivity, which reads the title and
                // url extras and loads the url in its own WebView.
                new IntentBuilder(SettingVersionActivity.this).setTargetClass(SettingWebInfoActivity.class)
                        .putExtra("title", getResources().getString(R.string.privacy_statement))
                        .putExtra("url", "file:///android_asset/html/privacy_statement.html")
                        .start();

            }
        });

        // 用户体验改进计划
        findViewById(R.id.setting_btn_experience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new IntentBuilder(SettingVersionActivity.this).setTargetClass(SettingUserHelpActivity.class)
            	.start();
            }
        });

        // 软件使用许可协议
        findViewById(R.id.setting_btn_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentBuilder(SettingVersionActivity.this).setTargetClass(SettingWebInfoActivity.class)
                        .putExtra("title", getResources().getString(R.string.service_agreement))
                        .putExtra("url", "file:///android_asset/html/software_statement.html")
                        .start();
            }
        });
        // A title tap within clickInterval of the previous tap extends the run; any other tap
        // starts a new run at 1. At four the web test panel opens and the count restarts at 1, so
        // taps at 0, 400, 800 and 1200 ms open it, while a 1500 ms gap anywhere starts over.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= clickInterval) {
                    clickCount++;
                } else {
                    clickCount = 1;
                }
                LogUtil2.debug("dev","" + clickCount);
                if (clickCount >= 4) {
                    showWebTest();
                    clickCount = 1;
                }
                lastClickTime = currentTime;
            }
        });
        // Wires the panel that showWebTest makes visible, so it must run after setContentView.
        initWebTestViews();

        // 用户保护引导
        findViewById(R.id.setting_btn_protect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new IntentBuilder(SettingVersionActivity.this).setTargetClass(SettingWebInfoActivity.class)
                        .putExtra("title", getResources().getString(R.string.setting_protect_guide))
                        .putExtra("url", "file:///android_asset/html/protect_guide.html")
                        .start();

            }
        });

        jsFilterItem = findViewById(R.id.setting_btn_JS_filter);
        jsFilterCheckBox = (CheckBox) findViewById(R.id.setting_check_JS_filter);
        jsFilterEnabled = true;
        // The JS filter row shows only when the log is in debug mode and the static hidden-parts
        // flag is set, either earlier in this process or by the version-tap gesture; otherwise it
        // is removed from the layout.
        if (Log.isDebugMode() && AppConstants.sShowHideParts) {
            jsFilterItem.setVisibility(View.VISIBLE);
            jsFilterCheckBox.setChecked(jsFilterEnabled);
        } else {
            jsFilterItem.setVisibility(View.GONE);
        }
        // Tapping anywhere on the row toggles the checkbox, so the whole row acts as its hit area.
        jsFilterItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jsFilterCheckBox.setChecked(!jsFilterCheckBox.isChecked());
            }
        });
        jsFilterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        
        ImageView logoImageView = (ImageView)findViewById(R.id.imageview_about_logo);
        // With theme id 1, the logo is drawn through a gray multiply filter, which darkens it.
        if(AppSettings.getThemeId() == 1){
            logoImageView.setColorFilter(new PorterDuffColorFilter(Color.GRAY,  PorterDuff.Mode.MULTIPLY));
        }

        TextView appVersion = (TextView)findViewById(R.id.textview_appversion);
        if(appVersion != null){
            // Version taps are counted like title taps, but the threshold is checked by
            // messageHandler only after a full clickInterval passes with no further tap. For
            // example, five taps 200 ms apart reach clickCount 5, and one second after the last
            // tap debug mode turns on.
            appVersion.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if(currentTime - lastClickTime <= clickInterval){
                        clickCount++;
                    }else{
                        clickCount = 1;
                    }
                    scheduleClickReset();
                    lastClickTime = currentTime;
                }
            });
        }
        // Created on the thread running onCreate, so the messages sent from the Timer thread are
        // handled on that thread and can touch views. It reads queryLogLayout and the other views
        // assigned below; these are already set, because the message can only be handled after
        // onCreate returns.
        messageHandler = new Handler(){
            public void handleMessage(Message msg) {
                LogUtil2.info("SettingVersionActivity", "click for " + clickCount + " times");
                // Fewer than five taps skip straight to resetting the counter.
                if(clickCount >= 5){
                    // The log file is named after the current process with colons replaced by
                    // dashes; e.g. a process app:push logs to app-push.log in the fixed directory.
                    Log.setLogFilePath(String.format("/sdcard/360gaia/log/%s.log",
                            QihooApplication.getInstance().getCurrentProcessName(SettingVersionActivity.this)
                                    .replaceAll(":", "-")));
                    LogUtil2.setDebugEnabled(true);
                    Toast.makeText(getApplicationContext(), "日志已开启调试模式", Toast.LENGTH_SHORT).show();
                    // Because this flag is static, the hidden parts stay visible on later openings
                    // of this screen in the same process, since onCreate reads it below.
                    AppConstants.sShowHideParts = true;
                    // Posted on the same named bus this activity registered with, so that
                    // onEventMainThread can reveal the JS filter row.
                    QEventBus.getEventBus("SettingVersionActivity").post(new DebugModeEvent());
                    queryLogLayout.setVisibility(View.VISIBLE);
                    performanceTestButton.setVisibility(View.VISIBLE);
                    performanceServerEdit.setVisibility(View.VISIBLE);
                    netDiagnoseView.setVisibility(View.VISIBLE);
                    findViewById(R.id.performance_title).setVisibility(View.VISIBLE);
                    if(m2ValueEdit != null){
                        m2ValueEdit.setVisibility(View.VISIBLE);
                    }
                    // setWebContentsDebuggingEnabled exists from KitKat on. It is static, so
                    // Method.invoke ignores the WebView.class receiver, and any reflection
                    // exception is caught and ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        try {
                            Class cls = WebView.class;
                            Method method = cls.getDeclaredMethod("setWebContentsDebuggingEnabled", boolean.class);
                            if (method != null){
                                method.invoke(WebView.class, true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Cancels the Timer whose task just fired and zeroes the count, so the next
                // version tap starts a fresh run.
                clickResetTimer.cancel();
                clickCount = 0;

                super.handleMessage(msg);
            };
        };
        queryLogLayout = findViewById(R.id.query_log_layout);
        queryLogCheckBox = (CheckBox)findViewById(R.id.setting_check_query_log);
        performanceTestButton = (Button)findViewById(R.id.btn_performance_test);
        performanceServerEdit = (EditText)findViewById(R.id.edit_performance_test_server);
        netDiagnoseView = findViewById(R.id.setting_btn_net_diagnose);

        // The developer-only views follow the static flag, so once unlocked they stay shown for
        // the rest of the process.
        queryLogLayout.setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
        performanceTestButton.setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
        performanceServerEdit.setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
        // Prefills the server field with the tester's current search URL, so the next test reuses
        // it unless the field is edited.
        performanceServerEdit.setText(SearchPerformanceTester.getInstance().getSearchUrl());
        netDiagnoseView.setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
        findViewById(R.id.performance_title).setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
        m2ValueEdit = (EditText)findViewById(R.id.m2value);
        if(m2ValueEdit != null){
            m2ValueEdit.setVisibility(AppConstants.sShowHideParts ? View.VISIBLE : View.GONE);
            m2ValueEdit.setText(DeviceUtils.getVerifyId(this));
        }

        performanceTestButton.setOnClickListener(performanceTestListener);
        // The checkbox mirrors the static LogUtil2.queryLogEnabled flag and writes each change
        // straight back to it.
        queryLogCheckBox.setChecked(LogUtil2.queryLogEnabled);
        queryLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil2.queryLogEnabled = isChecked;
            }
        });
        netDiagnoseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IntentBuilder(view.getContext()).setTargetClass(NetworkDiagnoseActivity.class).start();
            }
        });
    }

    /**
     * Binds the web test panel. The apply button points SearchConfig.baseUrl at the typed URL and
     * stores it, or, if the field is empty, restores defaultBaseUrl and clears the stored URL. The
     * close button also hides the panel and clears the open flag. At start, the panel reappears if
     * the open flag is stored, and the field is refilled with the stored URL.
     */
    private void initWebTestViews() {
        web_test_ll = (LinearLayout)findViewById(R.id.web_test_ll);
        web_test_tv = (TextView) findViewById(R.id.web_test_tv);
        web_test_et = (EditText) findViewById(R.id.web_test_et);
        web_test_bt = (Button) findViewById(R.id.web_test_bt);
        web_test_bt_close = (Button) findViewById(R.id.web_test_bt_close);
        web_test_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingVersionActivity.this,"测试已关闭，已更换为线上地址",Toast.LENGTH_SHORT).show();
                web_test_ll.setVisibility(View.GONE);
                AppSettings.setWebTestUrl("");
                AppSettings.setWebTestOpen(false);
                SearchConfig.baseUrl = SearchConfig.defaultBaseUrl;
            }
        });
        web_test_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is false for whitespace-only text, so such text becomes the
                // base URL exactly as typed.
                if (!TextUtils.isEmpty(web_test_et.getText().toString())) {
                    SearchConfig.baseUrl = web_test_et.getText().toString();
                    AppSettings.setWebTestUrl(web_test_et.getText().toString());
                    Toast.makeText(SettingVersionActivity.this,"已更换为测试地址",Toast.LENGTH_SHORT).show();
                } else {
                    AppSettings.setWebTestUrl("");
                    SearchConfig.baseUrl = SearchConfig.defaultBaseUrl;
                    Toast.makeText(SettingVersionActivity.this,"已更换为线上地址",Toast.LENGTH_SHORT).show();
                }

            }
        });
        if (AppSettings.isWebTestOpen()) {
            web_test_ll.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(AppSettings.getWebTestUrl())) {
            web_test_et.setText(AppSettings.getWebTestUrl());
        }
    }

    /**
     * Persists the open flag so that initWebTestViews shows the panel again the next time this
     * screen is created.
     */
    protected void showWebTest() {
        web_test_ll.setVisibility(View.VISIBLE);
        AppSettings.setWebTestOpen(true);
    }

    /**
     * Marker event with no payload; only its type carries meaning.
     */
    public static class DebugModeEvent{

    }
    /**
     * Reacts to the DebugModeEvent type that handleMessage posts on the bus registered in
     * onCreate; the JS filter row is shown only while Log.isDebugMode() holds.
     */
    public void onEventMainThread(DebugModeEvent event){
        if(event!=null) {
            if (Log.isDebugMode()) {
                jsFilterEnabled = true;
                jsFilterItem.setVisibility(View.VISIBLE);
                jsFilterCheckBox.setChecked(jsFilterEnabled);
            }
        }
    }
    /**
     * Restarts the one-second countdown. The previous task is cancelled so only the newest tap's
     * message arrives, and a new Timer runs the new task on its own thread, which hands off to
     * messageHandler.
     */
    private void scheduleClickReset() {
        if (clickResetTask != null) {
            clickResetTask.cancel();
        }
        clickResetTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                messageHandler.sendMessage(msg);
            }
        };
        clickResetTimer = new Timer();
        clickResetTimer.schedule(clickResetTask, clickInterval);
    }

    @Override
    protected void onDestroy() {
        QEventBus.getEventBus("SettingVersionActivity").unregister(this);
        super.onDestroy();
    }
    /**
     * The tester is registered and given the trimmed URL from the field before BrowserActivity
     * starts and before TestStartEvent goes out on the default bus, so its URL is already set when
     * the start event is posted.
     */
    private View.OnClickListener performanceTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_performance_test:
                    SearchPerformanceTester.getInstance().register();
                    SearchPerformanceTester.getInstance().setSearchUrl(performanceServerEdit.getText().toString().trim());
                    new IntentBuilder(v.getContext())
                            .putExtra("intent_from_where", "intent_from_self")
                            .setTargetClass(BrowserActivity.class).start();
                    QEventBus.getEventBus().post(new SearchPerformanceTester.TestStartEvent());
                    break;
            }
        }
    };
}
