/*
 * Turns raw public key bytes into an RSAPublicKey and encrypts data with RSA and PKCS#1 v1.5
 * padding. The constructor accepts a complete 162-byte key, or 140 bytes that it completes by
 * prepending the 22-byte RSA_HEADER (22 + 140 = 162). Any other length throws. encrypt creates a
 * new Cipher on every call, so no cipher state carries over between calls.
 */
package com.qihoo.haosou.c;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPublicEncryptor
{
  // X.509 SubjectPublicKeyInfo prefix for a 1024-bit RSA key
  private static final byte[] RSA_HEADER;
  private RSAPublicKey publicKey;

  public RsaPublicEncryptor(byte[] key)
    throws Exception
  {
    byte[] encodedKey;
    if (key.length == 140)
    {
      encodedKey = new byte[162];
      int i = 0;
      while (i < RSA_HEADER.length)
      {
        encodedKey[i] = RSA_HEADER[i];
        i++;
      }
      for (int j = i; j < encodedKey.length; j++)
      {
        encodedKey[j] = key[(j - i)];
      }
    }
    else if (key.length == 162)
    {
      encodedKey = key;
    }
    else
    {
    	throw new Exception("Invalid Buffer Length: " + key.length + " of Public Key");
    }
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
    this.publicKey = ((RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(keySpec));
  }

  public byte[] encrypt(byte[] data)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // PKCS#1 v1.5 padding takes at least 11 bytes of the block, so input longer than the key size
    // in bytes minus 11 makes doFinal throw.
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
    return cipher.doFinal(data);
  }

  static
  {
    byte[] header = new byte[22];
    header[0] = 48;
    header[1] = -127;
    header[2] = -97;
    header[3] = 48;
    header[4] = 13;
    header[5] = 6;
    header[6] = 9;
    header[7] = 42;
    header[8] = -122;
    header[9] = 72;
    header[10] = -122;
    header[11] = -9;
    header[12] = 13;
    header[13] = 1;
    header[14] = 1;
    header[15] = 1;
    header[16] = 5;
    header[18] = 3;
    header[19] = -127;
    header[20] = -115;
    RSA_HEADER = header;
  }
}
