/*
 * Adds client info, device id, fingerprint and model, with spaces in the model replaced by '+', to
 * the diagnose result. Any exception stops the remaining puts and is ignored, so entries already
 * written stay in place.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;

import com.qihoo.haosou.msearchpublic.util.AppInfo;

public class DeviceChecker implements DiagnoseManager.DiagnoseChecker {

    @Override
    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
    	try {
			result.put("", AppInfo.getClientInfo(context));
			result.put("device_id", AppInfo.getDeviceId(context));
			result.put("device_finger_print", AppInfo.getDeviceFingerprint());
			result.put("device_model", AppInfo.getDeviceModel().replace(" ", "+"));
		} catch (Exception e) {
		}
    }

}
