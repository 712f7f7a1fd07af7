/*
 * Backs the list shown for an empty search box: up to three deduplicated past searches, each with
 * optional guide-word chips, plus a block of clickable hot words. Calling filter with an empty
 * string runs performFiltering on the Filter worker thread. It reads history from
 * HistorySearchWordDBHelper, trims it with dedupeHistory and reloads hot words from AppSettings.
 * publishResults then swaps the new list into items and redraws. getView binds each row by the
 * type getItemViewType derives from the row's class, and row clicks go through the
 * GaiaActionHandler given to setClickListener.
 */
package com.qihoo.gaia.view.sugess.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.bean.HistorySearchWordsBean;
import com.qihoo.gaia.bean.MoreHistoryItem;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.json.HotWordsJson;
import com.qihoo.gaia.view.WordWrapView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.view.ListItemBase;
import com.qihoo.haosou.core.view.SuggestHeader;

import java.util.ArrayList;
import java.util.List;

public class HistorySuggestAdapter extends BaseAdapter implements Filterable {
    /**
     * Receives every search started from a row. The hot-word and guide-chip clicks call it
     * directly, while the whole-row history click checks it for null first.
     */
    private GaiaActionHandler actionHandler;

    private String query = "";
    private Context context;
    /**
     * Rows in display order. publishResults replaces this reference with the list the filter
     * built, so getCount, getItem and getView all read that list.
     */
    private List<ListItemBase> items = new ArrayList<ListItemBase>();

    /**
     * Background for empty rows. getView applies it only when it is positive, so the default -1
     * leaves the layout's own background.
     */
    private int backgroundRes = -1;

    private Boolean cleanVisible = false;

    /**
     * Hot words parsed from AppSettings during filtering and kept across filter runs. An empty
     * stored string leaves the previous list in place, and the field stays null until a non-empty
     * string has been parsed.
     */
    private ArrayList<String> hotWords = null;
    private String hotWordsJson = "";

