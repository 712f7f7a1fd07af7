/*
 * Builds a card popup menu with a set-top button and a delete button, and reports each tap to a
 * PopupActions.ActionListener as a numeric action plus the card's tag. The constructor first
 * resolves a text color from the theme, because initView then applies that color to the disabled
 * buttons. initView wires the buttons and the dismiss behavior, and it caches the screen height.
 * showAt reads that height to decide whether the popup drops below the host view or is lifted up
 * over it. setListener can be called after construction, but taps made before any listener is set
 * do nothing.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.msearchpublic.util.DensityUtil;

public class CardMenuPopup extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;
    private int layoutId;
    public View contentView;
    private PopupActions.ActionListener listener;
    private TextView topButton, deleteButton;
    private String tag;
    private boolean deleteDisabled = false;
    /**
     * In initView only 0 disables the set-top button; any other value, including the default -1,
     * leaves it active.
     */
    private int topState = -1;
    /**
     * Stays 0 if the theme attribute does not resolve, and that 0 is then the color given to the
     * disabled buttons.
     */
    private int textColor;
    /**
     * Written once in initView and read by showAt to measure the room left below the anchor.
     */
    private int screenHeight;

    public CardMenuPopup(Context context, int layoutId, String tag
            , boolean deleteDisabled, int topState) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        this.tag = tag;
        this.deleteDisabled = deleteDisabled;
        this.topState = topState;

        // The current activity's theme is used when there is one, and the constructor context's
        // theme is the fallback.
        Resources.Theme theme = AppContext.getActivity() != null ? AppContext
                .getActivity().getTheme() : context.getTheme();
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(ResourceIds.attr.cardTextColorP,
                value, true)) {
            textColor = value.data;
        }

        initView();
    }

    public void setListener(PopupActions.ActionListener listener) {
        this.listener = listener;
    }

    public void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params set next are the only ones the root view
        // gets.
        contentView = inflater.inflate(layoutId, null);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        getScreenWidth(context);
        screenHeight = getScreenHeight(context);
        setContentView(contentView);

        topButton = (TextView) contentView.findViewById(ResourceIds.id.popup_btn_settop);
        deleteButton = (TextView) contentView.findViewById(ResourceIds.id.popup_btn_delete);
        // A card whose tag equals exactly this string gets no set-top button at all.
        if ("fanbucrad".equals(tag)) {
            topButton.setVisibility(View.GONE);
        }
        if (topState == 0) {
            topButton.setEnabled(false);
            topButton.setTextColor(textColor);
        }

        // Sends action 1. The popup dismisses itself only inside the listener check, so with no
        // listener set a tap leaves it open.
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(1, tag);
                    if(isShowing()) {
                        dismiss();
                    }
                }
            }
        });

        // A disabled delete button gets no click listener at all.
        if (deleteDisabled) {
            deleteButton.setTextColor(textColor);
            deleteButton.setClickable(false);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends action 2 and follows the same dismiss rule as the set-top button.
                        listener.onAction(2, tag);
                        if(isShowing()) {
                            dismiss();
                        }
                    }
                }
            });
        }

        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置背景，不设置的无法点击外面以及是back键
        this.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        //这是获取焦点，如果没有，是不能被点击的。
        this.setFocusable(true);

        // Together with the background set above, this makes a touch outside the window dismiss
        // the popup.
        this.setOutsideTouchable(true);
        contentView.setFocusableInTouchMode(true);
        // Releasing the menu key closes the popup. Returning false still lets every key reach the
        // other handlers.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }

        });


    }

    protected final int defaultOffset = 10;

    public void showAt(View host) {

        int hostY = 0;

        int[] location = new int[2];
        host.getLocationOnScreen(location);
        hostY = location[1];

        // If screenHeight is 1920 and the host's top is at 1700, spaceBelow is 220; if dip2px(120)
        // returned 240, the popup would take the upper branch.
        int spaceBelow = screenHeight - hostY;

        int x_off_left = DensityUtil.dip2px(host.getContext(), 39);

        int y_off_top = DensityUtil.dip2px(host.getContext(), 111);

        int y_off_bot = DensityUtil.dip2px(host.getContext(), -1);

        // drop below the anchor when there is enough room, otherwise show above it
        if (spaceBelow >= DensityUtil.dip2px(host.getContext(), 120)) {
            // Both offsets come from the values above: x moves left by x_off_left, and y moves by
            // the small y_off_bot value.
            showAsDropDown(host, -x_off_left, y_off_bot);
        } else {
            // Moves the popup up by y_off_top, measured from the anchor's bottom edge, so it rises
            // over the host.
            showAsDropDown(host, -x_off_left, -y_off_top);
        }

    }

    /**
     * Both helpers read the given context's display metrics in pixels; the height result feeds
     * screenHeight.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
