/*
 * Singleton front for the hot-word card code: init asks HotwordsManager to prepare its words, and
 * HotwordListEvent is the HotwordsEvent subtype that carries the resulting list of HotwordItem.
 */
package com.qihoo.haosou.core.sdk;

import android.content.Context;

import com.qihoo.haosou.core.data.bean.HotwordItem;
import com.qihoo.haosou.core.hotwords.HotwordsManager;

import java.util.List;

/**
 * Entry of the shared search code for the hot-word card: init loads the hot words, which arrive
 * as a sticky HotwordListEvent.
 */
public class CoreSdk {
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final CoreSdk instance = new CoreSdk();

    public static class HotwordListEvent extends HotwordsManager.HotwordsEvent {
        public HotwordListEvent(List<HotwordItem> items) {
            super(items);
        }
    }

    public static CoreSdk getInstance() {
        return instance;
    }

    public void init(Context context) {
        HotwordsManager.getInstance().prepare(context);
    }
}
