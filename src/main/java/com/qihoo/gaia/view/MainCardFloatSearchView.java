/*
 * A LinearLayout that inflates its search-box layout into itself. Taps on the layout and on its
 * hint view go to one click listener.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo.gaia.R;

/**
 * The search box floating over the home cards. It takes no input itself: a tap hands over to
 * the search screen through the listener set by setSearchViewClickListener.
 */
public class MainCardFloatSearchView extends LinearLayout {

    public MainCardFloatSearchView(Context context) {
        super(context);
        init(context);
    }

    public MainCardFloatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this as root, so the layout's views become children of this view.
        inflate(context, R.layout.main_card_float_search_view, this);
    }

    public void setSearchViewClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        // The hint view gets the listener too. A clickable child takes the tap itself, so the
        // parent's listener would not run for taps on it.
        findViewById(R.id.float_search_hint).setOnClickListener(listener);
    }
}
