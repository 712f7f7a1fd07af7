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

  public RsaPublicEncryptor(byte[] paramArrayOfByte)
    throws Exception
  {
    byte[] localObject;
    if (paramArrayOfByte.length == 140)
    {
      localObject = new byte[162];
      int i = 0;
      while (i < RSA_HEADER.length)
      {
        localObject[i] = RSA_HEADER[i];
        i++;
      }
      for (int j = i; j < localObject.length; j++)
      {
        localObject[j] = paramArrayOfByte[(j - i)];
      }
    }
    else if (paramArrayOfByte.length == 162)
    {
      localObject = paramArrayOfByte;
    }
    else
    {
    	throw new Exception("Invalid Buffer Length: " + paramArrayOfByte.length + " of Public Key");
    }
    X509EncodedKeySpec localX509EncodedKeySpec = new X509EncodedKeySpec(localObject);
    this.publicKey = ((RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(localX509EncodedKeySpec));
  }

  public byte[] encrypt(byte[] paramArrayOfByte)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    RSAPublicKey localRSAPublicKey = this.publicKey;
    Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    localCipher.init(1, localRSAPublicKey);
    return localCipher.doFinal(paramArrayOfByte);
  }

  static
  {
    byte[] arrayOfByte = new byte[22];
    arrayOfByte[0] = 48;
    arrayOfByte[1] = -127;
    arrayOfByte[2] = -97;
    arrayOfByte[3] = 48;
    arrayOfByte[4] = 13;
    arrayOfByte[5] = 6;
    arrayOfByte[6] = 9;
    arrayOfByte[7] = 42;
    arrayOfByte[8] = -122;
    arrayOfByte[9] = 72;
    arrayOfByte[10] = -122;
    arrayOfByte[11] = -9;
    arrayOfByte[12] = 13;
    arrayOfByte[13] = 1;
    arrayOfByte[14] = 1;
    arrayOfByte[15] = 1;
    arrayOfByte[16] = 5;
    arrayOfByte[18] = 3;
    arrayOfByte[19] = -127;
    arrayOfByte[20] = -115;
    RSA_HEADER = arrayOfByte;
  }
}
