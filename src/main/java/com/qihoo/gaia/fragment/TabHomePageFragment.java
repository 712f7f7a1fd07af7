/*
 * Shows a home page with a skin background, a floating search header and a pull-to-refresh list of
 * recommended news. On creation it picks a background from stored skins, fills the adapter with
 * news cached in the database, and sends a first page request whose result decides whether the
 * list or the no-label guide is shown. Drags on the header and list go through a GestureDetector
 * into onScroll, which slides the content layout up by at most the header height; scrollToBlur
 * finishes that collapse and swaps in the blurred skin, and resetScroll undoes it. Paging state
 * (pageIndex, lastNewsId, reachedEnd, loading) is shared by the request callbacks, refresh and
 * load-more, and only one request runs at a time. Event-bus events swap the background or mark the
 * page for a reload on the next resume.
 */
package com.qihoo.gaia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.LabelManegerActivity;
import com.qihoo.gaia.activity.MoreActivity;
import com.qihoo.gaia.adapter.NewsListAdapter;
import com.qihoo.gaia.bean.NewsListBean;
import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.HomeRecommdNewsDBHelper;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.gaia.view.MainCardFloatSearchView;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.funccount.UrlCount.FunctionCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;
import com.qihoo.haosou.core.pull.lib.XListView;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own gesture listener, click listener, touch listener and list listener, so all input
 * on the page lands in the methods below and shares the scroll and paging fields.
 */
