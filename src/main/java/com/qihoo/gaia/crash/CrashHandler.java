/*
 * Catches uncaught exceptions once init has installed it as the default handler, keeping the
 * previous handler for delegation. In the main process, the crash is written as a properties file
 * ending in .cr in the app's files directory and the process kills itself. In other processes, it
 * is saved as a .txt file under a .crash directory on external storage and the previous handler
 * takes over. A later call to reportCrashes lists the .cr files, sends only the one whose name
 * sorts last as an HTTP GET report, and deletes all of them. One Properties object is shared by
 * every write and read, so keys from earlier crashes or files remain in it.
 */
package com.qihoo.gaia.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.haosou.core.http.ResponseHandler;
import com.qihoo.haosou.core.floatwindow.FinalHttp;
import com.qihoo.haosou.msearchpublic.util.AppInfo;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.msearchpublic.util.ProcessUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * 捕获m搜崩溃日志并上报
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created lazily on the first getInstance call; every later caller gets the same object.
	 */
	static private CrashHandler instance;
	private Properties properties = new Properties();
	/**
	 * Handler that was the default before init, used for crashes this class does not fully handle.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Set by init; reportCrashes and writeCrashFile need it, so init must run first.
	 */
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (null == instance)
			instance = new CrashHandler();
		
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegates when handleException returns false and a previous handler exists. In the other
		// cases, a handled main-process crash or no previous handler, the thread waits a second if
		// a previous handler exists and the crash is not passed on.
		if (!handleException(ex) && null != defaultHandler) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			if (null != defaultHandler) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtil2.error(e);
				}

			}
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex != null) {
			// The process decides where the record goes and who ends the process: other processes
			// save to external storage and return false so the previous handler runs, while the
			// main process writes a .cr file for later reporting and kills itself.
			boolean isMainProcess = ProcessUtil.isMainProcess(QihooApplication.getInstance().getApplicationContext());
			if (!isMainProcess) {
				saveCrashToFile(ex);
				return false;
			} else {
				String filename = writeCrashFile(ex);
				LogUtil2.debug("crash fileName = " + filename);
				if (ex != null) {
					ex.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			}
		}
		return false;
	}

	public void reportCrashes() {
		reportPendingCrashes(context);
	}

	/**
	 * 
	 * 取程序遗留下来的崩溃日志进行上传
	 * 
	 * @param context
	 */
	private void reportPendingCrashes(Context context) {
		try {
			String[] files = listCrashFiles(context);
			if (null != files && files.length > 0) {
				// A TreeSet sorts names as strings, so with the crash-millis-msearch.cr pattern
				// the newest file comes last as long as the millis have equal digit counts; for
				// example, crash-200-msearch.cr sorts after crash-100-msearch.cr.
				Set<String> comparableFileNames = new TreeSet<String>();
				try {
					comparableFileNames.addAll(Arrays.asList(files));
				} catch (Exception ex) {
					LogUtil2.error(ex);
					// If addAll fails, the names are added one at a time instead.
					for (String file : files) {
						comparableFileNames.add(file);
					}
				}
				String fileName = (String) ((TreeSet<?>) comparableFileNames).last();
				LogUtil2.debug("report crash file : " + fileName);
				File latestFile = new File(context.getFilesDir(), fileName);
				// Only the newest file is sent; the loop below deletes every listed file,
				// including that one, whether or not sending worked.
				reportCrashFile(latestFile);
				for (String file : comparableFileNames) {
					LogUtil2.debug("report crash file : " + file);
					File f = new File(context.getFilesDir(), file);
					f.delete();
				}
			}
		} catch (Exception p) {
			p.printStackTrace();
		}
	}

	private void reportCrashFile(File f) {
		try {
			// load merges into the shared properties, so keys from a previous load or crash write
			// stay unless they are overwritten.
			properties.load(new FileInputStream(f));
			sendReport(properties);
		} catch (Exception ex) {
			LogUtil2.error(ex);
		}
		// In debug builds, the raw file contents are also logged line by line.
		if (LogUtil2.isDebug()) {
			try {
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				String line = null;
				while ((line = br.readLine()) != null) {
					LogUtil2.debug("crashinfo = " + line);
				}
				br.close();
				fr.close();
			} catch (Exception ex) {
				LogUtil2.error(ex);
			}
		}
	}

	private String[] listCrashFiles(Context context) {
		File dir = context.getFilesDir();
		// Only names ending in .cr, as produced by writeCrashFile, are picked up; list returns
		// null when the directory cannot be read, which the caller checks.
		String[] filenames = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".cr");
			}
		});
		return filenames;
	}

	@SuppressLint("SimpleDateFormat")
	private String writeCrashFile(Throwable ex) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		// Each cause in the chain is also printed on its own after the full trace.
		Throwable cause = ex.getCause();
		while (null != cause) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String ret = result.toString();
		printWriter.close();
		properties.put("STACK_TRACE", ret);
		properties.put("STACK_VERSION_CODE", String.valueOf(AppInfo.getVersionCode()));
		properties.put("STACK_VERSION_NAME", AppInfo.getVersionName());

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = df.format(new Date());
		properties.put("STACK_DATE", dateStr);

		String strProcessName = QihooApplication.getCurrentProcessName();
		if (TextUtils.isEmpty(strProcessName)) {
			strProcessName = "unknown";
		}
		properties.put("STACK_PROCESS_NAME", strProcessName);
		String filename = null;
		try {
			// The name carries the current time in millis, which gives reportPendingCrashes its
			// sort order, and ends in .cr so listCrashFiles finds it; any failure leaves null as
			// the result.
			filename = "crash-" + System.currentTimeMillis() + "-msearch.cr";
			FileOutputStream trace = context.openFileOutput(filename, Context.MODE_PRIVATE);
			properties.store(trace, "");
			trace.flush();
			trace.close();
		} catch (Exception ex2) {
			filename = null;
			LogUtil2.debug("report crash file error");
		}
		return filename;
	}

	@SuppressLint("SimpleDateFormat")
	private void saveCrashToFile(Throwable ex) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (null != cause) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String ret = result.toString();
		printWriter.close();
		properties.put("STACK_TRACE", ret);
		properties.put("STACK_VERSION_CODE", String.valueOf(AppInfo.getVersionCode()));
		properties.put("STACK_VERSION_NAME", AppInfo.getVersionName());

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = df.format(new Date());
		properties.put("STACK_DATE", dateStr);

		String strProcessName = QihooApplication.getCurrentProcessName();
		if (TextUtils.isEmpty(strProcessName)) {
			strProcessName = "unknown";
		}
		properties.put("STACK_PROCESS_NAME", strProcessName);
		try {
			// These records go to a hidden .crash directory on external storage and are named to
			// the second, so two crashes within one second write the same file, the later
			// replacing the first; listCrashFiles never reads them back.
			String fileDir = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + ".crash/";
			File file = new File(fileDir);
			if (file.isDirectory() == false) {
				file.mkdirs();
			}
			String filePath = fileDir + df.format(new Date()) + ".txt";
			OutputStream trace = null;
			try {
				File f = new File(filePath);
				trace = new FileOutputStream(f);
				properties.store(trace, "");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (trace != null) {
					try {
						trace.flush();
						trace.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex2) {
			LogUtil2.debug("report crash file error");
		}
	}

	public void sendReport(Properties report) {
		// The stack trace is URL-encoded as UTF-8 and spaces in the phone model become +, while
		// the other values go into the query as they are; if the encoding throws, nothing is sent.
		String stackTrace = report.getProperty("STACK_TRACE");
		String date = report.getProperty("STACK_DATE");
		String versionCode = report.getProperty("STACK_VERSION_CODE");
		String versionName = report.getProperty("STACK_VERSION_NAME");
		String processName = report.getProperty("STACK_PROCESS_NAME");
		LogUtil2.debug(stackTrace);
		final String url;
		try {
			url = String
					.format(
							"http://report.example/gaia_app/crash.htm?userid=%s"
									+ "&dates=%s&deviceid=%s&device_software_version=%s&code_version=%s&version_name=%s&exception_message=%s"
									+ "&phone_type=%s&network_type=%s&process_name=%s&android_sdk=%d&last_channel=%s", AppInfo
									.getUserId(QihooApplication.getInstance()), date, AppInfo.getDeviceId(QihooApplication.getInstance()), AppInfo
									.getOsVersion(), versionCode, versionName, URLEncoder.encode(stackTrace, "utf-8"), AppInfo.getPhoneModel().replace(
									" ", "+"), NetworkUtil.getNetworkType(QihooApplication.getInstance()), processName, Build.VERSION.SDK_INT,
							getChannel());
		} catch (UnsupportedEncodingException e) {
			LogUtil2.error(e);
			return;
		}
		// The GET is started from the main looper and its response is ignored, so a failed send is
		// not retried and the file is deleted regardless.
		new Handler(QihooApplication.getInstance().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FinalHttp http = new FinalHttp();
				http.get(url, new ResponseHandler<Object>() {
					@Override
					public void handleResponse(String response) {}

					@Override
					public void handleSuccess(Object t) {}

					@Override
					public Object parseResponse(String response) {
						return null;
					}
				});
			}
		});
	}

	/**
	 * Falls back to GAIA_APP when the asset value is empty or reading it throws.
	 */
	private static String getChannel() {
		String ret;
		try {
			ret = ConfigLoader.readAssetValue(QihooApplication.getInstance(), "MSEARCH_CHANNEL", "channel");
			if (TextUtils.isEmpty(ret)) {
				ret = "GAIA_APP";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "GAIA_APP";
		}

		return ret;
	}
}
