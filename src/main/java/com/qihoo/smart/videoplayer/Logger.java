/*
 * Sends each log call to Android's log and, when the file switch is on, also appends it to a text
 * file on external storage; two static flags decide which sinks are used. Each level method checks
 * LOG_ENABLED and then FILE_LOG_ENABLED on its own, so both sinks can receive the same message.
 * File output goes through writeToFile, which first makes sure the directory exists, then opens,
 * writes one line and closes the file on every call.
 */
package com.qihoo.smart.videoplayer;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	// log to file
	private static Boolean FILE_LOG_ENABLED = false;
	// log to android log
	private static Boolean LOG_ENABLED = true; 
	
	/**
	 * Shared formatter that gives each file line a second-resolution timestamp.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	public static String logPrefix = "";
	
	public static void warn(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.w(tag, msg);
		}
		if (FILE_LOG_ENABLED) {
			writeToFile(tag, msg, "w");
		}
	}
	public static void error(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.e(tag, msg);
		}
		if (FILE_LOG_ENABLED) {
			writeToFile(tag, msg, "e");
		}
	}
	
	public static void debug(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.d(tag, msg);
		}
		if (FILE_LOG_ENABLED) {
			writeToFile(tag, msg, "d");
		}
	}
	public static void info(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.i(tag, msg);
		}
		if (FILE_LOG_ENABLED) {
			writeToFile(tag, msg, "i");
		}
	}
	
	public static void verbose(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.v(tag, msg);
		}
		if (FILE_LOG_ENABLED) {
			writeToFile(tag, msg, "v");
		}
	}
	
	/**
	 * Returns true when the directory already exists or mkdirs creates it; false makes writeToFile
	 * drop the message silently.
	 */
	private static boolean ensureLogDir() {
		String path = Environment.getExternalStorageDirectory() + "/.xueba/Crop";
		File file = new File(path);
		
		if (file.exists() || file.mkdirs()) {
			return true;
		}
		
		return false;
	}
	
	public static void writeToFile(String tag, String msg, String level) {
		if (!ensureLogDir()) {
			return;
		}
		
		// get current time
		Date date = new Date();
		String dateString = dateFormat.format(date);
		
		// One line per call: timestamp, single-letter level, tag and message, separated by four
		// spaces.
		String content = dateString + "    " + level + "    " + tag + "    " + msg;
		File logFile = new File(Environment.getExternalStorageDirectory() + "/.xueba/Crop", "crop.log");
		FileWriter fileWriter;
		try {
			// The true flag opens in append mode, so earlier lines in crop.log are kept.
			fileWriter = new FileWriter(logFile, true);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(content);
			writer.newLine();
			writer.close();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
