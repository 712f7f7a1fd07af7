/*
 * Shows toasts through one shared static Toast, so a new message replaces the old one instead of
 * queueing behind it. showToast cancels the toast and creates it again each time.
 * showToastThrottled reuses it, changing the text for a new message and showing the same message
 * again only after duration has passed since the last show.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

	public static Toast toast = null;
	protected static Toast protectedToast = null;
	protected static TextView protectedTextView = null;
	private static long lastShowTime = 0;
    private static long now = 0;
    private static String lastMessage;
	
	public static void showToast(Context context,String message){
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
	}

    public static void showToastWithDuration(Context context,String message,int duration){
        showToastThrottled(context, message, duration);
    }

    public static void showToastThrottled(Context context,String string,int duration) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, string, duration);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                now = System.currentTimeMillis();
                // A repeat of the last message is shown again only when more than duration ms have
                // passed; with duration 2000, a repeat 1500 ms later is dropped.
                if (string.equals(lastMessage)) {
                    if (now - lastShowTime > duration) {
                        toast.show();
                    }
                } else {
                    lastMessage = string;
                    toast.setText(string);
                    toast.show();
                }
            }
            lastShowTime = now;
        } catch (Exception e) {
            // Failures such as a null message are printed, and the toast stays as it was.
            e.printStackTrace();
        }
    }
}
