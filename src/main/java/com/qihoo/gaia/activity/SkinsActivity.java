/*
 * Shows the stored skins in an endlessly scrolling ViewPager, shows the selected page's blurred
 * background behind it, and lets the user apply a skin or switch automatic skin changes on and
 * off. The skin list comes from SkinDBHelper once in initView. The current skin id prefers the
 * date skin id and falls back to the current skin id, and it decides which page starts selected
 * and which page's button reads as current. The adapter reports Integer.MAX_VALUE pages and maps
 * each position onto the list with a modulo, and ScalePageTransformer shrinks pages as they move
 * away from the centre. Applying a skin stores its id and time, posts a TitleUrlEvent and opens
 * BrowserActivity; the auto-change switch is only saved after confirmation in a dialog.
 */
package com.qihoo.gaia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.view.appcard.ImageViewLoader;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,CompoundButton.OnCheckedChangeListener{
    private ImageView bgImage,backImage;
    private ViewPager viewPager;
    private RelativeLayout viewPagerContainer;
    private List<View> viewList=new ArrayList<View>();
    private SkinPagerAdapter pagerAdapter;
    /**
     * Returned as the adapter's count so the pager can scroll almost without end; every position
     * is mapped back onto skinList with position % size.
     */
    private int pageCount=Integer.MAX_VALUE;
    private List<SkinBean> skinList;
    private String currentSkinId;
    private ImageLoader imageLoader;
    private int pageLimit=5;
    private CheckBox changeSkinCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skins);
        initView();
    }

    public void initView(){
        imageLoader=HttpManager.getInstance().getImageLoader();
        // A non-empty date skin id takes precedence over the regular current skin id.
        if(!TextUtils.isEmpty(AppSettings.getCurrentDateSkinId())){
            currentSkinId=AppSettings.getCurrentDateSkinId();
        }else{
            currentSkinId=AppSettings.getCurrentSkinId();
        }
        skinList=SkinDBHelper.getInstance(this).queryAll();
        // Starts at 1 when no skin matches; with several matches the last one wins. With ids [a,
        // b, c] and current skin b, index is 1.
        int index= 1;
        for(int i=0;i<skinList.size();i++){
            String skinId= skinList.get(i).skin_bg_id;
            if(currentSkinId.equals(skinId)){
                index=i;
            }
        }
        viewPagerContainer=(RelativeLayout)findViewById(R.id.skins_viewPager_container);
        viewPager=(ViewPager)findViewById(R.id.skins_viewpager);
        pagerAdapter=new SkinPagerAdapter(skinList,viewList,this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps as many pages alive on each side as there are skins, so neighbouring pages are not
        // inflated again while swiping.
        viewPager.setOffscreenPageLimit(skinList.size());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.skins_view_pager_pading));
        viewPager.setPageTransformer(true,new ScalePageTransformer());
        viewPager.setOnPageChangeListener(this);
        // Touches anywhere in the container are passed to the pager, so swipes outside the pager's
        // own bounds still scroll it.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        bgImage=(ImageView)this.findViewById(R.id.skins_bg);
        backImage=(ImageView)this.findViewById(R.id.skins_back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starting at size*100+index leaves room to swipe backwards. With 3 skins and index 1 the
        // start is 301, and 301 % 3 = 1 selects the current skin.
        viewPager.setCurrentItem(skinList.size()*100+index);
        changeSkinCheck=(CheckBox)findViewById(R.id.skins_change);
        changeSkinCheck.setChecked(AppSettings.isChangeSkinAuto());
        changeSkinCheck.setOnCheckedChangeListener(this);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The size check runs before any modulo, so an empty list uses the default blurred
        // background instead of dividing by zero; a null entry or an empty blur URL also uses the
        // default.
        if(skinList==null||skinList.size()==0||skinList.get(position%skinList.size())==null||TextUtils.isEmpty(skinList.get(position%skinList.size()).skin_blur_bg_url)){
            bgImage.setImageResource(R.drawable.bg_blur_defult);
        }else {
            imageLoader.get(skinList.get(position%skinList.size()).skin_blur_bg_url, new ImageViewLoader(bgImage, SkinsActivity.this, ImageView.ScaleType.FIT_XY, true, R.drawable.bg_default));
        }

    }
    class SkinPagerAdapter extends PagerAdapter{
        List<SkinBean> skins;
        List<View> views;
        private Context context;
        /**
         * Shared across instantiateItem calls: when a page's entry is null or the list is empty,
         * the page shows whatever skin the previously created page used.
         */
        SkinBean currentSkin=new SkinBean();
        public SkinPagerAdapter(List<SkinBean> skins,List<View> views,Context context){
            this.skins=skins;
            this.views=views;
            this.context=context;
        }
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Builds one page with a thumbnail, a title and an apply button for the skin at
            // position % size, then adds it to the pager and returns the view itself, which
            // isViewFromObject compares by identity.
            View view = LayoutInflater.from(context).inflate(R.layout.skin_viewpager_item, null);
            ImageView img=(ImageView)view.findViewById(R.id.skin_img);
            TextView text=(TextView)view.findViewById(R.id.skin_title);
            final Button apply = (Button)view.findViewById(R.id.skin_set);
            if(skins==null||skins.size()==0||skins.get(position%skins.size())==null){
            }else{
                currentSkin=skins.get(position%skins.size());
            }
            // Any exception while binding the page switches the thumbnail to the default image;
            // the page is still added to the pager.
            try{
                if(!(currentSkin==null||TextUtils.isEmpty(currentSkin.skin_thum_url))){
                    imageLoader.get(currentSkin.skin_thum_url.trim(),
                            new ImageViewLoader(img, SkinsActivity.this, ImageView.ScaleType.FIT_XY, true, R.drawable.bg_default));
                }
                if(currentSkin==null||TextUtils.isEmpty(currentSkin.skin_bg_name)){
                    text.setText("");
                }else{
                    text.setText(currentSkin.skin_bg_name);
                }
                // The apply button is enabled for every skin except the current one, whose page
                // shows a disabled "current" label instead.
                if(currentSkin==null||!currentSkinId.equals(currentSkin.skin_bg_id)){
                    // keep this page's skin; currentSkin changes as other pages are created
                    final SkinBean selectedSkin=currentSkin;
                    apply.setEnabled(true);
                    apply.setText("使用皮肤");
                    apply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerSkinChange);
                            apply.setEnabled(false);
                            apply.setText("正在换肤");
                            // A skin without an id restores the button and shows a failure toast
                            // instead of storing an empty id.
                            if(selectedSkin==null ||TextUtils.isEmpty(selectedSkin.skin_bg_id)){
                                apply.setEnabled(true);
                                apply.setText("使用皮肤");
                                ToastUtils.showToastWithDuration(context,"换肤失败",Toast.LENGTH_SHORT);
                                return;
                            }
                            // The new id and the time it was set are stored before the
                            // TitleUrlEvent with the full and blurred URLs is posted and
                            // BrowserActivity is started.
                            AppSettings.setCurrentSkinId(selectedSkin.skin_bg_id);
                            AppSettings.setSetTime(System.currentTimeMillis());
                            QEventBus.getEventBus().post(new ApplicationEvents.TitleUrlEvent(selectedSkin.skin_bg_url, selectedSkin.skin_blur_bg_url));
                            new IntentBuilder(context).setTargetClass(BrowserActivity.class).start();
                        }
                    });
                }else{
                    apply.setEnabled(false);
                    apply.setText("当前皮肤");
                }
            }catch (Exception e){
                img.setImageResource(R.drawable.bg_default_thum);
            }
            ((ViewPager)container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Scales each page linearly with its distance from the centre, from 1 at position 0 down to
     * ucMinScale at ±1, and holds ucMinScale beyond that.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float ucMinScale=0.919f;
        @Override
        public void transformPage(View page, float position) {
            if(position < -1){
                page.setScaleX(ucMinScale);
                page.setScaleY(ucMinScale);
            }else if(position <= 0){
                float defaultScale=1.0f-ucMinScale;
                // With ucMinScale 0.919 the range is 0.081, so position -0.5 gives 1 + 0.081 ×
                // -0.5 = 0.9595.
                float scale=1+defaultScale*position;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }else if(position <= 1){
                float defaultScale=1.0f-ucMinScale;
                // Mirrors the left side: position 0.5 gives 1 - 0.081 × 0.5 = 0.9595, and position
                // 1 gives 0.919.
                float scale=1-defaultScale*position;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }else{
                page.setScaleX(ucMinScale);
                page.setScaleY(ucMinScale);
            }
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
        UrlCount.functionCount(UrlCount.FunctionCount.ClickDrawerSkinOn, checked);
        View contentView = LayoutInflater.from(SkinsActivity.this).inflate(
                R.layout.dialog_checkbox_content, null);
        TextView dialog_content_text=(TextView)contentView.findViewById(R.id.dialog_content_text);
        if(checked){
            dialog_content_text.setText(getText(R.string.sure_open_autochange_skin));
        }else{
            dialog_content_text.setText(getText(R.string.sure_close_autochange_skin));
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(SkinsActivity.this);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_BACK){
                    // The listener is detached while the checkbox is set back, so reverting it
                    // does not open another confirmation dialog; it is attached again afterwards.
                    changeSkinCheck.setOnCheckedChangeListener(null);
                    changeSkinCheck.setChecked(!checked);
                    dialog.dismiss();
                    changeSkinCheck.setOnCheckedChangeListener(SkinsActivity.this);
                }
                // Returning false leaves the key event unconsumed after the checkbox has been
                // reverted.
                return false;
            }

        });
        builder.setTitle(R.string.alert)
                .setCustomView(contentView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reverts the checkbox the same way as the back key, with the
                        // listener detached so no new dialog appears.
                        changeSkinCheck.setOnCheckedChangeListener(null);
                        changeSkinCheck.setChecked(!checked);
                        dialog.dismiss();
                        changeSkinCheck.setOnCheckedChangeListener(SkinsActivity.this);
                    }
                })
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.setChangeSkinAuto( checked);
                        // The checkbox already holds this state, so setChecked does not change it
                        // and fires no listener; only the stored setting changes.
                        changeSkinCheck.setChecked(checked);
                    }
                })
                .show();
    }

}
