package com.qihoo.haosou.c;

import java.security.MessageDigest;

public class Md5Util
{
  public static String md5(String paramString)
  {
    String str1 = null;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update(paramString.getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuffer localStringBuffer = new StringBuffer("");
      for (int i = 0; i < arrayOfByte.length; i++)
      {
        int j = arrayOfByte[i];
        if (j < 0)
          j += 256;
        if (j < 16)
          localStringBuffer.append("0");
        localStringBuffer.append(Integer.toHexString(j));
      }
      String str2 = localStringBuffer.toString();
      str1 = str2;
      return str1;
    }
    catch (Exception localException)
    {
    }
    return str1;
  }
}
