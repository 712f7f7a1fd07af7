/*
 * Hosts one list screen for favourites, search history or downloads, picked by the "type" intent
 * extra, and sets the header title to match. onCreate stores the intent extras in fields that
 * finish() reads later to choose the exit animation and whether to post a FragmentRequest for
 * TabHomePageFragment on the event bus. Any other "type" value shows the header with no fragment
 * and no title text.
 */
package com.qihoo.gaia.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.fragment.DownloadFragment;
import com.qihoo.gaia.fragment.FavouriteFragment;
import com.qihoo.gaia.fragment.SearchHistoryFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.haosou._public.eventbus.QEventBus;

public class CollectionAndHistoryAndDownAcitivity extends FragmentActivity {

	private String type;
	private SearchHistoryFragment historyFragment;
	private Fragment favouriteFragment;
	private DownloadFragment downloadFragment;
	/**
	 * Read only when type is "down"; for the other two types finish() asks for the home tab
	 * regardless.
	 */
	private boolean backToHome = false;
	private String from;
	/**
	 * When true, finish() skips both the slide-out animation and the home-tab request.
	 */
	private boolean fromSearchFloat=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		// 头部标题-收藏记录-下载记录
		TextView textTile = (TextView) findViewById(R.id.back);
		TextView rightText = (TextView) findViewById(R.id.back_rightText);
		// 头部标题-返回
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Intent启动参数-activity收藏记录-下载记录标示
		try {
			type = getIntent().getStringExtra("type");
			from=getIntent().getStringExtra("from");
			backToHome = getIntent().getBooleanExtra("down_back_home", false);
			fromSearchFloat= getIntent().getBooleanExtra("isFromSearchFloat", false); 
			// If the layout has no fragment container, no fragment is added and the title is left
			// unset.
			if (findViewById(R.id.fragment_container) != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// 收藏记录
				if ("collection".equals(type)) {
					textTile.setText(getResources().getString(R.string.my_collection));
					// After a recreation the FragmentManager has already restored the fragment, so
					// the existing one is reused instead of stacking a second one in the
					// container; the same pattern repeats for history and downloads.
					favouriteFragment = (FavouriteFragment) fragmentManager.findFragmentById(R.id.fragment_container);
					if (favouriteFragment == null) {
						favouriteFragment = new FavouriteFragment();
						fragmentManager.beginTransaction()
						.add(R.id.fragment_container, favouriteFragment).commit();
					}
				// 搜索历史
				} else if ("history".equals(type)) {
					textTile.setText(getResources().getString(R.string.search_history));
					historyFragment = (SearchHistoryFragment) fragmentManager.findFragmentById(R.id.fragment_container);
					if (historyFragment == null) {
						historyFragment = new SearchHistoryFragment();
						fragmentManager.beginTransaction()
						.add(R.id.fragment_container, historyFragment).commit();
					}
				// 下载记录
				} else if ("down".equals(type)) {
					textTile.setText(getResources().getString(R.string.down_manage));
					downloadFragment = (DownloadFragment) fragmentManager.findFragmentById(R.id.fragment_container);
					if (downloadFragment == null) {
						downloadFragment = new DownloadFragment();
						fragmentManager.beginTransaction()
						.add(R.id.fragment_container, downloadFragment).commit();
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			// Only a missing string resource is caught here; the screen stays open with whatever
			// was set before the failure.
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(!fromSearchFloat){
		// The slide-right exit runs only when no "from" extra was passed; otherwise the default
		// transition applies.
		if(TextUtils.isEmpty(from))overridePendingTransition(0, R.anim.slide_right_out);
		// For example, type "history" always posts the request, while type "down" posts it only
		// when the launcher set "down_back_home" to true.
		if (!"down".equals(type)) {
			QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false));
		} else {
			if(backToHome) QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false));
		}
		}
	}

}
