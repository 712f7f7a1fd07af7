/*
 * Forwards a view request without showing any screen. On resume it reads a target string from the
 * launching intent's ACTION_VIEW extra and an optional serializable params map, passes both to
 * UrlOpener, and then finishes itself.
 */
package com.qihoo.haosou.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.haosou.jump.UrlOpener;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.HashMap;

public class PluginActionViewActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        String action = null;
        try{
            action = getIntent().getStringExtra(Intent.ACTION_VIEW);
        }catch (Exception e){
            LogUtil2.logException(e);
        }
        // An absent or empty target ends the activity at once, since there is nothing to open.
        if(TextUtils.isEmpty(action)){
            finish();
            return;
        }
        HashMap params = null;
        try{
            params = (HashMap)getIntent().getSerializableExtra("params");
        }catch(Exception e){
            LogUtil2.logException(e);
        }
        UrlOpener urlOpener = new UrlOpener();
        urlOpener.openUrlWithParams(PluginActionViewActivity.this, action, params);
        finish();
    }
}
