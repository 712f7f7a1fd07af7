/*
 * Shows saved favorites as rows with a url, a title and a delete icon, and rebuilds the list from
 * the local favourites database after a delete. getView binds each row, opens the browser when a
 * row is tapped, and asks for confirmation before a delete. A confirmed delete of an entry still
 * pending add only removes the database row. Any other delete first sends a signed remote request
 * and removes the row once a result comes back. Both paths end by running FavoriteFilter, which
 * queries the database in performFiltering and hands the new list to setFavorites in
 * publishResults.
 */
package com.qihoo.gaia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.FavoriteApi;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.haosou.core.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter
{
	private int position;
	/**
	 * Shared by all rows' delete handlers. It is set from the icon's tag when the icon is tapped,
	 * and set again when the dialog is confirmed.
	 */
	private FavoriteBean selectedBean; 
	/**
	 * Backs every count, item and id lookup. setFavorites stores the given reference without
	 * copying it, so the adapter reads whatever list it was last given.
	 */
	private List<FavoriteBean> favorites;
	private boolean pending = false;
	private boolean editEnabled;
	private boolean editMode;
	private int requestToken;
	private int scrollState;
	private Context context;
    /**
     * Opened on the application instance rather than on the adapter's context. Both delete paths
     * and the filter's two queries use it.
     */
    private FavouriteDBHelper dbHelper = new FavouriteDBHelper(QihooApplication.getInstance());
	private FavoriteFilter filter = new FavoriteFilter(); // 删除后用来刷新列表
	
	public FavoriteAdapter(Context context)
	{
		this.context = context;
		this.favorites = new ArrayList<FavoriteBean>();
	}
	
	public FavoriteFilter getSearchFilter(){
		return this.filter;
	}
	
	/**
	 * publishResults calls this with each list the filter rebuilds.
	 */
	public void setFavorites(List<FavoriteBean> favorites){
        this.favorites = favorites;
        notifyDataSetChanged();
	}
	
	/** With edit enabled, the delete icons show only in edit mode. */
	public void setEditEnabled(boolean editEnabled){
		// Unlike setEditMode this does not call notifyDataSetChanged, so rows already on screen
		// change only when they are next bound.
		this.editEnabled = editEnabled;
	}

	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public void setRequestToken(int requestToken){
		this.requestToken = requestToken;
	}

	public void setScrollState(int scrollState){
		this.scrollState = scrollState;
	}

	/** Rows carry no images, so there is nothing to load for a range. */
	public void loadVisibleRange(int first, int last){
	}

	public void setSelectedPosition(int position){
		this.position = position;
	}

	@Override
	public int getCount()
	{
		return this.favorites.size();
	}

	@Override
	public Object getItem(int location)
	{
		return this.favorites.get(location);
	}

	@Override
	public long getItemId(int position)
	{
		// The id comes from the bean's own id field, not from the row position.
		return this.favorites.get(position).id;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.favourite_list_item, null);
		}
		((TextView) view.findViewById(R.id.favorite_list_url)).setText(favorites.get(index).url);
		((TextView) view.findViewById(R.id.favorite_list_title)).setText(favorites.get(index).title);
		
		ImageView ivDelete = (ImageView) view.findViewById(R.id.favorite_list_delete);
		// Both delete handlers read the row position back from this tag, not from the index
		// captured by getView.
		ivDelete.setTag(index);
		// Worked cases: with editEnabled false the icon is always shown; with editEnabled true it
		// is hidden when editMode is false and shown when editMode is true.
		ivDelete.setVisibility(!editEnabled || editMode ? View.VISIBLE : View.GONE);

		
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
					final Integer position = (Integer)view.getTag();
			
					selectedBean = favorites.get(position);
		        	new CustomDialog.Builder(context)
		        		.setTitle(R.string.alert)
						.setMessage(R.string.ensure_delete_favorite)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		        				
		        			public void onClick(DialogInterface dialog, int which) {
		        				// The position and bean are looked up again when the user
		        				// confirms, so the list as it stands at that moment is used.
		        				final Integer position = (Integer)view.getTag();
		        				selectedBean = favorites.get(position);
		        				// A favorite still pending add is removed from the database only,
		        				// with no remote request, and the list is then reloaded.
		        				if(selectedBean.localStatus == FavoriteManager.STATUS_PENDING_ADD){
									dbHelper.removeFavourite(selectedBean.url);
			        				filter.filter("");
		        				}else{
		        					FavoriteApi api = new FavoriteApi();
		        					// Copied to a final local because selectedBean is a shared
		        					// field that a later delete can overwrite before this
		        					// request's result arrives.
		        					final FavoriteBean deletingBean = selectedBean;
		        					api.setListener(new FavoriteApi.ResultListener() {
		        						
		        						@Override
		        						public void onSuccess(Object result) {
		        							dbHelper.removeFavourite(deletingBean.url);
				        					filter.filter("");
		        						}
		        						
		        						@Override
		        						public void onFailure(Object result) {
		        							// A failed request still removes the local row and
		        							// reloads the list, the same as a successful one.
		        							dbHelper.removeFavourite(deletingBean.url);
				        					filter.filter("");
		        						}
		        					});
		        					// The url is looked up by position again when the request is
		        					// sent.
		        					api.sendSignedRequestByUrl(favorites.get(position).url);
		        				}
							
		        			}
		        		})
		        		.setNegativeButton(R.string.cancel, null)
		        		.show();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = favorites.get(index).url;
				// Tapping a row whose url is empty does nothing.
				if(!url.isEmpty())
				{
					IntentBuilder builder = new IntentBuilder(context);
					builder.putExtra("url", url);
					builder.putExtra("intent_from_where", "intent_from_self");
					builder.putExtra("from", "collection");
					builder.setTargetClass(BrowserActivity.class).start();
				}
			}
		});
		return view;
	}

	/**
	 * 从数据库重新读取待添加和已同步的收藏，并刷新列表
	 */
	public class FavoriteFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence searchKey) {
			// Ignores searchKey, so filter("") reloads the whole list. Entries pending add from
			// queryLocalList(0) come first, then synced entries from queryAll. Entries with any
			// other status are left out.
			FilterResults fr = new FilterResults();
			List<FavoriteBean> filterList = new ArrayList<FavoriteBean>();
			List<FavoriteBean> pendingAddFavourites = dbHelper.queryLocalList(0);
			for(int i=0; i<pendingAddFavourites.size(); i++){
				if(pendingAddFavourites.get(i).localStatus == FavoriteManager.STATUS_PENDING_ADD){
					filterList.add(pendingAddFavourites.get(i));
				}
			}
			List<FavoriteBean> syncedAddFavourites = dbHelper.queryAll();
			for(int i=0; i<syncedAddFavourites.size(); i++){
				if(syncedAddFavourites.get(i).localStatus == FavoriteManager.STATUS_SYNCED){
					filterList.add(syncedAddFavourites.get(i));
				}
			}
			fr.values = filterList;
			return fr;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence key, FilterResults result) {
			// Publishes the rebuilt list through setFavorites, which replaces the backing list and
			// redraws.
			setFavorites((List<FavoriteBean>) result.values);
		}
		
	}
}
