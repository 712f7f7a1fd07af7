/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding. It returns null for null or empty input
 * and whenever any cryptographic step throws.
 */
package com.qihoo.haosou.c;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
  public static byte[] encryptDes(byte[] data, byte[] key)
  {
    if ((data != null) && (data.length > 0))
    {
      try
      {
        // the key bytes are also used as the IV
        IvParameterSpec iv = new IvParameterSpec(key);
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        // Padding always adds 1 to 8 bytes, so 5 input bytes give 8 and 8 input bytes give 16.
        return cipher.doFinal(data);
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }
}
