/*
 * Fetches the device's public address and location from a web service and stores them in the
 * result. Both keys are first set to UnKnown, so they stay present when the request fails, the
 * status is not 200, or a field is missing from the JSON.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIpChecker implements DiagnoseManager.DiagnoseChecker {

    public void check(Context context, String url, DiagnoseManager.DiagnoseResult result) {
        if (result != null) {
            result.put("external_ip_address", "UnKnown");
            result.put("city_from_ip", "UnKnown");

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Connect and read timeouts of 5000 ms each bound how long this checker can hold
                // up the diagnose thread.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

                HttpResponse resp = httpClient.execute(new HttpGet("http://ip.example/IPShare/info"));
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String json = EntityUtils.toString(resp.getEntity(), "");
                    result.put("external_ip_address", parseIp(json));
                    result.put("city_from_ip", parseCity(json));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each parser builds its own JSONObject from the whole body and returns UnKnown when the body
     * is not JSON or the field is absent.
     */
    private String parseIp(String s) {
        String ip = "UnKnown";
        try {
            JSONObject jsonObject = new JSONObject(s);
            ip = jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ip;
    }

    private String parseCity(String s) {
        String city = "UnKnown";
        try {
            JSONObject jsonObject = new JSONObject(s);
            city = jsonObject.getString("location");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return city;
    }

}
