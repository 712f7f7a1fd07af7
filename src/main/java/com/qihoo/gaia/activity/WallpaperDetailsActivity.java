/*
 * Shows a swipeable gallery of wallpapers decoded from a JSON "json" intent extra. Selecting an
 * item sets the title, and clicking it loads the full image, scaled to the visible window height,
 * into a horizontal scroller. The buttons download the selected wallpaper, set it as the system
 * wallpaper on a worker thread behind a progress dialog, or open a preview overlay. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reports download progress only
 * for the URL stored in pendingUrl by the last download request.
 */
package com.qihoo.gaia.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.WallpaperBean;
import com.qihoo.gaia.download.DownloadBean;
import com.qihoo.gaia.download.DownloadHelper;
import com.qihoo.gaia.download.DownloadState;
import com.qihoo.gaia.view.helper.AsyncStepHandler;
import com.qihoo.gaia.view.helper.GalleryImageListener;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class WallpaperDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Gallery gallery;
	private HorizontalScrollView bigImageScroll;
	private LinearLayout titleBar;

	private TextView titleView;
	private ImageView bigImageView;
	private View bigImageProgress;
	ProgressDialog progressDialog;
	ProgressDialog pendingDialog;
	private LinearLayout bottomButtons;

	/**
	 * Gallery position to select at start; stays 0 when the JSON is missing or its index is not a
	 * number.
	 */
	int currentIndex = 0;
	/**
	 * Written by setBigImageMode; the back key decides by the gallery's visibility instead.
	 */
	boolean bigImageMode = false;
	private ImageView previewImage;

	private List<WallpaperBean.WallpaperItem> wallpaperList;

	/**
	 * 当索引值改变时
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the gallery's selected item rather than the position argument, so the title
			// always matches what the gallery reports as selected.
			WallpaperBean.WallpaperItem item = (WallpaperBean.WallpaperItem) gallery.getSelectedItem();
			if (item != null) {
				titleView.setText(item.getTitle());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 点击图库项时加载并显示大图
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
			// Uses the selected view's holder and ignores the arguments, which lets the preview
			// button call this with null and zero values.
			WallpaperItemHolder holder = (WallpaperItemHolder) gallery.getSelectedView().getTag();
			if (holder != null) {
				final WallpaperBean.WallpaperItem item = holder.item;
				clearPendingState();
				// A null loader means the click does nothing.
				ImageLoader loader = HttpManager.getInstance().getImageLoader();
				if (loader != null) {
					loader.get(item.getUrl(), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil2.error("volley error!!!:" + error.getMessage());
							Toast.makeText(getApplicationContext(), getText(R.string.wallpaper_detail_failed),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							final Bitmap image = response.getBitmap();
							if (image != null) {
								int w = image.getWidth();
								int h = image.getHeight();
								Rect r = new Rect();
								// This check lets a response that arrives after onDestroy has
								// nulled the view do nothing.
								if (bigImageView != null) {
									bigImageView.getWindowVisibleDisplayFrame(r);
									// Scales to the visible frame height while keeping the aspect
									// ratio: for a 1000x800 image and a 1600-pixel frame, nw =
									// 1000*1600/800 = 2000 and nh = 1600, so both scale factors
									// are 2.0.
									int nw = image.getWidth() * r.height() / image.getHeight();
									int nh = r.height();
									Matrix matrix = new Matrix();
									matrix.postScale(((float) nw) / w, ((float) nh) / h);
									try {
										Bitmap newMap = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
										final int screenwidth = QihooApplication.getInstance().getResources()
												.getDisplayMetrics().widthPixels;
										// Big-image mode is entered only after the scaled copy is
										// created, so an OutOfMemoryError leaves the gallery
										// showing.
										setBigImageMode(true);
										bigImageView.setImageBitmap(newMap);
										// A zero-sized view has not been laid out yet, so
										// scrolling is retried after 50 ms instead of being lost.
										if (bigImageView.getWidth() == 0 && bigImageView.getHeight() == 0) {
											new Handler(getMainLooper()).postDelayed(new Runnable() {
												@Override
												public void run() {
													bigImageScroll.scrollTo(screenwidth * 3 / 4, 0);
												}
											}, 50);
										} else {
											// Starts the view three quarters of a screen width in:
											// on a 1080-pixel-wide screen the scroll lands at x =
											// 810.
											bigImageScroll.scrollTo(screenwidth * 3 / 4, 0);

										}
									} catch (OutOfMemoryError e) {
										LogUtil2.error(e.toString());
										System.gc();
										System.runFinalization();
									}
								}
							}
						}
					});
				}

			}
		}
	};

	/**
	 * 适配器
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return wallpaperList == null ? 0 : wallpaperList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions or a null list give null, and getView then leaves the
			// recycled view unbound.
			if (wallpaperList != null && position >= 0 && position < wallpaperList.size()) {
				return wallpaperList.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WallpaperItemHolder holder = null;
			// A fresh row stores its holder as the view's tag, and recycled rows read it back
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(QihooApplication.getInstance()).inflate(
						R.layout.wallpaper_gallery_item, null);
				holder = new WallpaperItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.loadingLayout = (LinearLayout) convertView.findViewById(R.id.loading_layout);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
				holder.textView = (TextView) convertView.findViewById(R.id.text_view);
				holder.progressLoading = convertView.findViewById(R.id.progress_loading);
				holder.retryNoteLayout = convertView.findViewById(R.id.retry_note_layout);
				convertView.setTag(holder);

			} else {
				holder = (WallpaperItemHolder) convertView.getTag();
			}
			WallpaperBean.WallpaperItem item = (WallpaperBean.WallpaperItem) getItem(position);

			if (item != null) {
				holder.item = item;
				// The icon's tag records the item it is bound to.
				holder.icon.setTag(item);
				checkDeviceBrand();
				// Each bind starts a new image load for the row's current item.
				holder.loadImage();

			}
			return convertView;
		}
	};

	boolean settingPending = false;
	boolean suppressDialogMessage = false;
	String pendingUrl = null;

	private boolean brandChecked = false;

	/**
	 * 设置品牌已检查标记（品牌判断目前不产生其他效果）
	 */
	private void checkDeviceBrand() {
		// Only sets the flag; the brand comparisons leave no result behind.
		brandChecked = true;
		try {
			final String brand = Build.BRAND;
			if (!brand.equalsIgnoreCase("samsung") || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				brand.equalsIgnoreCase("meizu");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_details);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishPage();
			}
		});
		Intent intent = getIntent();
		String json = "";
		try {
			json = intent.getStringExtra("json");
		} catch (Exception e) {
		}
		Gson gson = new Gson();
		try {
			// For a null string Gson returns null, so the list stays null and the gallery is
			// empty.
			WallpaperBean wallpaperBean = gson.fromJson(json, WallpaperBean.class);
			if (wallpaperBean != null) {
				// The index is parsed before the list is assigned, so a non-numeric index also
				// leaves the list null.
				this.currentIndex = Integer.parseInt(wallpaperBean.getIndex());
				this.wallpaperList = wallpaperBean.getList();
			}
		} catch (JsonSyntaxException e) {
			LogUtil2.logException(e);
		} catch (NumberFormatException e) {
			LogUtil2.logException(e);
		}
		gallery = (Gallery) findViewById(R.id.gallery_view);
		bigImageScroll = (HorizontalScrollView) findViewById(R.id.scroll_view);
		// The scroller starts disabled and is enabled only by the preview button.
		bigImageScroll.setEnabled(false);
		bigImageView = (ImageView) findViewById(R.id.big_image_view);
		bigImageView.setOnClickListener(this);
		titleBar = (LinearLayout) findViewById(R.id.wallpaper_detail_title_bar);
		bottomButtons = (LinearLayout) findViewById(R.id.bottom_btns);
		titleView = (TextView) findViewById(R.id.back);
		previewImage = (ImageView) findViewById(R.id.wallpaper_preview_image);
		checkDeviceBrand();
		findViewById(R.id.wallpaper_details_delete_or_download_btn);

		// The adapter must be set before setSelection, otherwise there is no item to select.
		gallery.setAdapter(adapter);

		gallery.setSelection(currentIndex);

		gallery.setOnItemClickListener(itemClickListener);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		findViewById(R.id.wallpaper_details_delete_or_download_btn).setOnClickListener(this);
		findViewById(R.id.wallpaper_details_preview_btn).setOnClickListener(this);
		findViewById(R.id.wallpaper_details_setting_btn).setOnClickListener(this);
		bigImageScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the scroller is enabled, this listener consumes each touch, so the scroll
				// view's own touch handling never receives it.
				return bigImageScroll.isEnabled();
			}
		});
		this.bigImageProgress = findViewById(R.id.big_image_progress_loading);
		// The decor view takes focus so that key events such as back reach onKeyDown.
		ViewGroup v = (ViewGroup) getWindow().getDecorView();
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();
		IntentFilter filter = new IntentFilter("gaia_brocast_download");
		// Registered on the application context, so it stays registered until onDestroy
		// unregisters it.
		QihooApplication.getInstance().registerReceiver(downloadReceiver, filter);
	}

	@Override
	protected void onPause() {
		// Closes the setting dialog and resets its flags whenever the activity leaves the
		// foreground.
		dismissSettingDialog();
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Every button acts on the gallery's selected item; with no selection, clicks are ignored.
		final WallpaperBean.WallpaperItem wallpaperGalleryItem = (WallpaperBean.WallpaperItem) gallery.getSelectedItem();
		if (wallpaperGalleryItem != null) {
			if (view.getId() == R.id.wallpaper_details_delete_or_download_btn) {
				downloadWallpaper(wallpaperGalleryItem.getUrl());

			} else if (view.getId() == R.id.wallpaper_details_setting_btn) {
				if (!brandChecked) {
					brandChecked = true;
					try {
						final String brand = Build.BRAND;
						if (!brand.equalsIgnoreCase("samsung") || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							brand.equalsIgnoreCase("meizu");
						}
					} catch (Exception e) {
					}
				}
				setAsWallpaper(wallpaperGalleryItem);

			} else if (view.getId() == R.id.wallpaper_details_preview_btn) {
				// If the big image is not yet shown, this reuses the click listener to load it;
				// otherwise it only re-centres the scroller.
				if (!bigImageScroll.isShown() && gallery.isShown()) {
					gallery.getOnItemClickListener().onItemClick(null, null, 0, 0);
				} else {
					bigImageScroll.scrollTo(QihooApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 3 / 4, 0);
				}
				// Preview state: the scroller accepts touches, the overlay shows and the buttons
				// hide. setBigImageMode(false) undoes each of these.
				bigImageScroll.setEnabled(true);
				previewImage.setVisibility(View.VISIBLE);
				bottomButtons.setVisibility(View.INVISIBLE);
			} else if (view.getId() == R.id.big_image_view) {
				// Tapping the big image returns to the gallery.
				setBigImageMode(false);
			}
		}
	}

	private void showSettingDialog() {
		// One dialog instance is created lazily and reused for every setting attempt.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		if (!progressDialog.isShowing()) {
			// When suppressDialogMessage is set, the dialog keeps whatever message it had before.
			if (!suppressDialogMessage) {
				progressDialog.setMessage(getString(R.string.wallpaper_details_setting));
			}
			// Cancelling clears the same flags as dismissSettingDialog, so both exits leave the
			// same state.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					settingPending = false;
					suppressDialogMessage = false;
					di.dismiss();
				}
			});
			progressDialog.show();
		}
	}

	private void dismissSettingDialog() {
		// The flags are reset even when no dialog exists.
		settingPending = false;
		suppressDialogMessage = false;
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	private void setAsWallpaper(final WallpaperBean.WallpaperItem wallpaperGalleryItem) {
		ImageLoader loader = HttpManager.getInstance().getImageLoader();
		if (loader != null) {
			// Fetches the full image again through the loader, then hands it to
			// applyWallpaperBitmap.
			loader.get(wallpaperGalleryItem.getUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil2.error("volley error!!!:" + error.getMessage());
					Toast.makeText(getApplicationContext(), getText(R.string.wallpaper_details_setting_fail),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					final Bitmap image = response.getBitmap();
					// The null checks let a response that arrives after onDestroy do nothing.
					if (image != null && bigImageScroll != null && adapter != null) {
						applyWallpaperBitmap("", image);
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void applyWallpaperBitmap(final String pathOfFile, final Bitmap image) {
		// Show ProgressDialog
		showSettingDialog();
		new AsyncStepHandler() {
			@Override
			public void handleStep(Message msg) {
				// Step -1 runs WallpaperManager.setBitmap on a new thread, so the UI thread never
				// blocks. The thread reports back as message 0 on success or message 1 carrying
				// the Throwable.
				switch (msg.what) {
					case -1:
						new Thread() {
							@Override
							public void run() {
								try {
									WallpaperManager wm = WallpaperManager.getInstance(WallpaperDetailsActivity.this);
									int w = image.getWidth(), h = image.getHeight();
									LogUtil2.debug("width=" + image.getWidth() + "height=" + image.getHeight());
									wm.setBitmap(image);
									sendEmptyMessage(0);
								} catch (Throwable e) {
									Message msg = obtainMessage(1, e);
									sendMessage(msg);
								}
							}
						}.start();

						break;
					case 0:
						// Success closes the dialog and resets its flags before the toast.
						dismissSettingDialog();
						Toast.makeText(getApplicationContext(), getText(R.string.wallpaper_details_setting_success),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						showSettingError((Throwable) msg.obj);
						break;
					default:
						break;
				}
			}
		}.start();
	}

	void showSettingError(Throwable e) {
		// Posts to the UI thread because the dialog and toast must be touched there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null) {
						// The failure toast appears only if the dialog is still showing, so
						// nothing is shown after a cancel or onPause.
						if (progressDialog.isShowing()) {
							dismissSettingDialog();
							Toast.makeText(getApplicationContext(),
									getText(R.string.wallpaper_details_setting_fail), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e2) {
					LogUtil2.error("error!:" + e2);
				}
			}
		});
	}

	private void setBigImageMode(boolean bigEnabled) {
		bigImageMode = bigEnabled;
		if (bigEnabled) {
			// Big mode hides the gallery and title bar so the scroller fills the screen.
			gallery.setVisibility(View.GONE);

			titleBar.setVisibility(View.GONE);

			bigImageScroll.setVisibility(View.VISIBLE);
		} else {
			// Leaving big mode also hides the loading spinner and the preview overlay, and
			// disables scroller touches.
			bigImageProgress.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);

			bigImageScroll.setEnabled(false);
			bigImageScroll.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			checkDeviceBrand();
			previewImage.setVisibility(View.INVISIBLE);
			bottomButtons.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	//按键处理：返回键在大图模式下回到图库，菜单键与搜索键被消费
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			// Search and menu fall through to return true, which consumes them.
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_MENU:

				break;
			case KeyEvent.KEYCODE_BACK:
				// Back in big-image mode returns to the gallery and consumes the key; in gallery
				// mode it goes to the superclass.
				if (gallery.getVisibility() == View.GONE) {
					setBigImageMode(false);
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	protected final void finishPage() {
		finish();
	}

	/**
	 * Per-row views plus the bound item, kept as the row view's tag.
	 */
	class WallpaperItemHolder {
		LinearLayout loadingLayout;
		ImageView imageView;
		TextView textView;
		ImageView icon;
		View progressLoading;
		View retryNoteLayout;

		boolean ready = false;
		WallpaperBean.WallpaperItem item;

		void loadImage() {
			// Hides the loading and retry indicators before starting a new request.
			progressLoading.setVisibility(View.GONE);
			retryNoteLayout.setVisibility(View.GONE);
			ImageLoader loader = HttpManager.getInstance().getImageLoader();
			if (loader != null) {
				GalleryImageListener imgListener = new GalleryImageListener(icon,
						QihooApplication.getInstance(), ImageView.ScaleType.FIT_CENTER, false);
				imgListener.setDefaultImage(R.drawable.default_download2);
				// Max width and height of 0 ask Volley for the image without downscaling, and the
				// listener puts it into the icon with the default drawable.
				loader.get(item.getUrl(), imgListener, 0, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		clearPendingState();
		if (gallery != null) {
			gallery.setFocusable(false);
			gallery.setVisibility(View.GONE);
			gallery.setSelected(false);
			// Clears the selected row's tag so the holder and item are no longer reachable through
			// the view.
			if (gallery.getSelectedItem() != null) {
				gallery.getSelectedView().setTag(null);
			}
			// Detaching the adapter stops the gallery from calling getView after the fields below
			// are nulled.
			gallery.setAdapter(null);
		}
		gallery = null;
		bigImageScroll = null;
		titleBar = null;
		titleView = null;
		bigImageView = null;
		bigImageProgress = null;
		progressDialog = null;
		pendingDialog = null;
		wallpaperList = null;
		adapter = null;

		// Pairs with the registration in onCreate; without it the application context would keep
		// this receiver and the activity alive.
		QihooApplication.getInstance().unregisterReceiver(downloadReceiver);

		super.onDestroy();
	}

	private void clearPendingState() {

	}

	private void downloadWallpaper(final String imgUrl) {
		LogUtil2.debug("download:" + imgUrl);
		if (!TextUtils.isEmpty(imgUrl)) {
			// Remembered before the download starts, so the receiver can match progress broadcasts
			// for this URL.
			pendingUrl = imgUrl;
			if (DownloadHelper.startDownload(this, imgUrl, null, null, "jpg", 0l, null, "http://m.search.example")) {
				LogUtil2.debug("download:" + imgUrl);
			}
		}

	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil2.debug(action);
			if (action.equals("gaia_brocast_download")) {
				String command = intent.getStringExtra("gaia_conmmand_download");
				// Delete commands are ignored; every other command carries a DownloadBean.
				if (!command.equals("gaia_delete_download")) {
					DownloadBean bean = intent.getParcelableExtra("gaia_id_bean");
					if (bean != null) {
						// Only broadcasts whose bean URL equals the last requested download
						// produce a toast.
						if (pendingUrl != null && pendingUrl.equals(bean.url)) {
							DownloadState state = bean.downloadState;
							// Pending, Complete and Error each show a toast; any other state shows
							// nothing.
							if (state == DownloadState.Pending) {
								Toast.makeText(getApplicationContext(),
										getText(R.string.downloading), Toast.LENGTH_SHORT).show();
							} else if (state == DownloadState.Complete) {
								Toast.makeText(getApplicationContext(),
										getText(R.string.downloaded), Toast.LENGTH_SHORT).show();
							} else if (state == DownloadState.Error) {
								Toast.makeText(getApplicationContext(),
										getText(R.string.download_error), Toast.LENGTH_SHORT).show();
							}
						}

					}
				}
			}
		}
	};

}
