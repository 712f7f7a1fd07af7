/*
 * Shows a menu screen over a blurred background, with entries that open favorites, history,
 * downloads, settings, skins or a novel shelf. onCreate builds the views through initViews, which
 * also registers with the event bus and loads the background from the skin database. TitleUrlEvent
 * messages then replace the background while the screen is open. Each entry except close is
 * counted through UrlCount before it navigates.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;

public class MoreActivity extends BaseActivity implements OnClickListener {

    private ImageView offImageView,bgImageView;
    private LinearLayout collectionLayout,historyLayout,downloadLayout,settingsLayout, novelLayout;
    private RelativeLayout skinLayout;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.activity_more);
        // Registered here and unregistered in onDestroy, so onEventMainThread only runs while this
        // screen exists.
        QEventBus.getEventBus().register(this);
        offImageView = (ImageView) findViewById(R.id.more_off_imgview);
        offImageView.setOnClickListener(this);
        bgImageView = (ImageView) findViewById(R.id.activity_more_bg);

        collectionLayout = (LinearLayout)findViewById(R.id.my_collection_layout);
        collectionLayout.setOnClickListener(this);
        historyLayout = (LinearLayout)findViewById(R.id.search_history_layout);
        historyLayout.setOnClickListener(this);
        downloadLayout = (LinearLayout)findViewById(R.id.down_manage_layout);
        downloadLayout.setOnClickListener(this);
        settingsLayout = (LinearLayout)findViewById(R.id.set_manage_layout);
        settingsLayout.setOnClickListener(this);
        skinLayout = (RelativeLayout) findViewById(R.id.change_skin_layout);
        skinLayout.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.verson_code);
        // Shows the app version name from DeviceUtils after a Version prefix.
        String versionName = "Version " + DeviceUtils.getAppVersionName();
        versionText.setText(versionName);

        novelLayout = (LinearLayout) findViewById(R.id.novel_layout);
        novelLayout.setOnClickListener(this);
        bgImageView = (ImageView) findViewById(R.id.activity_more_bg);
        // Needs bgImageView already looked up, so it runs after the lookups above.
        loadBackground();
    }

    /**
     * Picks the skin id, reads its record from SkinDBHelper, and shows its blurred background URL
     * through ImageLoader with the app's default image options; e.g. an empty date skin id and a
     * chosen skin id set means the chosen skin's record is used.
     */
    private void loadBackground() {
        // A skin set for the current date takes precedence over the chosen skin
        String skinId = "";
        if (!TextUtils.isEmpty(AppSettings.getCurrentDateSkinId())) {
            skinId = AppSettings.getCurrentDateSkinId();
        } else {
            skinId = AppSettings.getCurrentSkinId();
        }
        SkinBean bean = SkinDBHelper.getInstance(this).queryById(skinId);
        // A missing record or one without a blur URL falls back to the bundled default drawable.
        if (bean != null && !TextUtils.isEmpty(bean.skin_blur_bg_url)) {
            ImageLoader.getInstance().displayImage(bean.skin_blur_bg_url, bgImageView, QihooApplication.getInstance().getDefaultImageOptions());
        } else {
            bgImageView.setBackgroundResource(R.drawable.bg_blur_defult);
        }
    }

    @Override
    public void onClick(View v) {
        // Each screen is started inside try/catch, so a failed start only prints the stack trace
        // and the menu stays open.
        switch (v.getId()) {
            case R.id.more_off_imgview:
                finish();
                break;

            // Collection, history and download share one activity, told apart by the type extra:
            // collection, history or down.
            case R.id.my_collection_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerFavorite);
                try {
                    Intent intent = new Intent(this, CollectionAndHistoryAndDownAcitivity.class);
                    intent.putExtra("type", "collection");
                    startActivity(intent);
                    // Every screen opened from this menu slides in from the left.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.search_history_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerHistory);
                try {
                    Intent intent = new Intent(this, CollectionAndHistoryAndDownAcitivity.class);
                    intent.putExtra("type", "history");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.novel_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerNovel);
                SchemeJumper jumper = new SchemeJumper();
                // The novel shelf opens through SchemeJumper with a scheme URL instead of an
                // explicit Intent, and this case has no try/catch.
                jumper.openUrl(MoreActivity.this, "qnovel://shelf/from=gaia_app");
                break;
            case R.id.down_manage_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerDownload);
                try {
                    Intent intent = new Intent(this, CollectionAndHistoryAndDownAcitivity.class);
                    intent.putExtra("type", "down");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.set_manage_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerSet);
                try {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.change_skin_layout:
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerSkin);
                try{
                Intent intent = new Intent(this,SkinsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration made in initViews.
        QEventBus.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Replaces the background with the URL carried by TitleUrlEvent; an empty URL clears the image
     * bitmap so the default drawable set as background shows through.
     */
    public void onEventMainThread(ApplicationEvents.TitleUrlEvent event) {
        if (!TextUtils.isEmpty(event.url)) {
            ImageLoader.getInstance().displayImage(event.url, bgImageView, QihooApplication.getInstance().getDefaultImageOptions());
        } else {
            bgImageView.setImageBitmap(null);
            bgImageView.setBackgroundResource(R.drawable.bg_blur_defult);
        }
    }


}
