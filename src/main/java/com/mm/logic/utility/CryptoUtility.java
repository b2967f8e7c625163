/*
 * Two independent static byte helpers. One folds a string's UTF-8 bytes into 16 bytes with XOR.
 * The other decrypts AES data keyed directly by a string's UTF-8 bytes.
 */
package com.mm.logic.utility;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtility
{
	/**
	 * 将Key的UTF-8字节按16字节循环异或，得到16字节的值
	 */
	public static byte[] computeKeyHash(String key)
	{
		byte[] md5Buff = new byte[16];
		try
		{
			byte[] keyBytes = key.getBytes("UTF-8");
			int index = 0;
			for (byte byt : keyBytes)
			{
				// Byte i is XORed into slot i mod 16, so a 20-byte key folds bytes 16 to 19 into
				// slots 0 to 3, and slots past a shorter key's length stay 0.
				md5Buff[index % 16] ^= byt;
				index++;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return md5Buff;
	}

	/**
	 * 使用Key的UTF-8字节以AES/ECB/PKCS5Padding解密数据
	 */
	public static byte[] decryptAes(byte[] data, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// AES accepts only 16-, 24- or 32-byte keys, so init throws for any other UTF-8 length. A
		// wrong key or bad padding makes doFinal throw, and both exceptions reach the caller.
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}
