/*
 * Returns the lowercase hex MD5 digest of a string's default-charset bytes. It returns null if
 * hashing throws, which includes null input.
 */
package com.qihoo.haosou.c;

import java.security.MessageDigest;

public class Md5Util
{
  public static String md5(String text)
  {
    String result = null;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes());
      byte[] hash = digest.digest();
      StringBuffer hex = new StringBuffer("");
      for (int i = 0; i < hash.length; i++)
      {
        int value = hash[i];
        // Bytes are signed, so -1 becomes 255 and prints as "ff". Values below 16 get a leading
        // zero, so 10 prints as "0a", which keeps the result at 32 characters.
        if (value < 0)
          value += 256;
        if (value < 16)
          hex.append("0");
        hex.append(Integer.toHexString(value));
      }
      result = hex.toString();
      return result;
    }
    catch (Exception e)
    {
    }
    return result;
  }
}
