/*
 * Shows the user's favorites through a FavoriteAdapter and reloads them by running the adapter's
 * search filter with a single-space query. Once the activity is created, it first reloads from
 * local data. If a network is available, it then either fetches the list from the API when there
 * are no local favorites, or asks the manager to sync from the cloud. The fragment stays
 * registered on the event bus from onCreate to onDestroy, so reset-position events reload the list
 * throughout that span.
 */
package com.qihoo.gaia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.PositionEvents;
import com.qihoo.gaia._interface.FavoriteApi;
import com.qihoo.gaia.adapter.FavoriteAdapter;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.json.FavoriteListJson;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class FavouriteFragment extends Fragment{
	
	private LinearLayout mainLayout;
	private ListView listView;
	private LinearLayout emptyLayout;
	/**
	 * Never assigned in this class, so the adapter is always given position 0.
	 */
	private int mode;
	private FavoriteAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QEventBus.getEventBus().register(this);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_favorites, null);
		
		mainLayout = (LinearLayout) view.findViewById(R.id.favourite_main_layout);
		listView = (ListView) view.findViewById(R.id.favourite_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.favourite_empty);
		listView.setEmptyView(emptyLayout);
		adapter = new FavoriteAdapter(getActivity());
		adapter.setSelectedPosition(mode);
		listView.setAdapter(adapter);

		// divider drawable taken from the theme's attribute set
		TypedArray ca = getActivity().getTheme().obtainStyledAttributes(R.styleable.nightTheme);
		// Index 20 must match the divider attribute's position in R.styleable.nightTheme.
		listView.setDivider(ca.getDrawable(20));
		// 0.4 dp converted to pixels for the current screen density.
		listView.setDividerHeight(DensityUtils.dpToPx(QihooApplication.getInstance(),0.4f));

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Loads local favorites before any network work, so the list shows something at once.
		adapter.getSearchFilter().filter(" ");

		// with no local favorites, fetch the list; otherwise sync
		List<FavoriteBean> favoriteBeans = FavoriteManager.getInstance().getLocalFavorites();
		if (isNetworkAvailable(getActivity())) {
			// A null local list does not count as empty here; it goes to the sync branch.
			if (favoriteBeans != null && favoriteBeans.size() ==  0) {
				FavoriteApi favoriteApi = new FavoriteApi();
				favoriteApi.setListener(new FavoriteApi.ResultListener() {
					@Override
					public void onSuccess(Object result) {
						FavoriteListJson favoriteListJson = (FavoriteListJson)result;
						// Only errno 0 reloads; a non-zero errno leaves the list unchanged, while
						// onFailure reloads anyway.
						if (favoriteListJson.errno == 0) {
							adapter.getSearchFilter().filter(" ");
						}
					}

					@Override
					public void onFailure(Object error) {
						adapter.getSearchFilter().filter(" ");
					}
				});
				favoriteApi.fetchFavoriteList();
			} else {
				FavoriteManager.getInstance().syncFromCloud();
			}
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each cloud sync (ResetPositionEvent) delivered while registered reloads the list, once the
	 * adapter exists.
	 */
	public void onEventMainThread(PositionEvents.ResetPositionEvent pe)
	{
		if(adapter != null)
		{
			adapter.getSearchFilter().filter(" ");
		}
	}
	
	/**
	 * Checks only isAvailable, not isConnected. A null context or no active network gives false.
	 */
	public boolean isNetworkAvailable(Context context) 
	{
		if (context != null) 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) 
			{
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the register in onCreate, so events stop once the fragment is destroyed.
		QEventBus.getEventBus().unregister(this);
		super.onDestroy();
	}
}
