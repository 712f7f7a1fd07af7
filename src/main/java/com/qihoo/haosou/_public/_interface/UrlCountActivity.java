package com.qihoo.haosou._public._interface;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class UrlCountActivity extends FragmentActivity {
}
