/*
 * Lists second-level labels, each with an add or added toggle, and tracks which labels the user
 * follows. Focus state is kept in focusStates, a list kept index-aligned with labels by the
 * constructor, appendLabels and resetLabels, and read by getView, the click handlers and
 * countFocused. In mode 2, tapping the add area or the icon sends an add or delete request, and
 * the row flips only after a response with errno 0; tapping the row opens the news list. In any
 * other mode a tap flips the row at once, records the net change in addedLabels or removedLabels
 * and notifies the OnCheckChangedListener.
 */
package com.qihoo.gaia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.NewsListActivity;
import com.qihoo.gaia.bean.BaseBean;
import com.qihoo.gaia.bean.TwoLabelBean;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.gaia.view.appcard.ImageViewLoader;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchImageRequest;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class GuideListAdapter extends ImageListAdapter {
    /**
     * labels holds the list passed to the constructor and is not copied. removedLabels and
     * addedLabels are filled only by the local toggle, and resetLabels does not clear them.
     */
    private ArrayList<TwoLabelBean> labels,removedLabels = new ArrayList<TwoLabelBean>(),addedLabels = new ArrayList<TwoLabelBean>();
    /**
     * Holds one entry per label, seeded from isFocus(). Each row's checked look is drawn from
     * here, not from the bean.
     */
    private ArrayList<Boolean> focusStates;
    private String bigLabelId;
    private int mode = 0;   //2是发现或取消发现
    private boolean secondLevel;
    private OnCheckChangedListener listener;
    /**
     * Image loader taken from HttpManager and used for every row icon.
     */
    private ImageLoader imageLoader2;

    public static interface OnCheckChangedListener {
        public void onCheckChanged(GuideListAdapter adapter);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    public GuideListAdapter(Context context, ArrayList<TwoLabelBean> labels) {
        super(context);
        this.labels = labels;
        this.focusStates = new ArrayList<Boolean>();
        // Seeds focusStates so that index j matches labels.get(j).
        for (int j = 0; j < labels.size(); j++) {
            focusStates.add(labels.get(j).isFocus());
        }
        imageLoader2 = HttpManager.getInstance().getImageLoader();
    }

    public String getBigLabelId() {
        return bigLabelId;
    }

    public void setBigLabelId(String bigLabelId) {
        this.bigLabelId = bigLabelId;
    }

    public ArrayList<TwoLabelBean> getRemovedLabels() {
        return removedLabels;
    }

    public ArrayList<TwoLabelBean> getAddedLabels() {
        return addedLabels;
    }

    /** Marks the list as the second-level labels of one big label. */
    public void setSecondLevel(boolean secondLevel) {
        this.secondLevel = secondLevel;
    }

    // 2是发现或取消发现
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public void release() {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	GuideViewHolder holder;
        // Child views are looked up once per inflated row and kept in a holder stored as the
        // view's tag. A recycled view reuses its holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_guide_list,
                    null);
            holder = new GuideViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.label_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.label_icon);
            holder.check = (TextView) convertView.findViewById(R.id.label_check);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
            holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
            holder.iconTransparent = (ImageView) convertView.findViewById(R.id.label_icon_transparent);
            holder.addNumText = (TextView) convertView.findViewById(R.id.add_num_textview);
            holder.addNumLayout = (RelativeLayout) convertView.findViewById(R.id.add_num_layout);
            holder.spaceLine = (ImageView) convertView.findViewById(R.id.space_line);
            convertView.setTag(holder);
        } else {
            holder = (GuideViewHolder) convertView.getTag();
        }
        final TwoLabelBean bean = labels.get(position);
        
        if (mode == 2) {
            // The divider line is shown only under the last row.
            holder.spaceLine.setVisibility(position == labels.size()-1 ? View.VISIBLE : View.GONE);
            holder.addNumLayout.setVisibility(View.VISIBLE);
            // For example, d_count "57" shows 新的标签 and "250" shows "250人已添加". When the count is
            // empty the text is left as it was.
            if (!TextUtils.isEmpty(bean.getD_count())) {
                if (Integer.parseInt(bean.getD_count()) < 100) {
                    holder.addNumText.setText("新的标签");
                } else {
                    holder.addNumText.setText(bean.getD_count()+"人已添加");
                }
            }
            
        }
        holder.title.setText(bean.getName());
        // The checked look comes from focusStates. Outside mode 2 the bean is never updated, so a
        // tapped state still survives rebinding.
        if (focusStates.get(position)) {
        	//显示已添加
            holder.check.setText("已添加");
            holder.addLayout.setBackgroundResource(R.color.transparent);
            holder.iconTransparent.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
        } else {
        	//显示添加
            holder.check.setText("添加");
            holder.iconTransparent.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addLayout.setBackgroundResource(R.color.transparent_60);
            holder.addIcon.setBackgroundResource(R.drawable.icon_add);
        }
        String photo = bean.getImg();
        // The icon is tagged with its photo url before any load starts.
        holder.icon.setTag(photo);
        if (!TextUtils.isEmpty(photo)) {
            ImageViewLoader loader = new ImageViewLoader(holder.icon, context,
                    ImageView.ScaleType.CENTER_CROP, true, R.drawable.favorite_default, true);
            if (isEnabled()) {
                // When not flinging, the image is always requested. The 0, 0 size arguments are
                // Volley's way of asking for no maximum width or height.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageLoader2.get(photo, loader, 0, 0);
                } else {
                    // While flinging, only an image already in the cache is fetched, so fast
                    // scrolling starts no network loads.
                    if (imageLoader2.isCached(photo, 0, 0)) imageLoader2.get(photo, loader);
                    if (loader.isImmediate()) {
                        // 立即返回，则应当进行管理
                        addImage(position, photo, holder.icon);
                    }
                }
            } else {
                imageLoader2.get(photo, loader, 0, 0);
            }
        } else {
            holder.icon.setImageResource(R.drawable.favorite_default);
        }

		final GuideViewHolder viewHolder = holder;
        // Shared by the add-area and icon taps in mode 2. It reads the row's check text when the
        // response arrives to decide which way to flip. Errno 0 posts HomeShownEvent and turns 已添加
        // into 添加, or 添加 into 已添加 with a success toast. Any other errno, or any exception while
        // parsing, shows a network-error toast and leaves the row unchanged.
        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
            	try {
            		String data = response.toString();
                    BaseBean baseBean = new Gson().fromJson(data,
                            new TypeToken<BaseBean>() {
                            }.getType());
                    String tag = (String) viewHolder.check.getText();    	
	            	switch (baseBean.getErrno()) {
						case 0:
							QEventBus.getEventBus().post(new ApplicationEvents.HomeShownEvent());
		                    if (tag.equals("已添加")) {
		                        focusStates.set(position, false);
		                        viewHolder.check.setText("添加");
		                        viewHolder.iconTransparent.setVisibility(View.GONE);
		            			viewHolder.addIcon.setVisibility(View.VISIBLE);
		                        viewHolder.addIcon.setBackgroundResource(R.drawable.icon_add);
		                        viewHolder.addLayout.setBackgroundResource(R.color.transparent_60);
		                    } else {
		                        focusStates.set(position, true);
		                        viewHolder.check.setText("已添加");
		                        viewHolder.iconTransparent.setVisibility(View.VISIBLE);
		                        viewHolder.addIcon.setVisibility(View.GONE);
		                        viewHolder.addLayout.setBackgroundResource(R.color.transparent);
		                        ToastUtils.showToastWithDuration(context,
		                                context.getString(R.string.add_succ), Toast.LENGTH_SHORT);
		                    }	
							break;
						default:
							ToastUtils.showToastWithDuration(context,
	                                context.getString(R.string.network_error), Toast.LENGTH_SHORT);
							break;
					}
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        		ToastUtils.showToastWithDuration(context,
                        context.getString(R.string.network_error), Toast.LENGTH_SHORT);
        	}
        	
	        // In mode 2 the bean is brought in line with focusStates after every response,
	        // including failed parses, while its position is still in the list.
	        if (mode == 2 && position < focusStates.size()) {
                bean.setFocus(focusStates.get(position));
            }
            }
        };
        // A transport error leaves the row as it was. In mode 2 the bean is then brought in line
        // with focusStates, as after a response.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToastWithDuration(context, context.getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
                if (mode == 2 && position < focusStates.size()) {
                    bean.setFocus(focusStates.get(position));
                }
            }
        };

		final GuideViewHolder viewHolder2 = holder;
        // 添加
        View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Local toggle used outside mode 2. Example: tapping a focused bean puts it in
            	// removedLabels, and tapping it again takes it out, so both lists end as they
            	// started. Tapping an unfocused bean puts it in addedLabels, and a second tap
            	// removes it. A bean therefore never sits in both lists, and the lists hold only
            	// net changes.
            	String tag = (String) viewHolder2.check.getText();
                if (tag.equals("已添加")) {
                    focusStates.set(position, false);
                    viewHolder2.check.setText("添加");
                    viewHolder2.iconTransparent.setVisibility(View.GONE);
                    viewHolder2.addIcon.setVisibility(View.VISIBLE);
                    viewHolder2.addIcon.setBackgroundResource(R.drawable.icon_add);
                    viewHolder2.addLayout.setBackgroundResource(R.color.transparent_60);
                    if (addedLabels.contains(bean)) {
                        addedLabels.remove(bean);
                    } else if (!removedLabels.contains(bean)) {
                        removedLabels.add(bean);
                    }
                } else {
                    focusStates.set(position, true);
                    viewHolder2.check.setText("已添加");
                    viewHolder2.iconTransparent.setVisibility(View.VISIBLE);
                    viewHolder2.addIcon.setVisibility(View.GONE);
                    viewHolder2.addLayout.setBackgroundResource(R.color.transparent);
                    if (removedLabels.contains(bean)) {
                        removedLabels.remove(bean);
                    } else if (!addedLabels.contains(bean)) {
                        addedLabels.add(bean);
                    }
                }
                // The listener runs after focusStates and both lists are updated, so calling
                // countFocused from it gives the new count.
                if (listener != null) {
                    listener.onCheckChanged(GuideListAdapter.this);
                }
            }
        };
        if (mode == 2) {
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	//防快速点击
                    if (ConfigLoader.isRapidClick()) {
                    } else {
                    	String tag = (String) viewHolder2.check.getText();
                        // Skips the request when position is past the end of focusStates, as
                        // happens after resetLabels when a tap reaches a view bound before the
                        // reset.
                        if (focusStates == null||position >= focusStates.size()) {
                        	return;
                        }
                        // Exactly one id is filled in: 添加 sends the bean's id as the add id and
                        // 已添加 sends it as the delete id. The other id is an empty string.
                        String addTagId = "";
                        String deleteTagId = "";
                    	if (tag.equals("添加")) {
                    		addTagId = bean.getId();
						}else{
							deleteTagId = bean.getId();
						}
                        // Nothing on the row changes here. The visible state flips in
                        // responseListener, and only after errno 0.
                        RemoteApiClient.getInstance()
                                .sendRequest(addTagId,deleteTagId, responseListener, errorListener);
                    }
                }
            });
            // Tapping the icon sends the same request as tapping the add area.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //防快速点击
                    if (ConfigLoader.isRapidClick()) {
                    } else {
                    	String tag = (String) viewHolder2.check.getText();
                        if (focusStates == null||position >= focusStates.size()) {
                        	return;
                        }
                        String addTagId = "";
                        String deleteTagId = "";
                    	if (tag.equals("添加")) {
                    		addTagId = bean.getId();
						}else{
							deleteTagId = bean.getId();
						}
                        RemoteApiClient.getInstance()
                                .sendRequest(addTagId,deleteTagId, responseListener, errorListener);
                    }
                }
            });

            // Opens the news list with the row's current state. The cast needs context to be an
            // Activity; any failure is caught and printed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, NewsListActivity.class);
                        intent.putExtra("title", bean.getName());
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("big_label_id", getBigLabelId());
                        intent.putExtra("focus", (Serializable) focusStates.get(position));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Outside mode 2, tapping the add area or anywhere on the row runs the same local
            // toggle, and this adapter sends no request.
            holder.addLayout.setOnClickListener(checkClickListener);
            convertView.setOnClickListener(checkClickListener);
        }
        return convertView;
    }

    /**
     * Appends to the same list object the adapter holds and adds matching focus states so the
     * indexes stay aligned. Does nothing while labels is null.
     */
    public void appendLabels(ArrayList<TwoLabelBean> nLabels) {
        if (labels != null) {
            labels.addAll(nLabels);
            notifyDataSetChanged();
            for (int j = 0; j < nLabels.size(); j++) {
                focusStates.add(nLabels.get(j).isFocus());
            }
        }
    }

    // 重置标签
    public void resetLabels() {
        if (labels != null) {
            // Swaps in new empty lists instead of clearing the old ones, so the list the caller
            // passed in keeps its items.
            labels = new ArrayList<TwoLabelBean>();
            focusStates = new ArrayList<Boolean>();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        resetLabels();
    }

    /**
     * 已经关注的个数
     */
    public int countFocused() {
        // Counts true entries in focusStates. For example [true, false, true] gives 2, and an
        // empty list gives 0.
        int counts = 0;
        if (focusStates != null) {
            for (int i = 0; i < focusStates.size(); i++) {
                if (focusStates.get(i)) {
                    counts++;
                }
            }
        }
        return counts;
    }

    public class GuideViewHolder {
        public TextView title;
        public ImageView icon;
        public TextView check;
        public ImageView addIcon;
        public RelativeLayout addLayout;
        public ImageView iconTransparent;
        public ImageView spaceLine;
        public TextView addNumText;
        public RelativeLayout addNumLayout;
    }
}
