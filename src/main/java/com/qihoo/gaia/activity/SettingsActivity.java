/*
 * Builds the settings screen and wires each row to its action. The rows clear history after a
 * confirmation dialog, pick a text size that is stored in the "global" preferences and posted as a
 * TextSizeChangedEvent, toggle privacy mode, and toggle Wi-Fi silent download through the presence
 * of a marker file. Others open feedback and feature pages in WebViewActivity, open the version
 * screen, or start an update check. A manual update check sets checkingUpdate and shows a progress
 * indicator; the result returns as an ActivityResultEvent in onEventMainThread, where the flag
 * decides whether messages appear before it is cleared. The activity registers on the bus named
 * "SettingsActivity" in initView and unregisters in onDestroy.
 */
package com.qihoo.gaia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.browser.feature.Feature_AdFilter.AdPattern;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.update.PullDataManager;
import com.qihoo.gaia.update.UpdateChecker;
import com.qihoo.gaia.view.dialog.HistoryCleanView;
import com.qihoo.gaia.view.dialog.TextSizeView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.events.ui.TextSizeChangedEvent;
import com.qihoo.haosou._public.funccount.PreferenceKeys;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;

import java.io.File;
import java.io.IOException;

public class SettingsActivity extends BaseActivity implements PreferenceKeys{

    private View clearHistoryButton;
    private View textSizeLayout;
    private TextView textSizeText;
    private CheckBox privacyModeCheck,wifiSilentDownloadCheck;
    private View feedbackButton,functionIntroButton,wifiSilentDownloadButton,checkUpdateButton;

    /**
     * True from a tap on the update button until the next ActivityResultEvent is handled, so
     * update results from background checks stay silent while user-started checks show toasts and
     * the latest-version dialog.
     */
    private boolean checkingUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        // Registration happens before any view is built and is undone on the same named bus in
        // onDestroy; onEventMainThread only receives results while this registration is active.
        QEventBus.getEventBus("SettingsActivity").register(this);
        setContentView(R.layout.activity_setting );


