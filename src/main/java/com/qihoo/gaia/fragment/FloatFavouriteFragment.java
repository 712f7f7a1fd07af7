/*
 * Shows the stored favourites in a compact list for the float search panel, with an empty view
 * when there are none. When the view is built, the fragment asks the database frontend for a
 * token, registers an observer and requests all favourites under that token. The observer fills
 * the adapter when the matching result arrives and asks for the full list again after any add or
 * remove. The observer is removed in onDestroyView, so callbacks stop once the view is gone.
 */
package com.qihoo.gaia.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.db.DBFrontendObserver;
import com.qihoo.gaia.favorite.FavoriteListAdapter;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class FloatFavouriteFragment extends Fragment {
	private ListView listView;
	private FavoriteListAdapter adapter;
	/**
	 * Token from DBFrontendManager that tags this fragment's favourite queries, so results meant
	 * for other requesters can be told apart.
	 */
	private int requestToken;
	private View emptyView;
	private DBFrontendObserver observer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.debug("yin", "FloatFavouriteFragment   onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_float_favority, null);

		listView = (ListView) rootView.findViewById(R.id.float_search_favourite_listview);

		emptyView = rootView.findViewById(R.id.favourite_empty);

		requestToken = DBFrontendManager.getInstance().requestToken();

		observer = new DBFrontendObserver() {

			@Override
			public void onGetAllFavorites(int token, List<FavoriteBean> favorites) {
				// Only results requested with this fragment's token are shown
				if (token == requestToken) {
					adapter.setFavorites(favorites);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRemoveFavorite(int token, String url, boolean succeeded) {
				// Any add or remove, whatever its token or success flag, leads to a full reload
				// rather than a change to the adapter's current list.
				DBFrontendManager.getInstance().getAllFavorites(requestToken);
			}

			@Override
			public void onAddFavorite(int token, FavoriteBean bean, boolean succeeded) {
				DBFrontendManager.getInstance().getAllFavorites(requestToken);
			}
		};

		// The adapter has to exist before the observer is registered below, because
		// onGetAllFavorites writes into it.
		adapter = new FavoriteListAdapter(getActivity());
		adapter.setFavoriteType(requestToken);
		adapter.setCompactMode(true);

		listView.setAdapter(adapter);

		listView.setEmptyView(emptyView);

		// The observer is registered before the first request so the reply cannot arrive while
		// nothing is listening for it.
		DBFrontendManager.getInstance().addObserver(observer);

		DBFrontendManager.getInstance().getAllFavorites(requestToken);

		// Background and divider come from the nightTheme styleable of the current theme; the
		// background id falls back to 0 when the attribute is unset.
		TypedArray attr = getActivity().getTheme().obtainStyledAttributes(R.styleable.nightTheme);
		int bgResID = attr.getResourceId(65, 0);
		listView.setBackgroundResource(bgResID);
		listView.setDivider(attr.getDrawable(20));
		listView.setDividerHeight(DensityUtil.dip2px(QihooApplication.getInstance(), 0.4F));
		// The TypedArray is recycled after the last read so it can be reused.
		attr.recycle();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		QEventBus.getEventBus().unregister(this);
		DBFrontendManager.getInstance().removeObserver(observer);
		super.onDestroyView();
	}
}
