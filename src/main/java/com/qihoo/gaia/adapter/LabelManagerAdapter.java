/*
 * Lists top-level labels, and each row shows a per-label icon and colour, the second-level names,
 * a follower count and a new-labels badge. A tap on the row opens TwoLabelActivity. Icons, colours
 * and badge backgrounds are looked up by resource names built from the label id. The badge depends
 * on three AppSettings keys per label: the last seen second-level count, a show flag and the last
 * increase. getView updates these keys while binding a row, and a row tap clears the flag.
 */
package com.qihoo.gaia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.activity.TwoLabelActivity;
import com.qihoo.gaia.bean.BigLabelBean;
import com.qihoo.gaia.config.AppSettings;

import java.util.ArrayList;

public class LabelManagerAdapter extends ImageListAdapter {
    /**
     * Public, and holds the list passed to the constructor; appendLabels adds to it in place.
     */
    public ArrayList<BigLabelBean> labels;

    public LabelManagerAdapter(Context context, ArrayList<BigLabelBean> labels) {
        super(context);
        this.labels = labels;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LabelViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label_maneger,
                    null);
            holder = new LabelViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_label_name);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.clickLayout=(RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.twoLabelName = (TextView) convertView.findViewById(R.id.item_twolabel_name);
            holder.newLabel = (TextView) convertView.findViewById(R.id.item_label_new);
            holder.addNum = (TextView) convertView.findViewById(R.id.item_add_num);
            holder.spaceLine = (ImageView) convertView.findViewById(R.id.space_line);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        final BigLabelBean label = labels.get(position);
        // The divider line is shown only under the last row.
        holder.spaceLine.setVisibility(position == labels.size()-1 ? View.VISIBLE : View.GONE);
    	// The name is built from the id; for example, id 3 looks for drawable label_icon_3.
    	// getIdentifier returns 0 when no such resource exists, and the icon is then left as it
    	// is.
    	int resId=context.getResources().getIdentifier("label_icon_"+label.getId(), "drawable", "com.qihoo.gaia");
    	if (resId!=0) {
    		holder.icon.setBackgroundResource(resId);
		}
    	// Same lookup for a per-label text colour; when none exists, the name keeps its current
    	// colour.
    	int resColorId=context.getResources().getIdentifier("label_color_"+label.getId(), "color", "com.qihoo.gaia");
    	if (resColorId!=0) {
    	    holder.name.setTextColor(context.getResources().getColor(resColorId));
        }
    	
        final String name = "second_label_count" + label.getId();//标签数目
        final String key="label_is_show_new" + label.getId();//对应标签是否显示新增提示
        final String name2 = "second_label_new_count" + label.getId();
        // The badge is hidden at the start of every bind, so it stays hidden if either count fails
        // to parse.
        holder.newLabel.setVisibility(View.GONE);
        try {
            // On the first bind for a label, the current count is stored, so the increase works
            // out to 0 and no badge appears.
            if (TextUtils.isEmpty(AppSettings.getString(name))) {
                AppSettings.putString(name, label.getSecond_count());
            }
            int localcount = Integer.parseInt(AppSettings.getString(name));
            int present = Integer.parseInt(label.getSecond_count());
            // Worked example: stored "10" and current "13" give 3. The flag is set, the stored
            // count becomes "13", and "3" is saved as the last increase, so the badge reads 新增了3个.
            int incrcount = present - localcount;
            if (incrcount > 0) {
                AppSettings.putBoolean(true, key);
                AppSettings.putString(name, label.getSecond_count());
                AppSettings.putString(name2, "" + incrcount);
            }
            // When the count drops, for example from 13 to 11, only the stored count is updated to
            // "11", and no badge is triggered.
            if (incrcount < 0) {
                AppSettings.putString(name, label.getSecond_count());
            }
            // While the flag is set, the badge shows either this bind's increase or the saved last
            // increase. On the next bind after 10→13 the increase is 0, but "3" is still shown
            // until the row is tapped.
            if (AppSettings.getBoolean(key)) {
                if (incrcount > 0) {
                    holder.newLabel.setText("新增了" + incrcount + "个");
                    holder.newLabel.setVisibility(View.VISIBLE);
                    int resnewLabelbg=context.getResources().getIdentifier("shape_lalel_"+label.getId(), "drawable", "com.qihoo.gaia");
                    if (resnewLabelbg!=0) {
                    	holder.newLabel.setBackgroundResource(resnewLabelbg);
                	}
                } else if (!TextUtils.isEmpty(AppSettings.getString(name2))) {
                    // This branch shows the saved increase from an earlier bind.
                    holder.newLabel.setText("新增了" + AppSettings.getString(name2) + "个");
                    holder.newLabel.setVisibility(View.VISIBLE);
                    int resnewLabelbg=context.getResources().getIdentifier("shape_lalel_"+label.getId(), "drawable", "com.qihoo.gaia");
                    if (resnewLabelbg!=0) {
                    	holder.newLabel.setBackgroundResource(resnewLabelbg);
                	}
                }
            }

        } catch (NumberFormatException e) {
            // A stored or current count that is not a number ends up here; the badge stays hidden
            // and the rest of the row still binds.
            e.printStackTrace();
        }

        holder.name.setText(label.getName());
        // Second-level names arrive joined by "|,|" and are shown joined by "、".
        holder.twoLabelName.setText(label.getSecond_names().replace("|,|", "、").trim());
        holder.addNum.setText(label.getD_count()+"人在此频道");
        final LabelViewHolder cliHolder = holder;
        // clickLayout and itemLayout are the same view (item_layout), so the whole row opens the
        // second-level list.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, TwoLabelActivity.class);
                    intent.putExtra("title", label.getName());
                    // Clearing the flag hides the badge now and on later binds, until a new
                    // increase sets the flag again and replaces the saved increase.
                    if (AppSettings.getBoolean(key)) {
                    	cliHolder.newLabel.setVisibility(View.GONE);
                        AppSettings.putBoolean(false, key);//点击之后，清除该标签的新增提示
                    }
                    intent.putExtra("id", label.getId());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
        
        
        return convertView;
    }

    
    /**
     * Adds the new labels to the existing list in place and redraws; does nothing while labels is
     * null.
     */
    public void appendLabels(ArrayList<BigLabelBean> nLabels) {
        if (labels != null) {
            labels.addAll(nLabels);
            notifyDataSetChanged();
        }
    }

    // 重置标签
    public void resetLabels() {
        if (labels != null) {
            // Swaps in a new empty list instead of clearing, so the list the caller passed in
            // keeps its items.
            labels = new ArrayList<BigLabelBean>();
            notifyDataSetChanged();
        }
    }


    public class LabelViewHolder {
        public TextView name;
        public RelativeLayout itemLayout;
        public ImageView icon;
        public TextView twoLabelName;
        public TextView newLabel;
        public TextView addNum;
        public RelativeLayout clickLayout;
        public ImageView spaceLine;
    }
}
