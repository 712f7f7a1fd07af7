/*
 * Shows the launch screen, decides whether the user goes to the label guide or straight to the
 * browser, and starts background services. onCreate sends the launch intent through onNewIntent.
 * On a first launch with network, a remote label fetch picks the route; otherwise
 * startLogoAnimation runs directly. startLogoAnimation slides the logo up, reveals the more icon
 * and search view, and opens BrowserActivity when the logo slide ends. goToGuide opens
 * GuideActivity after a short delay. Both paths finish this activity.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.GuideLabelBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.view.MainCardFloatSearchView;
import com.qihoo.haosou.core.util.DensityUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Looked up in startLogoAnimation and animated in its inner delayed step; null until that
     * method runs.
     */
    MainCardFloatSearchView floatSearchView;

    ImageView moreImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Reuses the onNewIntent routing for the launch intent, so the branch choice lives in one
        // place. It must come after setContentView because both paths look up views from the
        // layout.
        onNewIntent(getIntent());

        // initialize is called before start on the same dispatcher instance.
        QihooApplication.getInstance().getEventDispatcher().initialize();
        QihooApplication.getInstance().getEventDispatcher().start();

        // Push start and the remote refresh are deferred by 3000 ms so they run after the splash
        // has begun. The Runnable keeps a reference to this activity until it runs.
        Handler pushHander = new Handler();
        pushHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                QihooApplication.getInstance().startPushService();
                RemoteApiClient.getInstance().refreshIfStale();
            }
        }, 3000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The remote label check runs only when the first-guide flag is set and the network is
        // available. A returning user or an offline device goes straight to the logo animation and
        // then the browser.
        if (!AppSettings.isFirstGuide() || !NetworkUtil2.isNetworkAvailable(this)) {
            startLogoAnimation();//首页动画
        }
        else {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    parseLabels(response);
                }

                // Non-empty data marks labels as added, clears first-guide and goes to the
                // browser. Null or empty data records no labels and opens the guide with
                // first-guide still set, so the check repeats on the next launch. A parse failure
                // goes to the browser and clears first-guide.
                private void parseLabels(JSONObject jsonObject) {
                    try {
                        final String resultJson = jsonObject.toString();
                        GuideLabelBean labelBean = new Gson().fromJson(resultJson, new TypeToken<GuideLabelBean>() {}.getType());
                        if (labelBean != null && labelBean.getData() != null && labelBean.getData().size() != 0) {
                            AppSettings.setAddLabelIds(true);
                            AppSettings.setFirstGuide(false);
                            startLogoAnimation();
                        }
                        else {
                            AppSettings.setAddLabelIds(false);
                            goToGuide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startLogoAnimation();
                        AppSettings.setFirstGuide(false);
                    }

                }
            };
            // A network failure leaves the first-guide flag untouched, so the label check is tried
            // again on the next launch.
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    startLogoAnimation();
                }
            };
            RemoteApiClient.getInstance().fetchLabels(listener, errorListener);
        }
        super.onNewIntent(intent);
    }

    /**
     * 动画
     * */
    private void startLogoAnimation() {
        // Final so the delayed Runnable can read it.
        final ImageView logo = (ImageView) findViewById(R.id.splash_logo);
        moreImageView = (ImageView) findViewById(R.id.splash_more_imgview);
        floatSearchView = (MainCardFloatSearchView) findViewById(R.id.splash_float_search_view);
        Handler handler = new Handler();
        // The 1000 ms wait gives layout time to finish, so getTop reads the laid-out position
        // rather than 0.
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                float fromYValue = logo.getTop();
                // Moves the logo so its top lands 62 dp from its parent's top. For example, a top
                // of 500 px and 62 dp = 186 px give a delta of -(500 - 186) = -314 px.
                float toYValue = DensityUtil.dpToPx(SplashActivity.this, 62.0F);
                TranslateAnimation anim = new TranslateAnimation(
                        0,
                        0,
                        0,
                        -(fromYValue - toYValue));
                anim.setDuration(900);
                // setFillAfter keeps the logo drawn at its moved position; its real layout
                // position does not change.
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Leaving on animation end ties the browser launch to the 900 ms logo
                        // slide.
                        Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, BrowserActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                logo.startAnimation(anim);
                // The secondary views start 200 ms after the logo, so 200 + 700 ms ends at the
                // same moment as the logo's 900 ms slide.
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        // The more icon shifts 15 dp right while the search view below rises 22
                        // dp; both are made visible just before they animate.
                        TranslateAnimation moreAnim = new TranslateAnimation(
                                0,
                                DensityUtil.dpToPx(SplashActivity.this, 15.0F),
                                0,
                                0
                        );

                        moreImageView.setVisibility(View.VISIBLE);
                        moreAnim.setDuration(700);
                        moreAnim.setFillAfter(true);
                        moreImageView.startAnimation(moreAnim);
                        floatSearchView.setVisibility(View.VISIBLE);
                        TranslateAnimation searchEditTextAnim = new TranslateAnimation(
                                0,
                                0,
                                0,
                                -DensityUtil.dpToPx(SplashActivity.this, 22.0F)
                        );
                        searchEditTextAnim.setDuration(700);
                        searchEditTextAnim.setFillAfter(true);
                        floatSearchView.startAnimation(searchEditTextAnim);
                    }},
                    200);
            }},
        1000);

    }

    /**
     * 跳转引导页
     */
    private void goToGuide()
    {
        ImageView logo = (ImageView) findViewById(R.id.splash_logo);
        Handler handler = new Handler();
        // After 600 ms the guide opens with a fade and this activity finishes; no animation runs
        // on this path.
        handler.postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    new IntentBuilder(SplashActivity.this)
                                            .setTargetClass(GuideActivity.class)
                                            .start();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    finish();
                                }},
                600);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns early without calling super, so Activity's default back handling is
        // not started while the splash runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
