/*
 * Shows a suggestion panel for the current search query and builds its entries from saved history
 * and fetched suggestions. The view is registered with the event bus only while it is attached to
 * a window. onEventAsync fetches suggestions for a keyword, picks up to two history entries and
 * posts a SuggestResultEvent. onEventMainThread accepts that result only if its keyword still
 * equals the controller's query text, then makes the view visible.
 */
package com.qihoo.gaia.view.sugess;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.view.sugess.adapter.SuggestionLoader;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.QueryFilterTask;
import com.qihoo.haosou.core.view.LabeledFlag;
import com.qihoo.haosou.core.view.SuggestWord;
import com.qihoo.haosou.core.view.ListItemBase;

import java.util.ArrayList;
import java.util.List;

public class FloatSearchSuggestView extends LinearLayout {

    /**
     * Caps both the suggestions considered and the total entries posted.
     */
    private final int maxItems = 8;
    /**
     * Caps the history entries placed ahead of the suggestions.
     */
    private int maxSelected = 2;
    private SuggestLabelView labelView;
    private GaiaActionHandler controller;

    private class SuggestQueryEvent {
        public String keyword;
    }

    private class SuggestResultEvent {
        public List<ListItemBase> results;
        public String keyword;

        public SuggestResultEvent(List<ListItemBase> results, String keyword) {
            this.results = results;
            this.keyword = keyword;
        }
    }

    public FloatSearchSuggestView(Context context) {
        super(context);
        initViews(context);
    }

    public FloatSearchSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FloatSearchSuggestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        QEventBus.getEventBus().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Each theme attribute is optional. The text color and label background go to
     * SuggestLabelView, which stores them and applies them when it creates or fills labels; the
     * panel background is set on this view.
     */
    private void initViews(Context context) {
        inflate(context,R.layout.sug_label,this);
        labelView = (SuggestLabelView)findViewById(R.id.sug_suglabel);
        labelView.setVisibility(VISIBLE);

        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(R.attr.cardTextColor,value,true)) {
            int color = value.data;
            labelView.setLabelTextColor(color);
        }
        if (theme.resolveAttribute(R.attr.sugLabelBg,value,true)) {
            setBackgroundResource(value.resourceId);
        }
        if (theme.resolveAttribute(R.attr.sugLabelSelector,value,true)) {
            int bgRes = value.resourceId;
            labelView.setLabelBackgroundResource(bgRes);
        }
    }

    public void onEventAsync(FloatSearchSuggestView.SuggestQueryEvent event) {
        if (event != null) {
            List<ListItemBase> results = new ArrayList<ListItemBase>();

            final String keyword = event.keyword;
            final SuggestionLoader sl = new SuggestionLoader();
            // Only the first n = min(size, 8) suggestions are compared with history or posted.
            List<SuggestWord> items = (List) sl.fetchSuggestions(keyword);
            int n = items.size() < maxItems ? items.size() : maxItems;
            List<String> history = QueryFilterTask.getHistory();

            int m = history.size();
            if (m > 0) {
                // Holds indexes into history, not into items.
                List<Integer> equalIndexes = new ArrayList<Integer>();
                // Pass one picks a history entry that equals a suggestion, ignoring case, and
                // marks that suggestion matched so it is not listed twice. Example: history [Cat,
                // dog, car] and suggestions [cat, cake, car] pick Cat and car, giving the result
                // Cat, car, cake.
                for (int i = 0; i < m; i++) {
                    for (int j = 0; j < n; j++) {
                        SuggestWord item = items.get(j);
                        if (history.get(i).equalsIgnoreCase(item.word)) {
                            if (equalIndexes.size() < maxSelected) {
                                equalIndexes.add(i);
                                item.matched = true;
                            }
                            break;
                        }
                    }

                    if (equalIndexes.size() == maxSelected) {
                        break;
                    }
                }

                // Pass two fills the remaining slots, in history order, with other history entries
                // that contain the keyword, ignoring case.
                if (equalIndexes.size() < maxSelected) {
                    for (int i = 0; i < m; i++) {
                        if (!equalIndexes.contains(i)) {
                            String label = history.get(i).toLowerCase();
                            if (label.contains(keyword.toLowerCase())) {
                                equalIndexes.add(i);
                            }

                            if (equalIndexes.size() == maxSelected) {
                                break;
                            }
                        }
                    }
                }

                // Picked history entries come first, as LabeledFlag items that carry the history
                // text.
                for (int i : equalIndexes) {
                    results.add(new LabeledFlag(history.get(i), true));
                }
            }

            if (!items.isEmpty()) {
                for (int i = 0; i < n; i++) {
                    if (!items.get(i).matched) {
                        results.add(items.get(i));
                        // The size check counts the history entries already added, so the list
                        // never exceeds eight entries.
                        if (results.size() >= maxItems) {
                            break;
                        }
                    }
                }
            }

            QEventBus.getEventBus().post(new SuggestResultEvent(results, keyword));
        }
    }

    public void onEventMainThread(FloatSearchSuggestView.SuggestResultEvent event) {
        // Drops results whose keyword no longer matches the controller's query text, so a slow
        // fetch for an older keyword cannot show the panel.
        if (event == null || controller == null || controller.getQueryText() == null || !controller.getQueryText().equals(event.keyword)) {
            return;
        }
        List<ListItemBase> items = event.results;
        String keyword = event.keyword;
        setVisibility(VISIBLE);
    }

    public void setSearchFloatFragmentController(GaiaActionHandler controller) {
        this.controller = controller;
        // Label clicks start their searches through this same controller.
        labelView.setSearchFloatFragmentController(controller);
    }

    public void setHidden(boolean hidden) {
    }
}
