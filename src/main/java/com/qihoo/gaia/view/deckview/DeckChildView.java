/*
 * A card built in code as a vertical layout: a header row with icon and title above a thumbnail
 * whose height is half the screen width. DeckView creates the card and calls bind, and the data
 * callback later fills it through onDataLoaded. The card intercepts every touch, so its children
 * never see one. Its onTouchEvent turns a drag beyond the touch slop into a horizontal swipe and
 * anything else into a tap. On release it reports to its DeckView, which removes dismissed cards.
 */
package com.qihoo.gaia.view.deckview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One card of a DeckView: a header with icon and title over the item's thumbnail. A tap selects
 * the item; a sideways swipe over half the card's width dismisses it.
 */
public class DeckChildView<T> extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final LinearLayout header;
    private final ImageView thumbnailView;
    private DeckView<T> deck;
    private T item;

    private final int touchSlop;
    private float downX;
    private boolean swiping;

    public DeckChildView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 6dp in pixels, used for card and header padding; e.g. 12px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        // The icon edge is four times the padding, 24dp.
        int icon = pad * 4;
        header.addView(iconView, new LayoutParams(icon, icon));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(pad, 0, 0, 0);
        // Zero width with weight 1 lets the title fill what the icon leaves and ellipsize when it
        // is longer.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setBackgroundColor(Color.WHITE);
        // The height comes from the screen width, not the card's own width; e.g. a 1080px wide
        // screen gives 540px thumbnails.
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, DeckView.computeCardSize(getResources().getDisplayMetrics().widthPixels)));
    }

    void bind(DeckView<T> deck, T item) {
        this.deck = deck;
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void onDataLoaded(T key, Bitmap thumbnail, Drawable headerIcon, String headerTitle, int headerBgColor) {
        // Compared by identity. Data loaded for an item this card no longer holds, e.g. after a
        // rebuild, is dropped.
        if (key != item) {
            return;
        }
        thumbnailView.setImageBitmap(thumbnail);
        iconView.setImageDrawable(headerIcon);
        titleView.setText(headerTitle);
        header.setBackgroundColor(headerBgColor);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Highlights the selected card with a blue background; other cards are transparent.
        setBackgroundColor(selected ? Color.rgb(0x33, 0x99, 0xFF) : Color.TRANSPARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so taps on the header or thumbnail reach this onTouchEvent instead of
        // the child views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the card moves with setTranslationX
                // during the swipe; view-local x would shift with it.
                downX = ev.getRawX();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getRawX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop) {
                    swiping = true;
                    // Stops the parent ScrollView from taking over once the gesture is a sideways
                    // swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    setTranslationX(dx);
                    // Alpha drops linearly with distance; Math.max(1, width) avoids dividing by
                    // zero before layout.
                    setAlpha(Math.max(0f, 1f - Math.abs(dx) / Math.max(1, getWidth())));
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dx = ev.getRawX() - downX;
                // The card is reset before the outcome is reported, so a dismissed card is removed
                // at rest and a kept card snaps back.
                setTranslationX(0);
                setAlpha(1f);
                if (swiping) {
                    // Integer half width: on a 400px card a 201px drag dismisses and a 200px drag
                    // does not.
                    if (Math.abs(dx) > getWidth() / 2 && deck != null) {
                        deck.onCardDismissed(this, item);
                    }
                } else if (deck != null) {
                    deck.onCardClick(item);
                }
                swiping = false;
                return true;
            }
            // Cancel just restores the card; nothing is reported to the deck.
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                setAlpha(1f);
                swiping = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
