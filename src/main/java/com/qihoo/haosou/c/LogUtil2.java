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

  private static String formatLocation(StackTraceElement paramStackTraceElement)
  {
    String str1 = paramStackTraceElement.getClassName();
    String str2 = String.format("%s[%s, %d]", new Object[] { str1.substring(1 + str1.lastIndexOf(".")), paramStackTraceElement.getMethodName(), Integer.valueOf(paramStackTraceElement.getLineNumber()) });
    if (!TextUtils.isEmpty(tag))
      str2 = tag + ":" + str2;
    return str2;
  }

  public static void debug(String paramString1, String paramString2)
  {
    if (debugEnabled)
      Log.d(paramString1, paramString2);
  }

  public static void errorAtCaller(String paramString)
  {
    if ((errorEnabled) && (paramString != null))
      Log.e(formatLocation(getCallerElement()), paramString);
  }

  public static void error(String paramString1, String paramString2)
  {
    if (errorEnabled)
      Log.e(paramString1, paramString2);
  }

  public static void info(String paramString1, String paramString2)
  {
    if (infoEnabled)
      Log.i(paramString1, paramString2);
  }

  public static StackTraceElement getCallerElement()
  {
    return Thread.currentThread().getStackTrace()[4];
  }
}
