/*
 * Inflates the downloading layout into itself and starts a looping animation on its arrow image:
 * the arrow slides downward while fading from full to half opacity, with each cycle lasting 1600
 * ms and restarting from the top instead of reversing.
 */
package com.qihoo.gaia.browser.feature.Feature_DownloadFile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gaia.R;

public class DownloadAnimView extends LinearLayout {


    public DownloadAnimView(Context context) {
        super(context);
        initView(context);
    }

    public DownloadAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {


        inflate(context,R.layout.downloading_view,this);
        // getTop is read straight after inflation, before any layout pass, so it is 0 here and the
        // arrow moves from 30 pixels above to 40 pixels below where it is drawn.
        ImageView downloadArrowView = (ImageView)findViewById(R.id.download_arrow_down);

        // Passing true makes both child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        //进行位移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                downloadArrowView.getTop()-30, downloadArrowView.getTop() + 40);
        translateAnimation.setDuration(1600);
        translateAnimation.setRepeatCount(50);
        translateAnimation.setRepeatMode(Animation.RESTART);
        //进行透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.5f);
        alphaAnimation.setDuration(1600);
        alphaAnimation.setRepeatCount(50);
        alphaAnimation.setRepeatMode(Animation.RESTART);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setRepeatCount(50);
        animationSet.setRepeatMode(Animation.RESTART);

        downloadArrowView.startAnimation(animationSet);
    }
}