        findViewById(R.id.back);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearHistoryButton = findViewById(R.id.setting_btn_clean_his);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetClean);
                // The dialog's custom view is kept final so the positive button can call clean on
                // it and then ask which options were chosen.
                final HistoryCleanView content = new HistoryCleanView(v.getContext());
                new CustomDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.setting_clean_his)
                        .setCustomView(content)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.clean,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                content.clean();
                                // The success toast and the NetworkChangeEvent only follow when
                                // isCleanSelected reports a selection; otherwise the dialog closes
                                // without feedback.
                                if(content.isCleanSelected()){
                                    Toast.makeText(SettingsActivity.this,R.string.dialog_clean_his_success,Toast.LENGTH_SHORT).show();
                                    QEventBus.getEventBus().post(new ApplicationEvents.NetworkChangeEvent());
                                }
                            }
                        }).show();
            }
        });

        textSizeLayout = findViewById(R.id.setting_layout_text_size);
        textSizeText = (TextView) findViewById(R.id.setting_text_size);
        // Labels are indexed directly by the stored size, so stored values must stay in 0..4; the
        // default of 2 shows the label at index 2, and setTextSize only ever writes 1..4.
        final String[] textSizeLabels = {"默认", "小", "中", "大", "超大"};
        // 设置字体大小
        textSizeText.setText(textSizeLabels[this.getTextSize()]);
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The stored size is read fresh on every tap so TextSizeView can mark the current
                // choice; choosing a size saves it through setTextSize and closes the dialog
                // through the same builder.
                final int textSize = getTextSize();
                final CustomDialog.Builder dialog = new CustomDialog.Builder(SettingsActivity.this);
                TextSizeView textSizeView = new TextSizeView(v.getContext(), textSize,new TextSizeView.OnTextSizeChangeListener() {
                    @Override
                    public void onTextSizeSelected(int size) {
                        setTextSize(size);
                        dialog.dismiss();
                    }
                });
                dialog.setTitle(R.string.setting_text_size);
                dialog.setCustomView(textSizeView);
                dialog.setNegativeButton(R.string.cancel,null);
                dialog.show();

            }
        });
        // The text size row is hidden whenever the device is not on Wi-Fi at the moment the screen
        // is built; it is not re-shown if the network changes later.
        if(!NetworkUtil.isWifi()){
            findViewById(R.id.layout_textsize_setting).setVisibility(View.GONE);
        }

        // setting_btn_privacy_mode
        privacyModeCheck = (CheckBox) findViewById(R.id.setting_check_privacymode);
        // The checkbox starts from the stored privacy setting before its listener is attached, so
        // the initial setChecked does not write the setting back or record a click.
        privacyModeCheck.setChecked(AppSettings.isPrivacyMode());
        privacyModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetPrivacy, isChecked);
                AppSettings.setPrivacyMode(isChecked);

            }
        });
        // Tapping the row flips the checkbox, which fires the change listener above, so one row
        // tap records ClickSetPrivacy here and again with the new state there, and stores the new
        // mode.
        findViewById(R.id.setting_btn_privacy_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetPrivacy );
                privacyModeCheck.setChecked(!privacyModeCheck.isChecked());
            }
        });

        // ad filter
        String thisMonthNUmString = String.valueOf(AdPattern.get(QihooApplication.getInstance()).GetThisMonthFilterCount());
        String strfirst = this.getResources().getString(R.string.ad_filters_counts_first);
        String strlast = this.getResources().getString(R.string.ad_filters_counts_last);
        // The count sits between two resource strings. The colour span covers only the digits:
        // with a 5-character first part and a count of "12" it spans characters 5 to 7.
        String strTemp = strfirst + thisMonthNUmString + strlast;
        SpannableStringBuilder style = new SpannableStringBuilder(strTemp);
        ForegroundColorSpan sp = new ForegroundColorSpan(this.getResources().getColor(R.color.setting_activity_adfilter_counts));
        style.setSpan(sp, strfirst.length(), strfirst.length() + thisMonthNUmString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        feedbackButton = findViewById(R.id.setting_btn_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SettingsActivity.this, WebViewActivity.class);
                String url = UrlConfig.buildFeedbackUrl(v.getContext());
                // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the
                // fixed feedback URL.
                it.putExtra("url", TextUtils.isEmpty(url)  ? UrlConfig.feedbackUrl : url);
                it.putExtra("title", "我要反馈");
                SettingsActivity.this.startActivity(it);
            }
        });

        functionIntroButton = findViewById(R.id.setting_btn_function_introduce);
        functionIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dots in the version name become underscores before it is placed into h5Format,
                // so a name "x.y" is inserted as "x_y".
                String versionName = QihooApplication.getInstance().getVersionName().replaceAll("\\.", "_");

                Intent it = new Intent(SettingsActivity.this, WebViewActivity.class);
                it.putExtra("url", String.format(UrlConfig.h5Format,versionName));
                it.putExtra("title", SettingsActivity.this.getResources().getString(R.string.function_introduce));
                SettingsActivity.this.startActivity(it);
            }
        });




        // auto update
        final File sudfFile = getFileStreamPath("sudf.db");
        // The checkbox is shown checked when the sudf.db marker is absent from the app's private
        // files directory and unchecked when it exists.
        boolean hasSudfFile = false;
        if (sudfFile.exists()) {
            hasSudfFile = false;
        }else{
            hasSudfFile = true;
        }
        wifiSilentDownloadButton = findViewById(R.id.setting_btn_wifi_silent_download);
        wifiSilentDownloadCheck = (CheckBox) findViewById(R.id.setting_check_wifi_silent_download);;
        wifiSilentDownloadCheck.setChecked(hasSudfFile);
        // Checking deletes the marker and unchecking creates it, so the file's presence records
        // the option as off; a failed createNewFile is only printed and leaves the file absent.
        wifiSilentDownloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetWifiUpdate,isChecked);
                if(isChecked){
                    sudfFile.delete();
                }else{
                    try {
                        sudfFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The row tap records the click and toggles the checkbox, which then runs the listener
        // above and records the click a second time with the new state.
        wifiSilentDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetWifiUpdate);
                wifiSilentDownloadCheck.setChecked(!wifiSilentDownloadCheck.isChecked());
            }
        });

        findViewById(R.id.setting_btn_ver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               new IntentBuilder(SettingsActivity.this).setTargetClass(SettingVersionActivity.class).start();
            }
        });
        findViewById(R.id.feed_btn_ver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,WebViewActivity.class);
                String url = UrlConfig.buildFeedbackUrl(v.getContext());
                intent.putExtra("url",TextUtils.isEmpty(url)  ? UrlConfig.feedbackUrl : url);
                intent.putExtra("title","意见反馈");
                startActivity(intent);
            }
        });

        checkUpdateButton = findViewById(R.id.setting_btn_checkupdate);
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickSetUpdate);
                // The flag is set before checkUpdate is called so that a result delivered during
                // the call is already treated as user-started; the progress indicator is hidden by
                // the timeout, no-update and error branches of onEventMainThread.
                checkingUpdate = true;
                PullDataManager.getInstance().checkUpdate(false,true);
                ActivityUtil.showProgress(SettingsActivity.this, R.string.update_checking);
            }
        });

    }

    /**
     * Reads "TextSize" from the private "global" preferences and returns 2 when nothing has been
     * stored yet.
     */
    public int getTextSize()
    {
        int textSize = getSharedPreferences("global", Context.MODE_PRIVATE).getInt("TextSize", 2);
        LogUtil2.debug("MyLog", "SettingActivity:GetTextSize---->TextSize="+textSize);
        return textSize;
    }

    public void setTextSize(int size)
    {
        // Sizes outside 1..4 are ignored completely: nothing is stored, no label changes and no
        // event is posted.
        if((size>=1)&&(size<=4))
        {
            // Each accepted size updates the label, stores the value and posts a
            // TextSizeChangedEvent with it; commit at the end writes the preference synchronously
            // before the method returns.
            SharedPreferences.Editor editor = getSharedPreferences("global", Context.MODE_PRIVATE).edit();
            switch(size)
            {
                case 1:
                    textSizeText.setText("小");
                    LogUtil2.debug("MyLog", "SettingActivity:SetTextSize---->TextSize=1");
                    editor.putInt("TextSize", 1);
                    QEventBus.getEventBus().post(new TextSizeChangedEvent(1));
                    break;
                case 2:
                    textSizeText.setText("中");
                    LogUtil2.debug("MyLog", "SettingActivity:SetTextSize---->TextSize=2");
                    editor.putInt("TextSize", 2);
                    QEventBus.getEventBus().post(new TextSizeChangedEvent(2));
                    break;
                case 3:
                    textSizeText.setText("大");
                    LogUtil2.debug("MyLog", "SettingActivity:SetTextSize---->TextSize=3");
                    editor.putInt("TextSize", 3);
                    QEventBus.getEventBus().post(new TextSizeChangedEvent(3));
                    break;
                case 4:
                    textSizeText.setText("超大");
                    LogUtil2.debug("MyLog", "SettingActivity:SetTextSize---->TextSize=4");
                    editor.putInt("TextSize", 4);
                    QEventBus.getEventBus().post(new TextSizeChangedEvent(4));
                    break;
                default:
                    textSizeText.setText("默认");
                    editor.putInt("TextSize", 2);
                    QEventBus.getEventBus().post(new TextSizeChangedEvent(2));
                    break;
            }
            editor.commit();
        }
    }
    @Override
    protected void onStart() {
        try{
            Intent intent = getIntent();
            if( intent != null ){
                String key = intent.getStringExtra("quick_search");
                // Quick search is handled only when the "quick_search" extra holds exactly that
                // same string; a missing extra is skipped by the isEmpty check, and any exception
                // is logged so super.onStart still runs.
                if(!TextUtils.isEmpty(key) && key.equals("quick_search")){
                    ActivityUtil.handleQuickSearch(SettingsActivity.this);
                }
            }
        }catch(Exception e){
            LogUtil2.error(e);
        }
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // The label is replaced with the result's "Size" extra; a null data intent throws
            // here, which is caught and printed so super.onActivityResult still runs.
            textSizeText.setText(data.getStringExtra("Size"));
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Must use the same bus name as initView so this instance stops receiving update results
        // once destroyed.
        QEventBus.getEventBus("SettingsActivity").unregister(this);
        super.onDestroy();
    }

    /**
     * Other codes only clear the flag.
     */
    public void onEventMainThread(ApplicationEvents.ActivityResultEvent event){
        // Timeout and error show a toast only when the user started the check. New and reserved
        // updates are handled when the user started the check, or when no matching sticky event
        // exists yet.
        if(null != event){
            int resultCode = event.resultCode;
            Intent intent = event.resultData;
            switch(resultCode){

                case UpdateChecker.RESULT_TIMEOUT:
                    PullDataManager.getInstance().onCheckTimeout(QihooApplication.getInstance());
                    ActivityUtil.hideProgress();
                    if(checkingUpdate){
                        Toast.makeText(this,R.string.update_timeout, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UpdateChecker.RESULT_NEW_UPDATE:
                    // A background result posts a sticky RefreshEvent after handling, so later
                    // background new-update results are skipped while that sticky event remains; a
                    // user-started check always handles the update.
                    if(null != intent && (checkingUpdate || null == QEventBus.getEventBus().getStickyEvent(ApplicationEvents.RefreshEvent.class))){
                        PullDataManager.getInstance().onNewUpdate(this, intent);
                        if(!checkingUpdate){
                            QEventBus.getEventBus().postSticky(new ApplicationEvents.RefreshEvent());
                        }
                    }
                    break;
                case UpdateChecker.RESULT_RESERVED_UPDATE:
                    // Same gating as the new-update case, using a sticky ExitEvent to stop
                    // repeated background handling of a reserved update.
                    if(null != intent && (checkingUpdate || null == QEventBus.getEventBus().getStickyEvent(ApplicationEvents.ExitEvent.class))){
                        PullDataManager.getInstance().onReservedUpdate(SettingsActivity.this, intent);
                        if(!checkingUpdate){
                            QEventBus.getEventBus().postSticky(new ApplicationEvents.ExitEvent());
                        }
                    }
                    break;
                case UpdateChecker.RESULT_NO_UPDATE:
                    LogUtil2.info("yyy", "EVENT_NO_UPDATE---------------");
                    ActivityUtil.hideProgress();
                    // Runs before the flag is cleared below, because showLatestVersionDialog only
                    // shows anything while checkingUpdate is still true.
                    showLatestVersionDialog();
                    break;
                case UpdateChecker.RESULT_ERROR:
                    ActivityUtil.hideProgress();
                    if(checkingUpdate){
                        Toast.makeText(this,R.string.update_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

            // Cleared after every event, including result codes with no branch, so only the first
            // result after a tap counts as user-started.
            if (checkingUpdate) {
                checkingUpdate = false;
            }
        }
    }

    /**
     * Shows a one-button notice that the app is already the latest version, and only for a check
     * the user started.
     */
    private void showLatestVersionDialog(){
        if(checkingUpdate){
            new CustomDialog.Builder(this)
                    .setTitle(R.string.alert )
                    .setMessage(R.string.is_the_latest_version )
                    .setNegativeButton(R.string.ensure, null )
                    .show();
        }
    }

    @Override
    public void finish() {
        super.finish();


        // The slide-out animation is set after super.finish so it replaces the default exit
        // transition for this activity.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

}
