/*
 * An eagerly created singleton holds one Cipher. init builds it early, and encrypt builds it on
 * demand when init was not called or failed, then rekeys it on every call. Any exception from the
 * key hash or the cipher reaches the caller.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own secrets (the app lock password) with AES under a key folded to 16 bytes
 * by CryptoUtility.computeKeyHash. The result is Base64 text, so it can be stored and compared as
 * a string.
 */
public class CredentialUtility
{
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static CredentialUtility instance = new CredentialUtility();

	private Cipher cipher;

	public static CredentialUtility getInstance()
	{
		return instance;
	}

	/**
	 * Prepares the cipher once, at the start of the app.
	 */
	public synchronized void init(Context context)
	{
		try
		{
			cipher = Cipher.getInstance(TRANSFORMATION);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String encrypt(String key, String plain) throws Exception
	{
		// The one Cipher keeps state from init through doFinal, so concurrent callers must not
		// interleave.
		synchronized (instance)
		{
			if (instance.cipher == null)
			{
				instance.cipher = Cipher.getInstance(TRANSFORMATION);
			}
			instance.cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(CryptoUtility.computeKeyHash(key), "AES"));
			byte[] data = instance.cipher.doFinal(plain.getBytes("UTF-8"));
			// NO_WRAP leaves the text on one line with no trailing newline, which keeps string
			// comparisons exact.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		}
	}
}
