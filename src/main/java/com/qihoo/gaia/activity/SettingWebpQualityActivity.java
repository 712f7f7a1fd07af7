/*
 * Shows how many bytes the WebP saving feature saved this month and the saved ratio, lets the user
 * clear those figures, and opens a dialog to choose the compression quality. refreshQuality reads
 * the stored quality into the quality field, which the dialog is given. refreshQuality runs again
 * in onActivityResult.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.shrpx_api.SettingsStore;
import com.qihoo.gaia.shrpx_api.WebpSavingApi;
import com.qihoo.gaia.view.dialog.WebpQualityDialog;

public class SettingWebpQualityActivity extends BaseActivity {
    String quality;
    private TextView currentQualityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_webp_quality);
        TextView topView = (TextView) findViewById(R.id.back);
        topView.setText(R.string.webp_compressed_setting);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingWebpQualityActivity.this.finish();
            }
        });

        //level1 取本月的流量
        WebpSavingApi webpSavingApi1 = new WebpSavingApi(getApplicationContext(),false);
        webpSavingApi1.loadStats();
        WebpSavingApi webpSavingApi = new WebpSavingApi(getApplicationContext(),false);

        WebpSavingApi.SavedFlowStats result = webpSavingApi.new SavedFlowStats();
        long savedflow = result.getSavedBytes();

        // The ratio becomes a whole percentage; e.g. 0.237 rounds to 24.
        long rank = (long)Math.round((result.getSavedRatio()*100));

        String this_month_flow;
        String unit = "KB";
        // Below one MiB the bytes are shown in KB, otherwise in MB, with two decimals. For
        // example, 1536 bytes gives 1.50 KB, and 2097152 bytes gives 2.00 MB, which the next step
        // trims to 2 MB.
        if(savedflow < 1024*1024){
             this_month_flow = String.format("%.2f", savedflow*1.0/(1024));
        }else{
             this_month_flow = String.format("%.2f", savedflow*1.0/(1024*1024));
             unit = "MB";
        }
        int pos = this_month_flow.indexOf('.');
        // A ".00" tail is dropped, so whole amounts print without decimals.
        if(pos>=0 ){
            if(this_month_flow.substring(pos).equals(".00"))
                this_month_flow = this_month_flow.substring(0,pos);
        }

        // When the amount rounds to zero, e.g. 3 bytes giving 0.00 and then 0, the ratio is forced
        // to 0. Likewise, a 0 ratio forces the amount to 0, keeping both figures at zero together.
        if(this_month_flow.equals("0")){
            rank = 0;
        }

        this_month_flow = rank==0?("0"):this_month_flow;
        ((TextView) findViewById(R.id.saved_flow_this_month)).setText(" "+this_month_flow + unit);
        ((TextView) findViewById(R.id.saved_flow_ratio_this_month)).setText(" "+rank+ "%");

        //视图设置
        ((TextView) findViewById(R.id.btn_clear_saved_flow))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //清除成就视图，流量数据
                        WebpSavingApi webpSavingApi = new WebpSavingApi(getApplicationContext(),false);
                        // After clearing, the labels are set to zero directly rather than
                        // recomputed from the cleared stats.
                        webpSavingApi.clearSavedFlow();
                        ((TextView) findViewById(R.id.saved_flow_this_month)).setText(" 0KB");
                        ((TextView) findViewById(R.id.saved_flow_ratio_this_month)).setText(" 0%");
                    }
                });

        currentQualityView = ((TextView) findViewById(R.id.cur_web_quality));
        refreshQuality();

        findViewById(R.id.select_webp_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the quality last read by refreshQuality, so the dialog starts from the
                // stored value.
                new WebpQualityDialog(SettingWebpQualityActivity.this, quality).show();
            }
        });
    }
    public void refreshQuality(){
        quality = SettingsStore.getInstance(this).getWebpQuality();
        String level = getQualityLabel(quality);
        currentQualityView.setText(level);
        currentQualityView.refreshDrawableState();
    }
    /**
     * Re-reads the stored quality on any result, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新视图
        refreshQuality();
        currentQualityView.refreshDrawableState();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the stored key to a label: "low" and "high" have their own strings, and any other key
     * gets the normal label. qualityKey must be non-null, since equals is called on it.
     */
    private String getQualityLabel(String qualityKey){
        String ret = "";
        if(qualityKey.equals("low")){
            ret = this.getResources().getString(R.string.low_webp_quality_ratio);
        }else if(qualityKey.equals("high")){
            ret = this.getResources().getString(R.string.high_webp_quality_ratio);
        }else{
            ret = this.getResources().getString(R.string.normal_webp_quality_ratio);
        }
        return ret;
    }
}
