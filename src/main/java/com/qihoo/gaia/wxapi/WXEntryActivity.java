/*
 * Receives the result of a WeChat SDK request: onCreate hands the launching intent to the SDK with
 * this activity as handler, and the SDK calls back onResp, which shows a toast for the error code,
 * logs it, posts a TabSwitchEvent carrying the raw code and closes the activity.
 */
package com.qihoo.gaia.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        // Anything thrown while the SDK reads the intent is caught and dropped, so onCreate
        // completes either way.
        try {
        	api.handleIntent(getIntent(), this);
        }catch (Throwable ex){
        }
        
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		// Any code other than success, cancel or auth-denied shows the unknown message; the posted
		// event still carries the raw errCode.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.weixin_errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.weixin_errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.weixin_errcode_deny;
			break;
		default:
			result = R.string.weixin_errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		LogUtil2.i("weixin share. code =" + resp.errCode);
		QEventBus.getEventBus().post(new ApplicationEvents.TabSwitchEvent("weixin", resp.errCode));
		finish();
	}
}
