/*
 * Abstract list-adapter base that defers image loading: subclasses queue an index, URL and
 * ImageView with addImage while building rows, and a later loadPendingImages or loadVisibleItems
 * call with the visible index range hands the in-range entries to the Volley ImageLoader and
 * empties the queue. Scroll state and an enabled flag are kept for subclasses to read.
 */
package com.qihoo.gaia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.gaia.view.appcard.ImageViewLoader;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchImageRequest;

import java.util.ArrayList;

public abstract class ImageListAdapter extends BaseAdapter {

	protected Context context;
	protected ImageLoader imageLoader;
	
	private ArrayList<PendingImage> pendingImages;
	protected boolean useSearchRequest;
	
	/** The list's scroll state (AbsListView.OnScrollListener.SCROLL_STATE_*). */
	protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	protected int previousScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Starts false; setLoadImages is an alias for setEnabled.
	 */
	private boolean enabled;
	
	public ImageListAdapter(Context context) {
		this.context = context;
		this.pendingImages = new ArrayList<PendingImage>();
		
		this.imageLoader = HttpManager.getInstance().getImageLoader();
		
		this.useSearchRequest = true;
	}
	
	/**
	 * Shifts the current scroll state into previousScrollState, so two calls in a row leave the
	 * first value as previous.
	 */
	public void setScrollState(int scrollState) {
		this.previousScrollState = this.scrollState;
		this.scrollState = scrollState;
	}
	
	public void addImage(int index, String url, ImageView image) {
		// Nothing is loaded here and duplicates are not merged: the same view queued twice is
		// loaded twice.
		PendingImage pending = new PendingImage(index, url, image);
		pendingImages.add(pending);
	}
	
	/**
	 * Loads the queued images whose index lies within [first, last], then clears the whole queue.
	 */
	public void loadPendingImages(int first, int last) {
		// Entries outside the range are dropped with the rest: with indexes 0 to 9 queued,
		// loadPendingImages(3, 5) loads 3, 4 and 5 and discards all ten, so later rows must be
		// queued again.
		for (int i = 0; i < pendingImages.size(); i++) {
			PendingImage pending = pendingImages.get(i);
			if (pending.index >= first && pending.index <= last) {
				for (int j = 0; j < pending.urls.length; j++) {
					// Null or empty URLs are skipped.
					if (!TextUtils.isEmpty(pending.urls[j])) {
						// useSearchRequest is true from construction; with it the loader gets max
						// size 0x0.
						if (useSearchRequest) {
							imageLoader.get(pending.urls[j], new ImageViewLoader(pending.views[j], context, ImageView.ScaleType.CENTER_CROP, true), 0, 0);
						} else {
							imageLoader.get(pending.urls[j], new ImageViewLoader(pending.views[j], context, ImageView.ScaleType.CENTER_CROP, true));
						}
					}
				}
			}
		}
		pendingImages.clear();
	}
	
	public void loadVisibleItems(int first, int last) {
		loadPendingImages(first, last);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setLoadImages(boolean loadImages) {
		setEnabled(loadImages);
	}

	public void clearPending() {
		if (pendingImages != null) {
			pendingImages.clear();
		}
	}

	/** Drops the queued image loads. */
	public void release() {
		clearPending();
	}

	private class PendingImage {
		
		public PendingImage(int index, String url, ImageView view) {
			this.urls[0] = url;
			this.views[0] = view;
			this.index = index;
		}
		
		private int index;
		private String[] urls;
		private ImageView[] views;
		
		{
			// The instance initializer runs before the constructor body, so these one-slot arrays
			// exist when the constructor writes slot 0.
			urls = new String[1];
			views = new ImageView[1];
		}
		
	}

	
}
