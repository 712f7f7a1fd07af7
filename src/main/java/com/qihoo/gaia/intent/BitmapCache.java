/*
 * Caches snapshot bitmaps keyed by a relative path behind one shared instance that hands all work
 * to one of two stores, picked by platform version. On ICE_CREAM_SANDWICH and later the store
 * holds strong references in memory only. On older versions the store holds soft references,
 * writes each loaded bitmap to a JPEG file in the snapshot directory, and reloads that file when a
 * queried entry is missing. The soft store does its disk work through event-bus handlers: save and
 * load requests run asynchronously, and decoded results return on the main thread, where they fill
 * the cache and reach the caller's callback.
 */
package com.qihoo.gaia.intent;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	/**
	 * Snapshot files sit directly in this directory, each named by its cache path, so a path of
	 * "abc" maps to snapDir + "/abc".
	 */
	private static final String snapDir = DownloadPathManager.getGaiaRootPath() + "/.web_snap";

	private static final String imageDir = DownloadPathManager.getGaiaRootPath() + "/image";

	public interface BitmapProcessor {
		public Bitmap process(Bitmap src);
	}

	public interface BitmapCallback {
		public void onBitmapLoaded(String url, Bitmap bitmap);
	}

	private static BitmapCache instance;

	/**
	 * The store is written to a static field, and getInstance creates the single instance lazily,
	 * so the version check runs on first access.
	 */
	private BitmapCache() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cacheStore = new BitmapCache.MemoryBitmapCache();
		} else {
			cacheStore = new BitmapCache.SoftBitmapCache();
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Creates the snapshot directory on demand before building the path, so callers can open the
	 * returned file for writing straight away.
	 */
	private static String getSnapPath(String path) {
		File dir = new File(snapDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return snapDir + "/" + path;
	}

	private static final CompressFormat compressFormat = CompressFormat.JPEG;

	/**
	 * Compresses as JPEG at quality 60. The result is true only when compress reports success; any
	 * exception is printed and yields false. The stream is flushed and closed in finally even when
	 * compression failed.
	 */
	private static boolean saveBitmapToFile(Bitmap bitmap, String savePath) {

		FileOutputStream fos = null;
		boolean success = false;
		try {
			File file = new File(savePath);
			fos = new FileOutputStream(file);
			success = bitmap.compress(compressFormat, 60, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * Returns null when the file is absent or decoding fails. OutOfMemoryError is caught so that
	 * an oversized snapshot gives null instead of ending the caller's thread.
	 */
	private static Bitmap decodeSnapshot(String path) {
		Bitmap snapshot = null;
		String filePath = getSnapPath(path);
		if (filePath != null && new File(filePath).exists()) {
			try {
				snapshot = BitmapFactory.decodeFile(filePath);
			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return snapshot;
	}

	/**
	 * The processor receives the cached bitmap, or null on a miss. On a miss its return value is
	 * what gets cached; on a hit its return value is ignored.
	 */
	public void loadBitmap(String path, BitmapProcessor process) {
		if (cacheStore != null) {
			cacheStore.loadBitmap(path, process);
		}
	}

	/**
	 * With the soft store the callback can fire twice: once right away with null, and once later
	 * on the main thread with the bitmap decoded from disk.
	 */
	public void queryBitmap(String path, BitmapCallback callback) {

		if (cacheStore != null) {
			cacheStore.queryBitmap(path, callback);
		}
	}

	private static class ClearCacheEvent {
	}

	private static class BitmapSaveRequest {
		String path;
		Bitmap bitmap;

		public BitmapSaveRequest(String path, Bitmap bitmap) {
			this.path = path;
			this.bitmap = bitmap;
		}
	}

	private static class BitmapLoadRequest {
		String path;
		BitmapCallback callback;

		public BitmapLoadRequest(String path, BitmapCallback callback) {
			this.path = path;
			this.callback = callback;
		}
	}

	private static class BitmapReadyEvent {
		String path;
		BitmapCallback callback;
		Bitmap bitmap;

		public BitmapReadyEvent(String path, BitmapCallback callback,
				Bitmap bitmap) {
			this.path = path;
			this.callback = callback;
			this.bitmap = bitmap;
		}
	}

	private static BitmapCacheStore cacheStore;

	private interface BitmapCacheStore {

		public void loadBitmap(String path, BitmapProcessor process);

		public void queryBitmap(String path, BitmapCallback callback);
	}

	/**
	 * Keeps strong references with no eviction and no disk files, so entries live as long as the
	 * store does.
	 */
	private static class MemoryBitmapCache implements BitmapCacheStore {

		private Map<String, Bitmap> memoryCache;

		public MemoryBitmapCache() {
			memoryCache = new HashMap<String, Bitmap>();
		}

		@Override
		public void loadBitmap(String path, BitmapProcessor process) {
			Bitmap oldSnap = memoryCache.get(path);
			if (oldSnap != null) {
				process.process(oldSnap);
			} else {
				Bitmap newSnap = process.process(null);
				// The processor's result is stored even when it is null.
				memoryCache.put(path, newSnap);
			}
		}

		@Override
		public void queryBitmap(String path, BitmapCallback callback) {
			callback.onBitmapLoaded(path, memoryCache.get(path));
		}

	}

	/**
	 * Registers with the event bus on creation so that its own onEvent handlers receive the save,
	 * load and ready events it posts.
	 */
	private static class SoftBitmapCache implements BitmapCacheStore {

		private Map<String, SoftReference<Bitmap>> softCache;

		private SoftBitmapCache() {
			softCache = new HashMap<String, SoftReference<Bitmap>>();
			QEventBus.getEventBus().register(this);
		}

		@Override
		public void loadBitmap(String path, BitmapProcessor process) {
			SoftReference<Bitmap> ref = softCache.get(path);
			Bitmap bitmap;
			if (ref != null && ref.get() != null) {
				bitmap = ref.get();
				process.process(bitmap);
			} else {
				bitmap = process.process(null);
				softCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
			// Every non-null bitmap, hit or miss, is queued for saving, so its file is rewritten
			// on each load.
			if (bitmap != null) {
				QEventBus.getEventBus().post(
						new BitmapSaveRequest(path, bitmap));
			}
		}

		@Override
		public void queryBitmap(String path, BitmapCallback callback) {
			SoftReference<Bitmap> ref = softCache.get(path);
			if (ref != null && ref.get() != null) {
				callback.onBitmapLoaded(path, ref.get());
			} else {
				// Answers null at once so the caller is never blocked, then queues a disk load
				// whose result arrives through BitmapReadyEvent.
				callback.onBitmapLoaded(path, null);
				QEventBus.getEventBus().post(
						new BitmapLoadRequest(path, callback));
			}
		}

		public void onEventAsync(BitmapSaveRequest request) {
			saveBitmapToFile(request.bitmap, getSnapPath(request.path));
		}

		/**
		 * Converts the decoded file to a mutable RGB_565 copy. If copying throws, a ready event
		 * still goes out with a null bitmap. If no file exists, nothing is posted and the caller
		 * keeps only the first null.
		 */
		public void onEventAsync(BitmapLoadRequest request) {
			Bitmap bitmap = decodeSnapshot(request.path);
			Bitmap out = null;

			if (bitmap != null) {
				try {
					out = bitmap.copy(Bitmap.Config.RGB_565, true);
				} catch (Exception e) {

				}

				QEventBus.getEventBus().post(
						new BitmapReadyEvent(request.path, request.callback, out));
			}
		}

		/**
		 * Runs on the main thread, calls the callback first, then caches only non-null results, so
		 * a failed load leaves no entry.
		 */
		public void onEventMainThread(BitmapReadyEvent event) {
			event.callback.onBitmapLoaded(event.path, event.bitmap);
			if (event.bitmap != null) {
				softCache.put(event.path, new SoftReference<Bitmap>(
						event.bitmap));
			}
		}

		public void onEventAsync(ClearCacheEvent event) {
			// Deletion happens inside the filter, and the filter rejects every file, so listFiles
			// returns an empty array. Non-empty subdirectories stay, because File.delete fails on
			// them.
			new File(snapDir).listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					pathname.delete();
					return false;
				}
			});
			new File(imageDir).listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					pathname.delete();
					return false;
				}
			});
		}
	}
}
