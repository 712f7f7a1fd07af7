/*
 * Performs a plain HTTP GET and returns the response body as text, decoded line by line with the
 * platform default charset.
 */
package com.qihoo.haosou.c;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpFetcher
{
  public static String fetch(String url)
  {
    HttpURLConnection connection = null;
    StringBuilder result = new StringBuilder();
    try
    {
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod("GET");
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null)
        result.append(line).append("\n");
      reader.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
    }
    return result.toString();
  }
}
