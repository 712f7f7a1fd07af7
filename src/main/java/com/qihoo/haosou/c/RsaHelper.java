/*
 * Encrypts bytes with an embedded RSA public key. It builds the RsaPublicEncryptor on first use
 * and returns null when building or encrypting fails.
 */
package com.qihoo.haosou.c;

import android.util.Base64;

public class RsaHelper
{
  private static RsaPublicEncryptor encryptor = null;

  public static byte[] encrypt(byte[] data)
  {
    byte[] encrypted = null;
    // A failed build leaves encryptor null, so every later call tries again. Until a build
    // succeeds, encrypting fails inside its try and the method returns null.
    if (encryptor == null)
    {
      try
      {
        byte[] publicKey=Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC79aaj3GEdtzUM1hsa9gtV6wbd\riZr0BApUzNpDyWgycMDcY9Gf48Kl4MRG2qi/oWrcxmHM4p9KXyHqMEzXjdJVYX3b\rv6hVX2r8CakHTHaS3AAXPEdaLfDundI8Ru/YiJ7MI0CfWCmsYCAJvno6110qWqnk\rJYRcVaA4oEhzPqz0cwIDAQAB", 0);
        encryptor = new RsaPublicEncryptor(publicKey);
      }
      catch (Exception e)
      {
      }
    }
    try
    {
      encrypted = encryptor.encrypt(data);
    }
    catch (Exception e)
    {
    }
    return encrypted;
  }
}