    public HistorySuggestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        return historyFilter;
    }

    @Override
    public int getItemViewType(int row) {
        // Maps each row's class to a view type: 1 for SuggestHeader (the hot-word block), 2 for a
        // history word, 3 for SuggestEmpty, 4 for MoreHistoryItem and 0 for anything else. getView
        // switches on the same numbers.
        int type = 0;
        if (items.get(row) instanceof SuggestHeader) {
            type = 1;
        } else if (items.get(row) instanceof HistorySearchWordsBean) {
            type = 2;
        } else if (items.get(row) instanceof SuggestEmpty) {
            type = 3;
        } else if (items.get(row) instanceof MoreHistoryItem) {
            type = 4;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every number getItemViewType returns (0 to 4), since ListView keeps one
        // recycle pool per view type.
        return 5;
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
        // Positions double as ids, so an id names a different row after each refilter.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CleanViewHolder cleanViewHolder = null;
        WordHistoryViewHolder historyHolder = null;
        EmptyViewHolder emptyViewHolder = null;
        MoreViewHolder moreViewHolder = null;

        // A new view is inflated for its type, and its child views are cached in a holder stored
        // as the tag. ListView hands back a recycled convertView only for the same view type, so
        // its tag is the matching holder.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sugesstion_list_clean, null);
                    cleanViewHolder = new CleanViewHolder();
                    cleanViewHolder.wordContainer = (WordWrapView) convertView.findViewById(R.id.container);
                    convertView.setTag(cleanViewHolder);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sug_history_item, null);
                    historyHolder = new WordHistoryViewHolder();
                    historyHolder.root = convertView;
                    historyHolder.titleView = (TextView) convertView.findViewById(R.id.sug_history_title);
                    historyHolder.guideContainer = (LinearLayout) convertView.findViewById(R.id.guid_search_rl);
                    historyHolder.gapView = convertView.findViewById(R.id.gap);
                    convertView.setTag(historyHolder);
                    break;
                case 3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sug_history_empty, null);
                    emptyViewHolder = new EmptyViewHolder();
                    emptyViewHolder.root = convertView;
                    convertView.setTag(emptyViewHolder);
                    break;
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.sugesstion_more, null);
                    moreViewHolder = new MoreViewHolder();
                    moreViewHolder.moreView = (TextView) convertView.findViewById(R.id.sug_history_more);
                    convertView.setTag(moreViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    cleanViewHolder = (CleanViewHolder) convertView.getTag();
                    break;
                case 2:
                    historyHolder = (WordHistoryViewHolder) convertView.getTag();
                    break;
                case 3:
                    emptyViewHolder = (EmptyViewHolder) convertView.getTag();
                    break;
                case 4:
                    moreViewHolder = (MoreViewHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs on new and recycled views alike, so each case resets any state the previous
        // row may have left.
        switch (type) {
            case 1:
                // A recycled block still holds the labels from its last bind, so without this
                // clear the hot words would pile up on every scroll.
                cleanViewHolder.wordContainer.removeAllViews();
                if(hotWords != null && hotWords.size() != 0) {
                    for (int i = 0; i < hotWords.size(); i++) {
                        TextView hotLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.item_label_hotwords, null);
                        hotLabel.setText(hotWords.get(i));
                        hotLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Searches the label's own text, tagged with the hot-words source.
                                actionHandler.startSearch(((TextView)v).getText().toString(), "gaia_app_hotwords", "");
                            }
                        });
                        cleanViewHolder.wordContainer.addView(hotLabel);
                    }
                }
                break;
            case 2:
                if (items.get(position) instanceof HistorySearchWordsBean) {
                    HistorySearchWordsBean pureTextHistory = (HistorySearchWordsBean) items.get(position);

                    String word = pureTextHistory.searchWord;
                    String guidSearch = pureTextHistory.guidSearch;

                    historyHolder.titleView.setText(word);
                    // Guide words are stored as one whitespace-separated string, and only the
                    // first three become chips; for example "a b c d" gives chips a, b and c.
                    if (!TextUtils.isEmpty(guidSearch)) {
                        historyHolder.guideContainer.setVisibility(View.VISIBLE);
                        String[] guidWords = guidSearch.split("\\s+");
                        final ArrayList<String> guidWordList = new ArrayList<String>();
                        for (int i = 0; i < guidWords.length && i < 3; i++) {
                            guidWordList.add(guidWords[i]);
                        }

                        // The container is reused across rows, so the old chips are removed before
                        // new ones are added.
                        historyHolder.guideContainer.removeAllViews();
                        for (int i = 0; i < guidWordList.size(); i++) {
                            // Chips are inflated from the application's current activity rather
                            // than from the adapter's context.
                            LinearLayout layout = (LinearLayout) LayoutInflater.from(QihooApplication.getInstance()
                                    .getCurrentActivity()).inflate(R.layout.item_guid_search, null);
                            TextView searchWord = (TextView) layout.findViewById(R.id.tv_guid_search);
                            searchWord.setText(guidWordList.get(i));
                            // The chip's index is kept as its tag so the click handler knows which
                            // word to drop.
                            searchWord.setTag(i);
                            historyHolder.guideContainer.addView(layout);
                            final String finalLastSearch = word;
                            searchWord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rebuilds the guide string from the other chips, each
                                    // followed by a space; clicking index 1 of [a, b, c] stores "a
                                    // c ". Unless privacy mode is on, the shortened string is
                                    // written back with a fresh timestamp. The original history
                                    // word is then searched, with the clicked chip word passed as
                                    // the third argument.
                                    int tag = (Integer) v.getTag();
                                    String newGuidSearch = "";
                                    for (int i = 0; i < guidWordList.size(); i++) {
                                        if (i == tag) {
                                            continue;
                                        }
                                        newGuidSearch += guidWordList.get(i) + " ";
                                    }

                                    if(!AppSettings.isPrivacyMode()){
                                        HistorySearchWordDBHelper.getInstance(context).updateSearchHistory(finalLastSearch, newGuidSearch, System.currentTimeMillis());
                                    }

                                    actionHandler.startSearch(finalLastSearch, "gaia_app_result_history_gs", guidWordList.get(tag));
                                }
                            });

                        }
                    } else {
                        // Hidden for rows without guide words, so a recycled row does not show
                        // another row's chips.
                        historyHolder.guideContainer.setVisibility(View.GONE);
                    }

                    // Clicking anywhere on the row searches the stored history word again.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionHandler != null) {
                                if (TextUtils.isEmpty(actionHandler.getQueryText())){

                                }
                                actionHandler.startSearch(word, "gaia_app_result_history", "");
                            }
                        }
                    });

                }
                break;

            case 3:
                if (backgroundRes > 0) {
                    emptyViewHolder.root.setBackgroundResource(backgroundRes);
                }
                break;

            case 4:
                // The listener is set again on each bind and replaces the one left from the
                // recycled view's previous row.
                moreViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (QihooApplication.getInstance().getCurrentActivity() == null) {
                            return;
                        }
                        if (actionHandler != null) {
                            actionHandler.cancel();
                        }
                        QEventBus.getEventBus().post(new ApplicationEvents.LogoutEvent());
                    }
                });
                break;

            default:
                break;
        }
        return convertView;
    }

    private Filter historyFilter = new Filter() {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence text) {
            Filter.FilterResults results = new Filter.FilterResults();
            List<ListItemBase> suggestFiltered = new ArrayList<ListItemBase>();
            query = text.toString();
            query = query.trim();
            if (TextUtils.isEmpty(text)) {
                List<HistorySearchWordsBean> historyList = HistorySearchWordDBHelper.getInstance(context).getQueryVisitHistory();
                // dedupeHistory also posts count events, so those events fire on every empty-text
                // filter.
                List<HistorySearchWordsBean> lastHistoryList = dedupeHistory(historyList);
                if (lastHistoryList.size() > 0) {
                    for (HistorySearchWordsBean pureTextHistory : lastHistoryList) {
                        suggestFiltered.add(pureTextHistory);
                    }
                }

                // The hot-word JSON is parsed with Gson into HotWordsJson, and its result list
                // becomes hotWords.
                hotWordsJson = AppSettings.getHotWords();
                if(!TextUtils.isEmpty(hotWordsJson)){
                    Gson gson = new Gson();
                    HotWordsJson hotWordsJson1 = gson.fromJson(hotWordsJson, HotWordsJson.class);
                    hotWords = hotWordsJson1.result;

                }
                try {
                    // Here suggestFiltered holds only deduplicated history, which dedupeHistory
                    // caps at three, so the header is added whenever hotWords is non-empty. A null
                    // hotWords lands in the catch, which prints the stack trace and leaves the
                    // header out.
                    if(suggestFiltered.size() <= 3 && hotWords.size() > 0){
                        suggestFiltered.add(new SuggestHeader());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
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
     * Each holder caches the child views of one row layout so that rebinding skips findViewById.
     * The four holders serve view types 4, 3, 2 and 1.
     */
    class MoreViewHolder {
        TextView moreView;
    }

    class EmptyViewHolder {
        View root;
    }

    class WordHistoryViewHolder {
        View root;
        TextView titleView;
        View gapView;
        LinearLayout guideContainer;

    }

    class CleanViewHolder {
        WordWrapView wordContainer;
    }

    /**
     * Posts FlagEvent(true) when the raw list has more than three entries, FlagEvent(false) for
     * one to three entries, and no flag for an empty list. It then keeps the first of any entries
     * whose searchWord and guidSearch both match, cuts the list to three and posts CountEvent with
     * that size. Example: raw [a/x, a/x, b, c, d] posts FlagEvent(true), dedupes to a/x, b, c, d,
     * keeps a/x, b, c and posts CountEvent(3).
     */
    public List<HistorySearchWordsBean> dedupeHistory(List<HistorySearchWordsBean> historyList) {
        List<HistorySearchWordsBean> totalHistoryList = new ArrayList<>();
        if (historyList.size() > 3) {
            QEventBus.getEventBus().post(new CountEvents.FlagEvent(true));
        } else if (historyList.size() <= 3 && historyList.size() > 0) {
            QEventBus.getEventBus().post(new CountEvents.FlagEvent(false));
        }
        for (HistorySearchWordsBean pureTextHistory : historyList) {
            Boolean isRepeat = false;
            for (int i = 0; i < totalHistoryList.size(); i++) {
                // Entries with the same word but different guide words both survive; only an exact
                // match on both fields counts as a repeat.
                if (totalHistoryList.get(i).searchWord.equals(pureTextHistory.searchWord)) {
                    if (totalHistoryList.get(i).guidSearch.equals(pureTextHistory.guidSearch)) {
                        isRepeat = true;
                    }
                }
            }
            if (!isRepeat) {
                totalHistoryList.add(pureTextHistory);
            }
        }
        if (totalHistoryList.size() > 3) {
            // subList returns a view of the first three entries, backed by the deduplicated list.
            totalHistoryList = totalHistoryList.subList(0, 3);
        }
        QEventBus.getEventBus().post(new CountEvents.CountEvent(totalHistoryList.size()));

        return totalHistoryList;
    }

    /**
     * Sets the handler used by every row click.
     */
    public void setClickListener(GaiaActionHandler listener) {
        actionHandler = listener;
    }
}
