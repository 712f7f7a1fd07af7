/*
 * Adapts the plugin framework's ILog interface onto LogUtil2, so plugin log calls go through the
 * app's logger. Every method returns 0 whatever happens. Overloads that take both a message and a
 * Throwable log only the Throwable. The one-argument d and i overloads and e(String, Throwable)
 * log nothing.
 */
package com.qihoo.gaia.intent;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.plugin.ILog;

public class LogAdapter implements ILog {

	@Override
	public int v(String TAG, String desp) {
		LogUtil2.verbose(TAG, desp);
		return 0;
	}
	@Override
	public int v(String TAG, String s1, Throwable e) {
		// The s1 text is dropped; only the throwable reaches LogUtil2.
		LogUtil2.verbose(TAG, e);
		return 0;
	}
	@Override
	public int d(String TAG, String desp) {
		LogUtil2.debug(TAG, desp);
		return 0;
	}
	@Override
	public int d(String str) {
		return 0;
	}
	@Override
	public int d(String TAG, String desp, Throwable e) {
		LogUtil2.debug(TAG, e);
		return 0;
	}
	@Override
	public int i(String TAG, String msg) {
		LogUtil2.info(TAG, msg);
		return 0;
	}
	@Override
	public int i(String str) {
		return 0;
	}
	@Override
	public int i(String TAG, String s1, Throwable tr) {
		LogUtil2.info(TAG, tr);
		return 0;
	}
	@Override
	public int w(String TAG, String msg) {
		LogUtil2.warn(TAG, msg);
		return 0;
	}
	@Override
	public int w(String TAG, String s1, Throwable tr) {
		LogUtil2.warn(TAG, tr);
		return 0;
	}
	@Override
	public int w(String TAG, Throwable tr) {
		LogUtil2.warn(TAG, tr);
		return 0;
	}
	@Override
	public int e(String TAG, String msg) {
		LogUtil2.error(TAG, msg);
		return 0;
	}
	@Override
	public int e(Throwable tr) {
		// No tag is supplied, so the tag is taken from LogUtil2.getCaller(3).
		LogUtil2.error(LogUtil2.getTag(LogUtil2.getCaller(3)), tr);
		return 0;
	}
	@Override
	public int e(String str, Throwable tr) {
		return 0;
	}
	@Override
	public int e(String TAG, String s1, Throwable tr) {
		LogUtil2.error(TAG, tr);
		return 0;
	}
	@Override
	public int wtf(String TAG, String msg) {

		// Logs as a warning, with tag and message joined with no separator: "Net" and "down"
		// become "Netdown".
		LogUtil2.warn(TAG + msg);
		return 0;
	}
	@Override
	public int wtf(String TAG, Throwable tr) {
		LogUtil2.wtf(TAG, tr);
		return 0;
	}
	@Override
	public int wtf(String TAG, String msg, Throwable tr) {
		LogUtil2.wtf(TAG, tr);
		return 0;
	}
	@Override
	public int wtf(int i1, String tag, String msg, Throwable tr, boolean z) {
		// i1, msg and z are ignored; only the tag and the throwable are logged.
		LogUtil2.wtf(tag, tr);
		return 0;
	}

	@Override
	public int wtfStack(String tag, String msg) {
		// Logs as a plain warning with tag and msg concatenated. No stack trace is added here.
		LogUtil2.warn(tag + msg);
		return 0;
	}
}
