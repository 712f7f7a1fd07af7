/*
 * Holds one single-thread executor for the whole process, created eagerly with the static
 * instance, so every task given to getExecutor's executor runs one at a time in submission order.
 */
package com.qihoo.gaia.browser.foundation;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread shared by the browser features for work kept off the UI thread.
 */
public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TaskExecutor() {
	}

	public static TaskExecutor getInstance() {
		return instance;
	}

	public Executor getExecutor() {
		return executor;
	}
}
