/*
 * Static helpers with no shared state except TAG: a blocking HTTP GET that returns body text, a
 * zip extractor that deletes the archive when done, two view animations that end by setting
 * visibility, and a measurement of the widest view an adapter produces. Each helper builds and
 * releases its own resources within one call, so the calls do not depend on each other or on call
 * order.
 */
package com.qihoo.smart.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class PlayerUtils {
	public static String TAG = "Utils";
	
	/**
	 * Timeouts are in milliseconds; the result is the body of a 200 response, or "" for any other
	 * status or for any exception.
	 */
	public static String httpGet(String url, int connectTimeout, int soTimeout) {
		String responseString = "";

		HttpGet httpGet = null;
		DefaultHttpClient httpClient = null;
		
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, soTimeout);
			// Sends a desktop browser user agent on every request.
			HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.114 Safari/537.36");
			
			httpClient = new DefaultHttpClient(params);
			
			httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				responseString = EntityUtils.toString(httpResponse.getEntity());
				Logger.info(TAG, String.format("HTTP Response: Len(%d)", responseString.length()));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != httpGet) {
				httpGet.abort();
			}
			
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return responseString;
	}
	
	/**
	 * Returns 0 when the entry loop finishes and -1 if any exception stops it; the archive file is
	 * deleted in the finally block in both cases.
	 */
	public static int unzip(String zipFile, String targetDir) {
		int BUFFER = 1024;
		int result = -1;

		String strEntry;
		ZipEntry entry;
		ZipFile zipfile = null;

		FileOutputStream fos = null;
		InputStream ins = null;
		
		try {
			zipfile = new ZipFile(zipFile);
			Enumeration<?> e = zipfile.entries();
			// The canonical base path gets a trailing separator so the prefix check below cannot
			// match a sibling folder, e.g. base "/a/out/" rejects "/a/out2/x".
			String basePath = new File(targetDir).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			
			while ( e.hasMoreElements()) {
				//从zip容器得到的条目(目录或文件）
				entry = (ZipEntry) e.nextElement();
				
				//不处理目录(路径和文件名如：data/0.txt)
				String name = entry.getName();
				
				// Directory entries are skipped because parent folders are created when a file
				// inside them is written.
				if (entry.isDirectory() || name.contains("../")) {
					continue;
				}
				strEntry = targetDir + File.separator + name;
				
				File entryFile = new File(strEntry);
				// An entry whose resolved path falls outside the target directory is skipped
				// rather than written.
				if (!entryFile.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				ins = zipfile.getInputStream(entry);
				
				if (!entryFile.getParentFile().exists()) {
					entryFile.getParentFile().mkdirs(); //创建多层文件夹
				}
				
				fos = new FileOutputStream(strEntry);
				
				int count;
				byte data[] = new byte[BUFFER];
				
				
				while ((count = ins.read(data)) != -1) {
					fos.write(data, 0, count);
				}
				
				fos.flush();
				fos.close();
				// Nulling after close keeps the finally block from closing these streams a second
				// time.
				fos = null;
				ins.close();
				ins = null;
			}
			result = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (zipfile != null) {
					zipfile.close();
				}
				
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				
				if (ins != null) {
					ins.close();
				}
				
				// Runs even after a failed extraction, so the archive is gone either way.
				File zFile = new File(zipFile);
				if (zFile.exists()) {
					zFile.delete();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Moves the view vertically from startY to endY over 250 ms; the final visibility comes from
	 * hide, not from the animation itself.
	 */
	public static void slideView(final View view, float startY, float endY, final boolean hide) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, startY, endY); 
		animation.setRepeatCount(0);
		animation.setDuration(250);
		// With fillAfter false the view returns to its layout position at the end, so visibility
		// is what keeps it hidden or shown.
		animation.setFillAfter(false);
		animation.setFillBefore(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					view.setVisibility(View.INVISIBLE); 
				} else {
					view.setVisibility(View.VISIBLE); 
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		 });
		
		view.startAnimation(animation); 
	}
	
	/**
	 * Shows the view, then fades it out after delayTime ms over progress ms and hides it; older
	 * platforms skip the fade and just hide it after the same total time.
	 */
	@SuppressLint("NewApi")
	public static void fadeOutView(Handler handler, final View view, long progress, long delayTime) {
		// 开始渐变时，先将view置为可见
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			view.setVisibility(View.VISIBLE);
			// Resets alpha so a view left transparent by an earlier fade starts fully opaque.
			view.setAlpha(1.0f);
			
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(progress);
			animation.setStartOffset(delayTime);
			animation.setRepeatCount(0);//不重复
			animation.setRepeatMode(Animation.REVERSE);//反向执行
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// 渐变结束时，将view置为不可见
					view.setVisibility(View.INVISIBLE); 
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			 });
			
			view.startAnimation(animation); 
		} else {
			// Without the fade the view stays fully visible until the delayed hide, e.g. progress
			// 300 and delayTime 2000 hide it after 2300 ms.
			view.setVisibility(View.VISIBLE);
			//在一个Runable中，在指定延迟后将view置为不可见
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.INVISIBLE);  
				}
			}, (progress + delayTime));
		}
	}
	
	/**
	 * 计算设定的适配器中item的最大宽度
	 */
	public static int measureMaxItemWidth(Context context, Adapter adapter) {
		// Stays 0 when the adapter has no items.
		int width = 0;
		View view = null;
		// A throwaway parent lets the adapter inflate item views with layout parameters.
		FrameLayout root = new FrameLayout(context);
		
		int count = adapter.getCount();
		
		for(int index = 0; index < count; ++index) {
			// The previous item view is passed back as convertView, so the adapter may refill one
			// view for every item.
			view  = adapter.getView(index, view, root);
            // A spec of 0 is UNSPECIFIED for both dimensions, so each view reports its natural
            // width.
            view.measure(0, 0);
            
            int itemWidth = view.getMeasuredWidth();
			width = itemWidth > width ? itemWidth : width;
		}
		
		return width;
	}

}
