/*
 * Wraps android.util.Log behind static switches, one per level, all off by default, so nothing is
 * logged until a caller turns a level on. errorAtCaller builds its tag from a stack frame, using
 * getCallerElement and formatLocation.
 */
package com.qihoo.haosou.c;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil2
{
  public static String tag = "";
  public static boolean debugEnabled = false;
  public static boolean errorEnabled = false;
  public static boolean infoEnabled = false;
  public static boolean verboseEnabled = false;
  public static boolean warnEnabled = false;
  public static boolean assertEnabled = false;

  private static String formatLocation(StackTraceElement element)
  {
    String className = element.getClassName();
    String location = String.format("%s[%s, %d]", new Object[] { className.substring(1 + className.lastIndexOf(".")), element.getMethodName(), Integer.valueOf(element.getLineNumber()) });
    if (!TextUtils.isEmpty(tag))
      location = tag + ":" + location;
    return location;
  }

  public static void debug(String logTag, String message)
  {
    if (debugEnabled)
      Log.d(logTag, message);
  }

  public static void errorAtCaller(String message)
  {
    if ((errorEnabled) && (message != null))
      Log.e(formatLocation(getCallerElement()), message);
  }

  public static void error(String logTag, String message)
  {
    if (errorEnabled)
      Log.e(logTag, message);
  }

  public static void info(String logTag, String message)
  {
    if (infoEnabled)
      Log.i(logTag, message);
  }

  public static StackTraceElement getCallerElement()
  {
    // Index 4 is counted from the top of the current thread's stack. Adding or removing any
    // wrapper call between the log site and here changes which frame is reported.
    return Thread.currentThread().getStackTrace()[4];
  }
}
