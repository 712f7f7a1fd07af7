/*
 * Shows live search suggestions for a typed query. filter runs performFiltering on the Filter
 * worker thread, where fillSuggestions fetches suggestions synchronously through SuggestionLoader.
 * It drops up to maxMatches suggestions that equal entries in the QueryFilterTask history and caps
 * the rest at maxItems, and publishResults swaps the result into items on the UI thread. getView
 * binds SuggestWord and HotSuggestItem rows as suggestions and LabeledFlag rows as history rows
 * with a delete icon. Row clicks start searches through the listener given to setListener, and the
 * query field links the filter to the highlighting in getView.
 */
package com.qihoo.gaia.view.sugess.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.intent.ViewAlphaHelper;
import com.qihoo.gaia.view.dialog.HistoryCleanView;
import com.qihoo.haosou.core.util.HighlightHelper;
import com.qihoo.haosou.core.view.HotSuggestItem;
import com.qihoo.haosou.core.view.LabeledFlag;
import com.qihoo.haosou.core.view.SuggestWord;
import com.qihoo.haosou.core.view.ListItemBase;
import com.qihoo.haosou.core.QueryFilterTask;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter implements Filterable {
    /**
     * Receives the search from every row click. It is set through setListener.
     */
    private GaiaActionHandler listener;

    /**
     * Trimmed query from the last filter run. It is written on the worker thread and read in
     * getView for highlighting.
     */
    private String query = "";
    private Context context;
    private List<ListItemBase> items = new ArrayList<ListItemBase>();
    /**
     * Caps both how many fetched suggestions are scanned and how many are shown.
     */
    private int maxItems = 8;
    private int maxHistoryItems = 8;
    /**
     * At most this many suggestions are hidden for matching history, and at most this many history
     * indices are collected.
     */
    private int maxMatches = 2;
    private int highlightColor = Color.parseColor("#2bac60");
    private int guidColor = Color.parseColor("#7777cc");
    /**
     * Styling for history rows. The background, the close icon and its alpha are applied only when
     * this value is positive.
     */
    private int historyBackgroundRes = -1;
    /**
     * Colour for unchecked history labels. The constructor fills it from the theme and leaves -1
     * if the attribute is absent.
     */
    private int textColor = -1;
    private int iconRes = -1;
    private int closeIconRes = -1;
    private float  closeIconAlpha = -1;


    public SuggestAdapter(Context context) {
        this.context = context;

        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        // With resolveRefs true, resolveAttribute follows references down to the final colour
        // value, which ends up in value.data.
        if (theme.resolveAttribute(R.attr.cardTextColor, value, true)) {
            textColor = value.data;
        }
    }

    @Override
    public Filter getFilter() {
        return suggestFilter;
    }

    @Override
    public int getItemViewType(int row) {
        int type = 0;
        // SuggestWord and HotSuggestItem share type 1 and one layout, LabeledFlag is type 2 and
        // anything else is 0. getViewTypeCount returns 3 to cover 0 to 2.
        if (items.get(row) instanceof SuggestWord || items.get(row) instanceof HotSuggestItem) {
            type = 1;
        } else if (items.get(row) instanceof LabeledFlag) {
            type = 2;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SuggestViewHolder suggestHolder = null;
        HistoryRowHolder historyHolder = null;

        // New views get a holder stored as their tag. Recycled views come back only for the same
        // view type, so their tag is the matching holder.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sugesstion_list_item, null);
                    suggestHolder = new SuggestViewHolder();
                    suggestHolder.root = convertView;
                    suggestHolder.titleView = (TextView) convertView.findViewById(R.id.sugesstion_list_title);
                    suggestHolder.iconView = (ImageView) convertView.findViewById(R.id.sugesstion_list_img);
                    suggestHolder.gapView = convertView.findViewById(R.id.gap);
                    convertView.setTag(suggestHolder);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sug_history_item, null);
                    historyHolder = new HistoryRowHolder();
                    historyHolder.root = convertView;
                    historyHolder.titleView = (TextView) convertView.findViewById(R.id.sug_history_title);
                    historyHolder.iconView = (ImageView) convertView.findViewById(R.id.sug_history_delete);
                    // The delete icon is made visible and also kept as closeView, which receives
                    // the alpha when custom styling applies.
                    historyHolder.iconView.setVisibility(View.VISIBLE);
                    historyHolder.closeView = historyHolder.iconView;
                    convertView.setTag(historyHolder);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    suggestHolder = (SuggestViewHolder) convertView.getTag();
                    break;
                case 2:
                    historyHolder = (HistoryRowHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 1:
                if (items.get(position) instanceof SuggestWord) {
                    final String text = ((SuggestWord) items.get(position)).word;
                    suggestHolder.titleView.setText(text);
                    // Clears any trend arrow that a recycled hot row left on the title.
                    suggestHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    suggestHolder.iconView.setImageResource(R.drawable.ic_sug_search);
                    HighlightHelper.highlight(suggestHolder.titleView, query, highlightColor);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context == null) {
                                return;
                            }
                            listener.startSearch(text, "gaia_app_result_sug", "");
                        }
                    });
                } else if (items.get(position) instanceof HotSuggestItem) {
                    final HotSuggestItem item = (HotSuggestItem) items.get(position);
                    final String text = item.title;
                    // rising adds an up arrow to the right of the title.
                    final boolean topSug = item.rising;
                    final String keyword = item.keyword;
                    int hotLevel = item.getHotLevel();
                    suggestHolder.titleView.setText(text);
                    if (topSug) {
                        suggestHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_up, 0);
                    } else {
                        suggestHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // The icon is looked up by name from the hot level; level 2 gives ic_sug_hot_2
                    // in the app package. An unknown name returns 0, and the current icon is then
                    // left as it is.
                    int resid = context.getResources().getIdentifier("ic_sug_hot_" + hotLevel, "drawable", "com.qihoo.gaia");
                    if (resid != 0) {
                        suggestHolder.iconView.setImageResource(resid);
                    }
                    // Hides the divider only on the second-to-last row; with six items that is
                    // position 4.
                    if(position + 2 == items.size()){
                        suggestHolder.gapView.setVisibility(View.GONE);
                    }else {
                        suggestHolder.gapView.setVisibility(View.VISIBLE);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context == null) {
                                return;
                            }
                            // Clicks search the item's keyword, which can differ from the title
                            // shown.
                            listener.startSearch(keyword, "gaia_app_result_sug", "");
                        }
                    });
                }
                break;

            case 2:
                if (items.get(position) instanceof LabeledFlag) {
                    final LabeledFlag flag = (LabeledFlag) items.get(position);
                    final String label = flag.label;

                    historyHolder.titleView.setText(label);
                    if (historyBackgroundRes > 0) {
                        historyHolder.root.setBackgroundResource(historyBackgroundRes);
                        historyHolder.iconView.setBackgroundResource(closeIconRes);
                        ViewAlphaHelper.setViewAlpha(historyHolder.closeView, closeIconAlpha);
                    }
                    // Checked labels get the guide colour plus query highlighting. Unchecked
                    // labels go back to the theme colour, which also undoes the colour a recycled
                    // row may carry.
                    if (flag.checked) {
                        historyHolder.titleView.setTextColor(guidColor);
                        HighlightHelper.highlight(historyHolder.titleView, query, highlightColor);
                    } else {
                        historyHolder.titleView.setTextColor(textColor);
                    }
                    historyHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When this is the last LabeledFlag, the whole history is cleared and
                            // the list is refiltered with an empty query. Otherwise the label is
                            // removed from the history through QueryFilterTask.add (its two-space
                            // marker) and only this row leaves items.
                            // Exceptions are logged and the list still redraws.
                            try {
                                int size = 0;
                                for (ListItemBase listItemBase : items) {
                                    if (listItemBase instanceof LabeledFlag) {
                                        size++;
                                    }
                                }
                                if (size <= 1) {
                                    HistoryCleanView.cleanSearchWords();
                                    getFilter().filter("");
                                } else {
                                    QueryFilterTask.add(context, label);
                                    items.remove(position);
                                }
                            } catch (Exception e) {
                                LogUtil2.logException(e);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(listener.getQueryText())){

                            }
                            // The row itself searches its label with the suggestion source.
                            listener.startSearch(label, "gaia_app_result_sug", "");
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    private Filter suggestFilter = new Filter() {
        @Override
        @SuppressLint("DefaultLocale")
        protected Filter.FilterResults performFiltering(CharSequence text) {
            Filter.FilterResults results = new Filter.FilterResults();
            List<ListItemBase> suggestFiltered = new ArrayList<ListItemBase>();
            query = text.toString();
            query = query.trim();
            if (TextUtils.isEmpty(text)) {
            }
            fillSuggestions(suggestFiltered);
            results.count = suggestFiltered.size();
            results.values = suggestFiltered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence text, Filter.FilterResults results) {
            if (results == null || results.count == 0) {
                if (items != null) {
                    items.clear();
                }
            } else {
                if (items != null) {
                    items = (List<ListItemBase>) results.values;
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * These holders cache the child views of the suggestion row (type 1) and the history row (type
     * 2).
     */
    class SuggestViewHolder {
        View root;
        TextView titleView;
        ImageView iconView;
        View gapView;

    }

    class HistoryRowHolder {
        View root;
        TextView titleView;
        ImageView iconView;
        ImageView closeView;

    }

    @SuppressLint("DefaultLocale")
    private void fillSuggestions(List<ListItemBase> suggestFiltered) {
        List<ListItemBase> sugs = new SuggestionLoader().fetchSuggestions(query);
        // loopSize is min(sugs.size(), maxItems), so only the first eight suggestions are compared
        // and shown.
        int loopSize = (sugs.size() < maxItems) ? sugs.size() : maxItems;
        int historySize = 0;
        List<String> historySlist = QueryFilterTask.getHistory();
        historySize = historySlist.size();
        if (historySize > 0) {
            // Flag up to maxMatches suggestions that are already in the search history
            List<Integer> indexList = new ArrayList<Integer>();
            // The outer loop walks the history and the inner loop walks the suggestions. The inner
            // break stops at the first equal suggestion for a history entry, and the outer break
            // stops once maxMatches entries have matched.
            for (int i = 0; i < historySize; i++) {
                for (int j = 0; j < loopSize; j++) {
                    // The cast holds because fetchSuggestions builds only SuggestWord items.
                    SuggestWord spin = (SuggestWord) sugs.get(j);
                    if (historySlist.get(i).equalsIgnoreCase(spin.word)) {
                        if (indexList.size() < maxMatches) {
                            indexList.add(i);
                            spin.matched = true;
                        }
                        break;
                    }
                }
                if (indexList.size() == maxMatches) {
                    break;
                }
            }
            // When fewer than maxMatches entries matched exactly, history entries containing the
            // query, ignoring case, fill indexList up to maxMatches. This pass sets no matched
            // flag, so it removes no suggestion.
            if (indexList.size() < maxMatches) {
                for (int i = 0; i < historySize; i++) {
                    if (indexList.contains(i)) {
                        continue;
                    }
                    if (historySlist.get(i).toLowerCase().contains(query.toLowerCase())) {
                        indexList.add(i);
                    }
                    if (indexList.size() == maxMatches) {
                        break;
                    }
                }
            }
        }

        // Unmatched suggestions are appended in fetch order until maxItems rows are in the list.
        if (!sugs.isEmpty()) {
            for (int j = 0; j < loopSize; j++) {
                if (!((SuggestWord) sugs.get(j)).matched) {
                    suggestFiltered.add(sugs.get(j));
                    if (suggestFiltered.size() >= maxItems) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes a SearchFloatFragment and stores it as the GaiaActionHandler that the row clicks use.
     */
    public void setListener(SearchFloatFragment listener) {
        this.listener = listener;
    }

}
