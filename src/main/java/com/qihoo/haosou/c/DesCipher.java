package com.qihoo.haosou.c;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
  public static byte[] encryptDes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    byte[] arrayOfByte = null;
    if ((paramArrayOfByte1 != null) && (paramArrayOfByte1.length > 0))
    {
      try
      {
        // the key bytes are also used as the IV
        IvParameterSpec localIvParameterSpec = new IvParameterSpec(paramArrayOfByte2);
        SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte2, "DES");
        Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        localCipher.init(1, localSecretKeySpec, localIvParameterSpec);
        arrayOfByte = localCipher.doFinal(paramArrayOfByte1);
        return arrayOfByte;
      }
      catch (Exception localException)
      {
      }
    }
    return null;
  }
}
