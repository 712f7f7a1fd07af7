/*
 * Narrows BaseHandler's constructor to activities, so a non-null activity always gets the
 * finishing check.
 */
package com.qihoo.gaia.handler;

import android.app.Activity;

/**
 * A BaseHandler bound to an activity.
 */
public class SafeHandler extends BaseHandler {

    public SafeHandler(Activity activity) {
        super(activity);
    }
}
