/*
 * Header bar that inflates the browser_recommend_top layout into itself from both constructors,
 * and subscribes to the app event bus only while attached to a window.
 */
package com.qihoo.gaia.view.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.util.UUID;

public class BrowserRecommendDetailTop extends RelativeLayout {

    /**
     * Random identifier generated separately for each instance.
     */
    public UUID uuid = UUID.randomUUID();
    /**
     * Built on the application context rather than the view's context, one per view.
     */
    FavouriteDBHelper favouriteDbHelper = new FavouriteDBHelper(QihooApplication.getInstance());
	
	public BrowserRecommendDetailTop(Context context, AttributeSet attrs,int s) {
		super(context, attrs, s);
		initView(context);
	}
	public BrowserRecommendDetailTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Priority 100; the matching unregister in onDetachedFromWindow limits the subscription to
        // the attached lifetime.
        QEventBus.getEventBus().register(this,100);
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        inflate(context, R.layout.browser_recommend_top, this);
    }


}
