/*
 * Counts a boot by handing the context and listener to FloatCounter's runAutoStartTask, which does
 * the reporting; the constructor only passes its context to FloatCounter.
 */
package com.qihoo.haosou.core.boot;

import android.content.Context;

import com.qihoo.haosou._public._interface._ICountListener;
import com.qihoo.haosou.core.floatwindow.FloatCounter;

/**
 * Reports an autostart (boot) with the target apps that are installed; the list is read from the
 * FileStorage file the autostart task uses.
 */
public class BootCounter extends FloatCounter {

    public BootCounter(Context context) {
        super(context);
    }

    public void countBootByDate(Context context, String file, _ICountListener listener) {
        runAutoStartTask(context, "", listener);
    }
}
