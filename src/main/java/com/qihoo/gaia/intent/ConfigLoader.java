/*
 * Static configuration helpers: a key=value lookup in an asset file, copying an asset into the
 * app's files directory, loading the channel header JSON from a file with an asset fallback, and a
 * 500 ms rapid-click check built on a shared static timestamp.
 */
package com.qihoo.gaia.intent;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.ChannelHeader;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigLoader {


	/**
	 * Scans every line and splits it on "=". A line "k=a=b" therefore yields "a" for key "k". A
	 * null context, a missing file or any read error gives "".
	 */
	public static String readAssetValue(Context context, String key,
			String fileName) {
		String result = "";

		if (context == null || context.getResources() == null) {
			return result;
		}
		AssetManager am = context.getResources().getAssets();
		if (am == null) {
			return result;
		}

		try {
			InputStreamReader isr = new InputStreamReader(am.open(fileName));
			BufferedReader bufferReader = new BufferedReader(isr);
			String line = "";
			while ((line = bufferReader.readLine()) != null) {
				String[] item = line.split("=");
				// Later matching lines overwrite earlier ones, so the last occurrence of a key
				// wins.
				if (item != null && item.length >= 2 && key.equals(item[0])) {
					result = item[1];
				}
			}
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}

	public static class AssetCopier {

		/**
		 * The asset is read into a buffer sized from available() with a single read call, then
		 * written under the same relative name in the files directory. Missing parent directories
		 * are created first.
		 */
		public static void copyAssetToFiles(Context context, String assetName) {
			try {
				InputStream ins = context.getAssets().open(assetName);
				byte[] buffer = new byte[ins.available()];
				ins.read(buffer);
				ins.close();
				File outFile = new File(context.getFilesDir() + "/"+ assetName);
				if(!outFile.getParentFile().exists()) {
					outFile.getParentFile().mkdirs();
				}
				outFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(outFile);
				fos.write(buffer);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


	}

	public static ChannelHeader loadChannelHeader() {
		String channelConfig = "haosou_channel_config.js";		
		AssetFileReader fileReader = new AssetFileReader(QihooApplication.getInstance());
		String returnStr = fileReader.readFile(channelConfig);
		// Falls back to the bundled asset under "conf/" when the file read returns nothing.
		if (TextUtils.isEmpty(returnStr)) {
			returnStr = fileReader.readAssetFile("conf/" + channelConfig);
		}				
		if (!TextUtils.isEmpty(returnStr)) {
			Gson gson = new Gson();
			try {
				return gson.fromJson(returnStr, ChannelHeader.class);					
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		// Null when both sources are empty or the JSON is malformed.
		return null;
	}
	/**
	 * Only an accepted click moves lastClickTime. With taps at 0, 300 and 600 ms, the tap at 300
	 * is rapid (300 after 0), and the tap at 600 is accepted (600 after 0). An interval of zero or
	 * less counts as not rapid and resets the baseline.
	 */
	public static boolean isRapidClick() {

		long mNewTime = System.currentTimeMillis();
		boolean israpildClick = false;

		long timeInerval = mNewTime - lastClickTime;
		if (0 < timeInerval && timeInerval < 500) {
			israpildClick = true;
		} else {
			lastClickTime = mNewTime;
		}

		return israpildClick;
	}

	private static String cachedConfig = null;

	private static String cachedConfigPath = null;

	/**
	 * Starts at 0, so the first call is never rapid.
	 */
	private static long lastClickTime;

}
