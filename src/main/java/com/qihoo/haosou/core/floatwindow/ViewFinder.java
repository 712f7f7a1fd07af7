package com.qihoo.haosou.core.floatwindow;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    /**
     * Caches lookups in the view's tag, so that tag must not be used for anything else. Ids not
     * found are stored as null and looked up again next time.
     */
    public static <T extends View> T findView(View v, int id) {
        T t = null;
        SparseArray<View> vs = (SparseArray<View>) v.getTag();
        if (vs == null) {
            vs = new SparseArray<View>();
            v.setTag(vs);
        }
        View  tmp = vs.get(id);
        if(tmp == null){
            tmp = v.findViewById(id);
            vs.put(id, tmp);
        }
        t = (T) tmp;
        return t;
    }
}
