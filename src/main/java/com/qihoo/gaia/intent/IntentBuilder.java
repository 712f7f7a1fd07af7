/*
 * Fluent builder that collects a target class, flags and string extras. start() then builds an
 * Intent and launches it from the stored Context. Setters return this so calls can be chained, and
 * setTargetClass must be called before start.
 */
package com.qihoo.gaia.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IntentBuilder {
	private Context context;
	private Class<?> targetClass;
	private int enterAnim = -1;
	private int exitAnim = -1;
	/**
	 * Defaults to FLAG_ACTIVITY_CLEAR_TOP. setFlags replaces this value instead of adding to it,
	 * and 0 means no flags are added.
	 */
	private int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
	private int requestCode = -1;
	private Map<String, String> extras;

	public IntentBuilder(Context context) {
		this.context = context;
	}

	public IntentBuilder setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
		return this;
	}

	public IntentBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public IntentBuilder putExtra(String name, String value) {
		if (extras == null)
			extras = new HashMap<String, String>();
		// A repeated name overwrites the earlier value. Because extras is a HashMap, the extras
		// are copied into the Intent in no fixed order.
		extras.put(name, value);
		return this;
	}
	private void launch() {
		Intent intent = new Intent(context, targetClass);
		if (extras != null) {
			for (String key : extras.keySet()) {
				String value = extras.get(key);
				intent.putExtra(key, value);
			}
		}
		if (flags != 0)
			intent.addFlags(flags);
		// A requestCode above 0 casts the context to Activity for startActivityForResult;
		// otherwise startActivity is used.
		if (requestCode > 0) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else
			context.startActivity(intent);
		// The transition override applies only when the context is an Activity and both animations
		// differ from -1.
		if (context instanceof Activity) {
			if (enterAnim != -1 && exitAnim != -1) {
				((Activity) context).overridePendingTransition(enterAnim,
						exitAnim);
			}
		}

	}
	public void start() {
		launch();
	}
}
