/*
 * Converts dp to pixels and turns push-snippet HTML into styled text.
 */
package com.qihoo.haosou.core.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Push snippets carry simple HTML markup; null gives "". */
    public static CharSequence formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text);
    }

    public static CharSequence toText(String text) {
        return formatText(text);
    }
}
