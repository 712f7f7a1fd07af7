/*
 * A card header built from an inflated layout holding a title, a refresh button and a "more"
 * button. Clicks on the title and refresh button are forwarded to listeners set by the owner, and
 * "more" toggles a card menu popup. Call setCardId, setDisable and setPosition before the first
 * "more" tap, because the popup is built once from those values and reused.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.core.ResourceIds;

public class CardTitleView extends RelativeLayout {

    /**
     * Stays -1 until the owner calls setPosition; it is passed to the popup when that is built.
     */
    private int position = -1;
    private boolean disabled = false;
    private String cardId;

    private TextView titleView;
    private ImageView refreshButton;
    private ImageView moreButton;


    private View.OnClickListener refreshListener;
    private RotateAnimation refreshAnimation;

    private View.OnClickListener titleClickListener;
    private PopupActions.ActionListener userActionListener;
    private CardMenuPopup popupWindow;

    public CardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }


    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDisable(boolean disable){
        this.disabled = disable;
    }

    private void init() {
        // Inflates into this view itself, so the lookups below must follow it. setListeners relies
        // on those three fields being non-null.
        inflate(getContext(), ResourceIds.layout.core_card_index_title, this);

        titleView = (TextView) findViewById(ResourceIds.id.card_index_title);
        refreshButton = (ImageView) findViewById(ResourceIds.id.card_index_refresh);
        moreButton = (ImageView) findViewById(ResourceIds.id.card_index_more);

        setListeners();
    }

    private void setListeners() {

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleClickListener != null){
                    // Listeners receive null, not the clicked view.
                    titleClickListener.onClick(null);
                }
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single animation, created on the first tap and reused: a 600 ms full turn
                // around the button's center.
                if(refreshAnimation == null) {

                    refreshAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    refreshAnimation.setDuration(600);
                }
                refreshButton.startAnimation(refreshAnimation);
                // The spin starts before the listener runs and is not tied to when any refresh
                // finishes.
                if(refreshListener != null){
                    refreshListener.onClick(null);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showPopup(v);
            }
        });
    }

    private void showPopup(View parent) {
        if (popupWindow == null) {
            // Captures cardId, disabled and position as they are now; later setter calls do not
            // reach an existing popup.
            popupWindow = new CardMenuPopup(parent.getContext(), ResourceIds.layout.core_popup_cardbean, cardId, disabled, position);
        }

        // The action listener is applied again on every tap, so a listener set after the popup
        // exists still takes effect.
        if (userActionListener != null) {
            popupWindow.setListener(userActionListener);
        }

        // Tapping "more" while the popup is open closes it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAt(parent);
        }
    }

    public void setOnRefreshListener(OnClickListener listener){
        refreshListener = listener;
    }

    public void setOnTitleClickListener(OnClickListener listener){
        titleClickListener = listener;
    }

    public void setOnUserActionListener(PopupActions.ActionListener listener) {
        userActionListener = listener;
    }

    public void setTitleText(CharSequence title){
        titleView.setText(title);
    }

    public void setRefreshButtonVisible(boolean visible){
        if(visible){
            refreshButton.setVisibility(View.VISIBLE);
        }else{
            refreshButton.setVisibility(View.GONE);
        }
    }

    public ImageView getRefreshImageView() {
        return refreshButton;
    }

    /**
     * Only the field changes. The click handler stays on the inflated button, while visibility
     * changes and the spin animation now target the new view.
     */
    public void setRefreshImageView(ImageView refreshImageView) {
        this.refreshButton = refreshImageView;
    }
}
