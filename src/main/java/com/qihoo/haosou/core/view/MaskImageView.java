/*
 * A frame layout that inflates an image view together with an overlay view, and shows the overlay
 * only while a theme value is nonzero. During construction the overlay's visibility follows the
 * resolved themeId attribute. After that it follows IntCounter events from the "theme_event" bus,
 * which the view joins when attached to a window and leaves when detached. Registration errors are
 * logged rather than thrown, so the view still draws without live updates.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import de.greenrobot.event.EventBusException;

public class MaskImageView extends FrameLayout {
    ImageView imageView;
    View maskImg;

    int themeColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, ResourceIds.layout.mask_image, this);

        imageView = (ImageView) findViewById(ResourceIds.id.mask_image);
        maskImg = findViewById(ResourceIds.id.mask_image_view);

        Resources.Theme theme = this.getContext().getTheme();
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(ResourceIds.attr.themeId, value, true)) {
            themeColor = value.data;
        }

        // A value of zero hides the overlay, and that includes an unresolved attribute, because
        // themeColor then keeps its default of 0.
        if (0 == themeColor) {
            maskImg.setVisibility(View.GONE);
        } else {
            maskImg.setVisibility(View.VISIBLE);
        }


    }

    public ImageView getImageView(){
        return imageView;
    }

    public View getMaskImg() {
        return maskImg;
    }

    @Override
    protected void onAttachedToWindow() {

        try {
            // Registering only while attached means a detached view gets no events.
            QEventBus.getEventBus("theme_event").register(this);
        } catch (EventBusException e) {
            LogUtil2.logException(e);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        try {
            QEventBus.getEventBus("theme_event").unregister(this);
        } catch (EventBusException e) {
            LogUtil2.logException(e);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The bus finds this by its method name and runs it on the main thread; any nonzero value
     * shows the overlay and 0 hides it.
     */
    public void onEventMainThread(EventModels.IntCounter counter) {
        if (counter == null){
            return;
        }

        if (0 == counter.value) {
            if (maskImg != null){
                maskImg.setVisibility(View.GONE);
            }
        } else {
            if (maskImg != null){
                maskImg.setVisibility(View.VISIBLE);
            }
        }
    }
}
