/*
 * A ScrollView holding one vertical LinearLayout of DeckChildView cards. notifyDataSetChanged
 * rebuilds every card from Callback.getData: it unloads the old items first, then asks the
 * callback to load each new card. Cards call onCardClick and onCardDismissed, which forward to the
 * callback. The list shown mirrors the cards' items and decides when onNoViewsToDeck fires.
 * initialize must come before notifyDataSetChanged, which otherwise does nothing.
 */
package com.qihoo.gaia.view.deckview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical, scrollable deck of cards, one per data item. The data comes from the Callback on each
 * notifyDataSetChanged; a tapped card is reported by onItemClick and a card swiped away by
 * onViewDismissed.
 */
public class DeckView<T> extends ScrollView {

    public interface Callback<T> {
        void loadViewData(DeckChildView<T> dcv, T item);

        void unloadViewData(T item);

        List<T> getData();

        void onViewDismissed(T item);

        void onNoViewsToDeck();

        void onItemClick(T item);
    }

    /** Selection index meaning that no card is selected. */
    public static final int NO_SELECTION = -99;

    private Callback<T> callback;
    private LinearLayout container;
    /**
     * Items of the cards currently built, in order; each item gets unloadViewData once, when its
     * card goes.
     */
    private final List<T> shown = new ArrayList<T>();
    private int selectedIndex = NO_SELECTION;

    public DeckView(Context context) {
        super(context);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Thumbnail edge for a screen of the given width: half of it.
     */
    public static int computeCardSize(int screenWidth) {
        // Integer division: a width of 1081 gives 540.
        return screenWidth / 2;
    }

    public void initialize(Callback<T> callback) {
        this.callback = callback;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Drops all cards and builds one for each item the callback lists now.
     */
    public void notifyDataSetChanged() {
        if (callback == null) {
            return;
        }
        // A ScrollView holds one child, so the container is made once and made again only after it
        // has been detached.
        if (container == null || container.getParent() != this) {
            removeAllViews();
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Unloading runs before getData, so the callback can free the old items' data before
        // loading new ones.
        for (T item : shown) {
            callback.unloadViewData(item);
        }
        shown.clear();
        container.removeAllViews();

        List<T> data = callback.getData();
        // A null or empty list leaves the deck empty and reports it; selectedIndex is not reset.
        if (data == null || data.isEmpty()) {
            callback.onNoViewsToDeck();
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final T item = data.get(i);
            DeckChildView<T> card = new DeckChildView<T>(getContext());
            card.bind(this, item);
            // selectedIndex is matched against the position in the new data; e.g. index 2
            // highlights the third card.
            card.setSelected(i == selectedIndex);
            container.addView(card);
            shown.add(item);
            // Loaded after the card is added; the callback may answer later through onDataLoaded.
            callback.loadViewData(card, item);
        }
    }

    public void scrollToChild(final int index) {
        // Posted so the scroll runs after layout, when getTop() is set for newly added cards.
        post(new Runnable() {
            @Override
            public void run() {
                // Out-of-range indexes, NO_SELECTION among them, are ignored.
                if (container != null && index >= 0 && index < container.getChildCount()) {
                    View child = container.getChildAt(index);
                    smoothScrollTo(0, child.getTop());
                }
            }
        });
    }

    void onCardClick(T item) {
        if (callback != null) {
            callback.onItemClick(item);
        }
    }

    void onCardDismissed(DeckChildView<T> card, T item) {
        if (container != null) {
            container.removeView(card);
        }
        // Removes the first equal item; with duplicate items in the data, only one entry goes.
        shown.remove(item);
        if (callback != null) {
            callback.unloadViewData(item);
            callback.onViewDismissed(item);
            // Fired after the last card is swiped away, the same as for an empty rebuild.
            if (shown.isEmpty()) {
                callback.onNoViewsToDeck();
            }
        }
    }
}
