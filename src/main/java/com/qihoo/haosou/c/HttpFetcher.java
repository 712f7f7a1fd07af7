package com.qihoo.haosou.c;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpFetcher
{
  public static String fetch(String paramString)
  {
    HttpURLConnection localHttpURLConnection = null;
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
      localHttpURLConnection.setRequestMethod("GET");
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localHttpURLConnection.getInputStream()));
      String str;
      while ((str = localBufferedReader.readLine()) != null)
        localStringBuilder.append(str).append("\n");
      localBufferedReader.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localHttpURLConnection != null)
        localHttpURLConnection.disconnect();
    }
    return localStringBuilder.toString();
  }
}
