/*
 * Static helpers that DES-encrypt and DES-decrypt UTF-8 text and AES-encrypt text, all in CBC mode
 * with PKCS5 padding. Each call builds a fresh Cipher, so nothing is shared between calls. A
 * failure is printed and comes back as a null result instead of being thrown.
 */
package com.qihoo.gaia.intent;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	public static byte[] encryptDes(String content, String encryptKey) {
		byte encryptedText[] = null;
		// Null or empty content skips the cipher and returns null, the same result as a failure.
		if (null != content && content.length() > 0) {
			try {
				// The key string's UTF-8 bytes are both the key material and the IV. cipher.init
				// rejects a DES IV that is not 8 bytes, so only a key of exactly 8 UTF-8 bytes
				// gets through; any other key ends in null.
				DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

				SecretKey key = keyFactory.generateSecret(keySpec);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));

				cipher.init(Cipher.ENCRYPT_MODE, key, iv);
				encryptedText = cipher.doFinal(content.getBytes("UTF-8"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encryptedText;
	}

	public static String decryptDes(byte[] encryptedText, String encryptKey) {
		// The caller must pass the same key string that encryptDes used. A wrong key or damaged
		// bytes make doFinal throw, which gives null.
		if (encryptedText != null) {
			try {
				DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

				SecretKey key = keyFactory.generateSecret(keySpec);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				IvParameterSpec iv = new IvParameterSpec(encryptKey.getBytes("UTF-8"));

				cipher.init(Cipher.DECRYPT_MODE, key, iv);
				byte[] decryptedText = cipher.doFinal(encryptedText);

				return new String(decryptedText, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] encryptAes(String source, String encryptKey, String iv) {
		byte[] result = null;
		try {
			// Unlike the DES methods, getBytes here uses the platform default charset. The key
			// must be 16, 24 or 32 bytes and iv must be 16 bytes, or init throws and null is
			// returned.
			byte[] fileByte = source.getBytes();
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
			SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey.getBytes(), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

			result = cipher.doFinal(fileByte, 0, fileByte.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
