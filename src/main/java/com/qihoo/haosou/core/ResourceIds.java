/*
 * Gathers the core views' resource numbers in one R-style class, so code can write
 * ResourceIds.layout.mask_image just as it would R.layout.mask_image. Each nested class is one
 * resource kind and holds only static constants copied from elsewhere.
 */
package com.qihoo.haosou.core;

import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.StringIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;

/**
 * The resources of the core views, named R-style. Layouts, ids and strings keep the numbers of
 * resource.ResourceIds; attributes and styleables come from the generated R.
 */
public final class ResourceIds {

    /**
     * Only the loading text is aliased here.
     */
    public static final class string {
        public static final int loading = StringIds.loading;
    }

    public static final class layout {
        public static final int core_card_index_title = LayoutIds.core_card_index_title;
        public static final int core_popup_cardbean = LayoutIds.core_popup_cardbean;
        /**
         * The same name also sits in the id group below, but this value comes from LayoutIds and
         * that one from ViewIds, so the two can differ.
         */
        public static final int mask_image = LayoutIds.mask_image;
    }

    public static final class id {
        public static final int card_index_title = ViewIds.card_index_title;
        public static final int card_index_refresh = ViewIds.card_index_refresh;
        public static final int card_index_more = ViewIds.card_index_more;
        public static final int popup_btn_settop = ViewIds.popup_btn_settop;
        public static final int popup_btn_delete = ViewIds.popup_btn_delete;
        public static final int mask_image = ViewIds.mask_image;
        public static final int mask_image_view = ViewIds.mask_image_view;
    }

    /**
     * Theme attribute ids are read from the generated R, not from the resource module.
     */
    public static final class attr {
        public static final int cardTextColorP = R.attr.cardTextColorP;
        public static final int cardSplit = R.attr.cardSplit;
        public static final int cardDivider = R.attr.cardDivider;
        public static final int themeId = R.attr.themeId;
    }

    public static final class styleable {
        /**
         * This copies the array reference, not its elements, so any write through it also changes
         * R.styleable.CircleImageView.
         */
        public static final int[] CircleImageView = R.styleable.CircleImageView;
    }
}