public class TabHomePageFragment extends BaseFragment implements
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, XListView.XListViewListener {
	private View rootView;
	private Context context;
	/**
	 * Pixels the content layout is scrolled up, kept between 0 (header fully shown) and
	 * headerHeight (collapsed, blurred background).
	 */
	private int scrollOffset = 0;
	/**
	 * Next page to request; a successful response with items while this is 1 replaces the cached
	 * news instead of appending.
	 */
	protected int pageIndex = 1;
	/**
	 * Id of the last item appended, sent with the next load-more; "-1" marks a first-page request.
	 */
	private String lastNewsId = "-1";
	/**
	 * Taken from the endstate of non-refresh responses; while true onLoadMore only shows the end
	 * toast.
	 */
	private boolean reachedEnd = false;
	/**
	 * Guards requestNews so a second call is dropped while one request is in flight; both
	 * callbacks clear it.
	 */
	private boolean loading = false;
	GestureDetector gestureDetector;
	float scrollThreshold = 0;
	float scrollVelocityThreshold = 0;
	/**
	 * Finger travel since the last handled scroll event; positive means the finger moved up.
	 */
	float scrollDelta = 0;
	/**
	 * Raw Y of the last handled scroll event; 0 means no reference yet, so the first event of a
	 * drag yields a delta of 0.
	 */
	float lastRawY = 0f;
	/**
	 * Display width minus 45dp; half of it goes into the article URL.
	 */
	private int screenWidth;
	private ImageView backgroundImage;
	private ImageView moreButton;
	private MainCardFloatSearchView floatSearchView;
	private ImageView topButton;
	private LinearLayout listLayout;
	private XListView recommendList;
	private LinearLayout contentLayout;
	private ImageView addLabelButton;
	private RelativeLayout floatSearchLayout;
	/**
	 * Measured height of the floating search layout, the full distance the content can collapse.
	 */
	private int headerHeight;
	/**
	 * News read from the database; the adapter is built on it, and the error path checks whether
	 * it is empty.
	 */
	private ArrayList<RecommdNewsBean> recommendNews;
	private NewsListAdapter newsAdapter;
	private LinearLayout errorLayout;
	private Button retryButton;
	/**
	 * Skins stored with the auto flag "true"; the first entry acts as the default skin.
	 */
	private List<SkinBean> localSkins;
	private SkinBean currentSkin;
	private RelativeLayout noAddLayout;
	private ImageView noAddLabelImage;
	private ImageView tipAddImage;
	/**
	 * Set by HomeShownEvent; makes onResume reload page 1, and makes updateLoginState skip the
	 * entry statistics and the slide-in animation.
	 */
	boolean needRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from a container are not applied to the root.
		rootView = inflater.inflate(R.layout.fragment_homepage_new, null, false);
		context = getActivity();
		// The fragment listens on a named bus and on the default bus; onDestroy unregisters from
		// both.
		QEventBus.getEventBus(TabHomePageFragment.class.getName()).register(this);
		QEventBus.getEventBus().register(this);
		// Example: a 1080 px display at density 3 loses 135 px for 45dp, giving 945; requestNews
		// then sends 945 / 2 = 472.
		screenWidth = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
				- DensityUtils.dip2px(context, 45.0F);
		initViews();
		return rootView;
	}

	private void initViews() {
		floatSearchView = (MainCardFloatSearchView) rootView.findViewById(R.id.home_float_search_view);
		floatSearchLayout = (RelativeLayout) rootView.findViewById(R.id.home_float_search_linearlayout);
		localSkins = SkinDBHelper.getInstance(getActivity()).queryBySkinAuto("true");
		moreButton = (ImageView) rootView.findViewById(R.id.home_more_imgview);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.home_layout);
		listLayout = (LinearLayout) rootView.findViewById(R.id.home_list_layout);
		backgroundImage = (ImageView) rootView.findViewById(R.id.home_bg);
		recommendList = (XListView) rootView.findViewById(R.id.home_recommend_list);
		topButton = (ImageView) rootView.findViewById(R.id.home_top);
		topButton.setVisibility(View.GONE);
		addLabelButton = (ImageView) rootView.findViewById(R.id.home_add_label);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.home_error_layout);
		retryButton = (Button) rootView.findViewById(R.id.retry_btn);
		noAddLayout = (RelativeLayout) rootView.findViewById(R.id.home_noadd_layout);
		noAddLabelImage = (ImageView) rootView.findViewById(R.id.home_no_add_label);
		tipAddImage = (ImageView) rootView.findViewById(R.id.home_tip_add_imgv);
		// Measuring with UNSPECIFIED specs gives the header its natural height before the first
		// layout pass, so headerHeight is known before any drag.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		floatSearchLayout.measure(widthSpec, heightSpec);
		headerHeight = floatSearchLayout.getMeasuredHeight();
		// Any failure while choosing the skin, including running out of memory, is only logged,
		// and the background keeps whatever the layout set.
		try {
			loadSkinBackground();
		} catch(Exception e) {
			e.printStackTrace();
		} catch(java.lang.OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Cached news fills the list at once; the network result replaces it later.
		recommendNews = HomeRecommdNewsDBHelper.getInstance(context)
				.queryAll();
		newsAdapter = new NewsListAdapter(context, recommendNews);
		newsAdapter.setEnabled(true);
		gestureDetector = new GestureDetector(context, this);
		bindListeners();
		// The first request uses the LOGIN type, so its callbacks run updateLoginState and decide
		// which layout appears.
		lastNewsId = "-1";
		pageIndex = 1;
		requestNews(30, pageIndex, lastNewsId, REQUEST_TYPE_LOGIN);
	}

	/**
	 * Chooses between the no-label guide and the news list, based on the add-label flag that the
	 * request callbacks set.
	 */
	private void updateLoginState() {
		if (!AppSettings.isAddLabelIds()) {
			if (!needRefresh) {
				UrlCount.functionCount(FunctionCount.ClickHomePageNolabelEnter);
			}
			if (AppSettings.isShowAddLabelGuide()) {
				noAddLayout.setVisibility(View.VISIBLE);
			} else {
				noAddLayout.setVisibility(View.GONE);
			}
			noAddLabelImage.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			// In no-label mode the touch listeners are removed, so drags no longer collapse the
			// header.
			floatSearchLayout.setOnTouchListener(null);
			recommendList.setOnTouchListener(null);
		} else {
			if (!needRefresh) {
				UrlCount.functionCount(FunctionCount.ClickHomePageEnter);
			}
			recommendList.setAdapter(newsAdapter);
			noAddLayout.setVisibility(View.GONE);
			noAddLabelImage.setVisibility(View.GONE);
			// needRefresh true means a reload on return to the page, so the slide-in animation and
			// the entry counts are not repeated.
			if (!needRefresh) {
				Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_up);
				listLayout.startAnimation(translateAnimation);
			}
			listLayout.setVisibility(View.VISIBLE);
			floatSearchLayout.setOnTouchListener(this);
			recommendList.setOnTouchListener(this);
		}
	}

	private void bindListeners() {
		floatSearchView.setSearchViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the floating search posts a search event with an empty query and fixed
				// web-page, replace and home modes.
				QEventBus.getEventBus().post(new ApplicationEvents.SearchSuggestionEvent("", SearchType.WebPage.ordinal(),
						SearchParams.TabMode.replace, SearchParams.OpenMode.home, 0, 0, 0, 0));
			}
		});
		moreButton.setOnClickListener(this);
		floatSearchLayout.setLongClickable(true);
		recommendList.setLongClickable(true);
		recommendList.setPullRefreshEnable(true);
		recommendList.setXListViewListener(this);
		recommendList.setPullLoadEnable(true);
		topButton.setOnClickListener(this);
		addLabelButton.setOnClickListener(this);
		noAddLabelImage.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		tipAddImage.setOnClickListener(this);
	}

	/**
	 * Picks the background in priority order: a skin tied to the current time, then the saved
	 * current skin or the newest auto skin, then the bundled bg01.
	 */
	private void loadSkinBackground() {
		SkinBean dateTimeSkin = SkinDBHelper.getInstance(getActivity()).queryByTime(System.currentTimeMillis());
		// The time-bound skin wins if it was never shown (setskintime 0) or was stamped after the
		// saved set time; it is then stamped with now and written back.
		if (dateTimeSkin != null && (dateTimeSkin.setskintime == 0 || dateTimeSkin.setskintime > AppSettings.getSetTime())
				&& !TextUtils.isEmpty(dateTimeSkin.skin_bg_url)) {
			ImageLoader.getInstance().displayImage(
					dateTimeSkin.skin_bg_url,
					backgroundImage,
					QihooApplication.getInstance().getDefaultImageOptions());
			AppSettings.setCurrentDateSkinId(dateTimeSkin.skin_bg_id);
			dateTimeSkin.setskintime = System.currentTimeMillis();
			SkinDBHelper.getInstance(getActivity()).creatOrUpdateSkin(dateTimeSkin);
		} else {
			// Clearing the date-skin id records that no time-bound skin is active.
			AppSettings.setCurrentDateSkinId("");
			if (!TextUtils.isEmpty(AppSettings.getCurrentSkinId())
					&& localSkins != null && localSkins.size() != 0) {
				// The saved skin is kept only if it was chosen no earlier than the first auto
				// skin's time. Example: set time 1000 and skin time 1500 means 1000 < 1500, so the
				// first auto skin is adopted and the set time becomes now.
				if (AppSettings.getSetTime() >= localSkins.get(0).skin_bg_time.getTime()) {
					currentSkin = SkinDBHelper.getInstance(getActivity()).queryById(AppSettings.getCurrentSkinId());
					if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_bg_url))) {
						ImageLoader.getInstance().displayImage(
								currentSkin.skin_bg_url,
								backgroundImage,
								QihooApplication.getInstance().getDefaultImageOptions());
					} else {
						backgroundImage.setBackgroundResource(R.drawable.bg01);
					}
				} else {
					currentSkin = localSkins.get(0);
					if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_bg_url))) {
						ImageLoader.getInstance().displayImage(
								currentSkin.skin_bg_url,
								backgroundImage,
								QihooApplication.getInstance().getDefaultImageOptions());
					} else {
						backgroundImage.setBackgroundResource(R.drawable.bg01);
					}
					AppSettings.setCurrentSkinId(currentSkin.skin_bg_id);
					AppSettings.setSetTime(System.currentTimeMillis());
				}
			} else {
				if (localSkins != null && localSkins.size() != 0) {
					currentSkin = localSkins.get(0);
					if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_bg_url))) {
						ImageLoader.getInstance().displayImage(
								currentSkin.skin_bg_url,
								backgroundImage,
								QihooApplication.getInstance()
										.getDefaultImageOptions());
						AppSettings.setCurrentSkinId(currentSkin.skin_bg_id);
						AppSettings.setSetTime(System.currentTimeMillis());
					} else {
						backgroundImage.setBackgroundResource(R.drawable.bg01);
						// With no usable skin, the id "default_1" is stored together with the
						// bundled background.
						AppSettings.setCurrentSkinId("default_1");
						AppSettings.setSetTime(System.currentTimeMillis());
					}
				} else {
					AppSettings.setCurrentSkinId("default_1");
					backgroundImage.setBackgroundResource(R.drawable.bg01);
					AppSettings.setSetTime(System.currentTimeMillis());
				}
			}
		}
	}

	long lastBackPressTime;
	@Override
	public boolean shouldIntercept() {
		if (scrollOffset > 0) {
			resetScroll();
		} else {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getActivity(), R.string.enter_again_and_exit, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				QEventBus.getEventBus().post(new ApplicationEvents.BackPressEvent());
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// needRefresh comes from HomeShownEvent; the page is scrolled back, the refresh indicator
		// is started and page 1 is requested as LOGIN, and the response callback stops the
		// indicator because needRefresh is set.
		if (needRefresh) {
			lastNewsId = "-1";
			pageIndex = 1;
			resetScroll();
			recommendList.startRefresh();
			requestNews(30, pageIndex, lastNewsId,
					REQUEST_TYPE_LOGIN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsAdapter != null) {
			newsAdapter.release();
		}
		QEventBus.getEventBus(TabHomePageFragment.class.getName()).unregister(this);
		QEventBus.getEventBus().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public void onEventMainThread(ApplicationEvents.TitleUrlEvent event) {
		// The old bitmap is cleared before the fade-in, so the previous image does not show under
		// the new one.
		backgroundImage.setImageBitmap(null);
		try {
			// Reloading currentSkin from the saved id lets later blur and reset use the new skin,
			// while the image shown now comes from event.title.
			currentSkin = SkinDBHelper.getInstance(getActivity())
					.queryById(AppSettings.getCurrentSkinId());
			backgroundImage.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.image_fade_in));
			if (!TextUtils.isEmpty(event.title)) {
				ImageLoader.getInstance().displayImage(
						event.title,
						backgroundImage,
						QihooApplication.getInstance().getDefaultImageOptions());
			} else {
				backgroundImage.setBackgroundResource(R.drawable.bg01);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		LogUtil2.debug("dev", "onScroll");
		// Without a reference Y the current position becomes the reference, so the first event of
		// a drag measures 0.
		if (lastRawY == 0) {
			lastRawY = e2.getRawY();
		}
		scrollDelta = (lastRawY - e2.getRawY());
		// An upward move of more than 40 px in one step jumps straight to the collapsed state and
		// drops the reference.
		if (scrollDelta > 40) {
			scrollToBlur();
			lastRawY = 0f;
		} else {
			if (scrollDelta > scrollThreshold && scrollDelta < headerHeight
					&& Math.abs(distanceY) > scrollVelocityThreshold) {//上滑
				LogUtil2.info("gaia_dev", "上滑");
				recommendList.listScrollEnabled = true;
				recommendList.setRefresh(false);
				// Scroll up
				if (headerHeight > Math.abs(scrollOffset)) {
					LogUtil2.info("gaia_dev", "上滑--滚动");
					if (Math.abs(scrollOffset + scrollDelta) > headerHeight) {
						scrollDelta = Math.abs(headerHeight - scrollOffset);
					}
					recommendList.scrollToItem(0, 0);
					contentLayout.scrollBy(0, (int)scrollDelta);
					scrollOffset += (int)scrollDelta;
					recommendList.setOnTouchListener(this);
				} else {
					LogUtil2.info("gaia_dev", "上滑--不处理");
					// Already collapsed: the blurred skin is shown and the touch listener removed,
					// so the list scrolls on its own.
					topButton.setVisibility(View.VISIBLE);
					if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_blur_bg_url))) {
						ImageLoader.getInstance().displayImage(currentSkin.skin_blur_bg_url,	backgroundImage,
								QihooApplication
										.getInstance()
										.getDefaultImageOptions());
					} else {
						backgroundImage.setBackgroundResource(R.drawable.bg_blur_defult);
					}
					recommendList.setOnTouchListener(null);
				}
			} else if (-scrollDelta > scrollThreshold
					&& Math.abs(distanceY) > scrollVelocityThreshold) {//下滑
				LogUtil2.info("gaia_dev", "下滑");
				recommendList.setRefresh(true);
				// Scroll down
				if (scrollOffset > 0 && -scrollDelta < headerHeight
						&& headerHeight > Math.abs(scrollOffset)) {
					LogUtil2.info("gaia_dev", "下滑 滚动");
					if (scrollOffset + scrollDelta < 0) {
						scrollDelta = -scrollOffset;
					}
					contentLayout.scrollBy(0, (int)scrollDelta);
					scrollOffset += (int)scrollDelta;
					topButton.setVisibility(View.VISIBLE);
					recommendList.setOnTouchListener(this);
					// List scrolling is turned off while the header moves down, so both do not
					// move at once.
					recommendList.listScrollEnabled = false;
				} else {
					LogUtil2.info("gaia_dev", "下滑 不处理");
					recommendList.listScrollEnabled = true;
					topButton.setVisibility(View.GONE);
				}
			}
			// The reference is updated only on this path; the jump path above reset it to 0
			// instead.
			lastRawY = e2.getRawY();
		}
		// Returning false leaves the event to the views as well.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger up a partially collapsed header always snaps fully closed, never back open,
		// and the next drag starts without a reference.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastRawY = 0;
			if (scrollOffset > 0) {
				scrollToBlur();
			}
		}
		// The result comes from the detector, whose callbacks in this class all return false.
		return gestureDetector.onTouchEvent(event);
	}

	public void resetScroll() {
		if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_bg_url))) {
			ImageLoader.getInstance().displayImage(currentSkin.skin_bg_url, backgroundImage,
					QihooApplication.getInstance().getDefaultImageOptions());
		} else {
			backgroundImage.setBackgroundResource(R.drawable.bg01);
		}
		recommendList.scrollToItem(0, 0);
		// Scrolling back by the stored offset returns the content exactly to its top, wherever the
		// drag stopped.
		contentLayout.scrollBy(0, -scrollOffset);
		scrollOffset = 0;
		recommendList.listScrollEnabled = true;
		recommendList.setRefresh(true);
		recommendList.setOnTouchListener(this);
		topButton.setVisibility(View.GONE);
	}

	public void scrollToBlur() {
		// Scrolls by only the remaining distance. Example: header 150 and offset 60 scroll by 90.
		contentLayout.scrollBy(0, headerHeight - scrollOffset);
		scrollOffset = headerHeight;
		topButton.setVisibility(View.VISIBLE);
		if (currentSkin != null && !(TextUtils.isEmpty(currentSkin.skin_blur_bg_url))) {
			ImageLoader.getInstance().displayImage(currentSkin.skin_blur_bg_url,	backgroundImage,
					QihooApplication.getInstance().getDefaultImageOptions());
		} else {
			backgroundImage.setBackgroundResource(R.drawable.bg_blur_defult);
		}
		recommendList.setRefresh(false);
		recommendList.listScrollEnabled = true;
		recommendList.setOnTouchListener(null);
	}

	/**
	 * Paging requests for all three kinds; a call made while another request is in flight is
	 * dropped with no callback.
	 */
	private void requestNews(int pageSize, int pageIndex, String lastId,
							 final int loadType) {
		if (!loading) {
			loading = true;
			String url = GaiaUrls.articlesUrl(pageSize,
					pageIndex, lastId, screenWidth / 2);
			MSearchJsonRequest request = MSearchJsonRequest.GetInstance(
					MSearchRequestOption.HttpMethod.GET,
					url,
					null,
					new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							handleResponse((JSONObject) response);
						}

						public void handleResponse(JSONObject json) {
							// Refresh requests and reloads flagged by needRefresh stop the pull
							// indicator; load-more stops the footer; LOGIN has neither.
							if (loadType == REQUEST_TYPE_REFRESH
									|| needRefresh) {
								recommendList.stopRefresh();
							} else if (loadType == REQUEST_TYPE_LOAD_MORE) {
								recommendList.stopLoadMore();
							}
							try {
								String data = json.toString();
								NewsListBean listBean = new Gson()
										.fromJson(
												data,
												new TypeToken<NewsListBean>() {}.getType());
								if (listBean != null) {
									// A refresh does not change reachedEnd; onRefresh has already
									// cleared it.
									if (loadType != REQUEST_TYPE_REFRESH) {
										reachedEnd = listBean.isEndstate();
									}
									if (listBean.getData() != null
											&& listBean.getData().size() != 0) {
										// The fragment's field is named explicitly because the
										// pageIndex parameter shadows it; on page 1 the database
										// cache and adapter are cleared, and the add-label flag is
										// set because the server returned items.
										if (TabHomePageFragment.this.pageIndex == 1) {
											HomeRecommdNewsDBHelper
													.getInstance(context)
													.cleanAll();
											newsAdapter.clear();
											AppSettings.setAddLabelIds(true);
										}
										newsAdapter.appendItems(listBean
												.getData());
										// The page count and last id advance only when items
										// arrive, so an empty page is requested again next time.
										TabHomePageFragment.this.pageIndex++;
										lastNewsId = listBean
												.getData()
												.get(listBean
														.getData()
														.size() - 1)
												.getId();
									} else if (loadType == REQUEST_TYPE_LOGIN) {
										AppSettings.setAddLabelIds(false);
									}
								} else if (loadType == REQUEST_TYPE_LOGIN) {
									AppSettings.setAddLabelIds(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (loadType == REQUEST_TYPE_LOGIN) {
									AppSettings.setAddLabelIds(false);
								}
							}
							if (loadType == REQUEST_TYPE_LOGIN) {
								updateLoginState();
							}
							// Both flags are cleared only after the response is handled, so
							// another request cannot start during the update.
							loading = false;
							needRefresh = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							if (loadType == REQUEST_TYPE_REFRESH
									|| needRefresh) {
								recommendList.stopRefresh();
								ToastUtils
										.showToastWithDuration(
												context,
												context.getString(R.string.network_wrong),
												0);
							} else if (loadType == REQUEST_TYPE_LOAD_MORE) {
								recommendList.stopLoadMore();
								ToastUtils
										.showToastWithDuration(
												context,
												context.getString(R.string.network_wrong),
												0);
							} else if (loadType == REQUEST_TYPE_LOGIN) {
								// On a failed LOGIN request the layout follows the stored flag; if
								// labels exist but nothing is cached, the error panel with the
								// retry button replaces the list.
								updateLoginState();
								if (AppSettings.isAddLabelIds() && recommendNews.size() == 0) {
									listLayout.setVisibility(View.VISIBLE);
									errorLayout.setVisibility(View.VISIBLE);
									recommendList.setVisibility(View.GONE);
								}
							}
							needRefresh = false;
						}

					});
			HttpManager.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * Request kinds; they choose which indicator to stop, whether reachedEnd is updated, and
	 * whether the login layout is recomputed.
	 */
	private static final int REQUEST_TYPE_REFRESH = 0;
	private static final int REQUEST_TYPE_LOAD_MORE = 1;
	private static final int REQUEST_TYPE_LOGIN = 2;

	@Override
	public void onRefresh() {
		// Pulling down while fully collapsed only reopens the header and does not reload.
		if (scrollOffset == headerHeight) {
			recommendList.stopRefresh();
			resetScroll();
		} else {
			if (NetworkUtil2.isNetworkAvailable(context)) {
				// Page 1 with id "-1" restarts paging; lastNewsId is overwritten when the response
				// brings items.
				reachedEnd = false;
				pageIndex = 1;
				requestNews(30, pageIndex,
						"-1", REQUEST_TYPE_REFRESH);
			} else {
				ToastUtils.showToastWithDuration(context,context.getString(R.string.network_wrong), Toast.LENGTH_SHORT);
				recommendList.stopRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (reachedEnd) {
			recommendList.stopLoadMore();
			ToastUtils.showToastWithDuration(context,context.getResources().getString(R.string.load_over), Toast.LENGTH_SHORT);
		} else {
			requestNews(30, pageIndex,
					lastNewsId,
					REQUEST_TYPE_LOAD_MORE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Retry resends as LOGIN, so updateLoginState runs again on the result.
			case R.id.retry_btn:
				errorLayout.setVisibility(View.GONE);
				recommendList.setVisibility(View.VISIBLE);
				requestNews(30, pageIndex, lastNewsId, REQUEST_TYPE_LOGIN);
				break;
			case R.id.home_more_imgview:
				UrlCount.functionCount(FunctionCount.ClickDrawer);
				try {
					Intent intent = new Intent(getActivity(), MoreActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.home_add_label:
				try {
					UrlCount.functionCount(FunctionCount.ClickHomePageAdd);
					Intent pageIntent = new Intent(context, LabelManegerActivity.class);
					startActivity(pageIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.home_tip_add_imgv:
				// Dismissing the tip is stored, so updateLoginState keeps the guide hidden
				// afterwards.
				AppSettings.setShowAddLabelGuide(false);
				noAddLayout.setVisibility(View.GONE);
				break;
			case R.id.home_no_add_label:
				try {
					UrlCount.functionCount(FunctionCount.ClickHomePageNolabelAdd);
					Intent pageIntent = new Intent(context, LabelManegerActivity.class);
					startActivity(pageIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					AppSettings.setShowAddLabelGuide(false);
					noAddLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.home_top:
				UrlCount.functionCount(FunctionCount.ClickHomePageTop);
				resetScroll();
				break;
		}
	}

	/**
	 * Only sets the flag; the reload happens in onResume.
	 */
	public void onEventMainThread(ApplicationEvents.HomeShownEvent event) {
		needRefresh = true;
	}

	@Override
	public void onListScroll(int scrollState, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (newsAdapter != null) {
			newsAdapter.setScrollState(scrollState);
			// Image loads wait while the list is flinging; afterwards the adapter loads the images
			// in the visible range.
			if(scrollState != OnScrollListener.SCROLL_STATE_FLING) {
				newsAdapter.loadPendingImages(firstVisibleItem, firstVisibleItem+visibleItemCount);
			}
		}
		// When the list comes to rest with its last item visible, the next page is requested; the
		// loading guard in requestNews drops repeats.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount == totalItemCount) {
			onLoadMore();
		}
	}
}
