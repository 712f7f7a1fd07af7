/*
 * Times three consecutive stages of one search, keyed by the URL-encoded query. Each record call
 * accepts a URL only if it contains that key and tracking has started; a mismatch resets all
 * state. When finish sees all three timings, it turns them into a query string held in a static
 * slot until takePerfQuery consumes it.
 */
package com.qihoo.gaia.intent;

import java.net.URLEncoder;

public class SearchPerfTracker {
	
	private long perf1Millis;
	private long perf2Millis;
	private long perf3Millis;

	private long startTime;
	
	private String encodedKey;
	
	private static SearchPerfTracker instance = null;

	public static SearchPerfTracker getInstance() {
		if (instance == null) {
			instance = new SearchPerfTracker();
		}
		return instance;
	}
	
	private boolean containsKey(String url) {
		return url != null && encodedKey != null && url.contains(encodedKey);
	}

	/**
	 * Resets first so that partial timings from an earlier search cannot mix in. The
	 * single-argument URLEncoder.encode uses the platform default charset.
	 */
	public void beginTracking(String query) {
		reset();
		encodedKey = URLEncoder.encode(query);
		startTime = System.currentTimeMillis();
	}

	/**
	 * Each stage is measured from the end of the previous one, because startTime moves to now. For
	 * example, begin at 1000 and perf1 at 1300 gives 300; perf2 at 1800 then gives 500. Only the
	 * first call for a stage counts.
	 */
	public void recordPerf1(String url) {
		if (containsKey(url) && startTime != 0) {
			if (perf1Millis == 0) {
				long now = System.currentTimeMillis();
				perf1Millis = now - startTime;
				startTime = now;
			}
		} else {
			reset();
		}
	}

	public void recordPerf2(String url) {
		if (containsKey(url) && startTime != 0) {
			if (perf2Millis == 0) {
				long now = System.currentTimeMillis();
				perf2Millis = now - startTime;
				startTime = now;
			}
		} else {
			reset();
		}
	}

	/**
	 * If any timing is still zero, the built query is empty and the state is kept rather than
	 * reset.
	 */
	public void finish(String url) {
		if (containsKey(url) && startTime != 0) {
			if (perf3Millis == 0) {
				long now = System.currentTimeMillis();
				perf3Millis = now - startTime;
				startTime = now;
			}
			String query = buildPerfQuery();
			if (query.length() != 0) {
				pendingQuery = query;
				reset();
			}
		} else {
			reset();
		}
	}

	/**
	 * After a reset the key is the empty string, which every URL contains, so the startTime check
	 * is what blocks recording until beginTracking runs again.
	 */
	public void reset() {
		perf1Millis = 0;
		perf2Millis = 0;
		perf3Millis = 0;
		startTime = 0;
		encodedKey = "";
	}

	/**
	 * Empty unless all three timings are non-zero and a key is set.
	 */
	private String buildPerfQuery() {
		return perf1Millis == 0 || perf2Millis == 0 || perf3Millis == 0
				|| encodedKey == "" ? "" :
			String.format("&perfq=%s&perf1=%d&perf2=%d&perf3=%d", encodedKey, perf1Millis, perf2Millis, perf3Millis);
		
	}
	
	/**
	 * Static, so a finished result outlives a reset and waits for the next takePerfQuery call.
	 */
	private static String pendingQuery = "";

	/**
	 * Returns the pending string and clears it, so a second call returns "" until another search
	 * finishes.
	 */
	public String takePerfQuery() {
		String query = pendingQuery;
		pendingQuery = "";
		return query;
	}

}
