/*
 * A single static method with no state.
 */
package com.mm.logic.utility;

import java.security.MessageDigest;

/**
 * Encodes an account password before it is sent to a DDNS or cloud account server: the MD5 of
 * its UTF-8 bytes as upper-case hex.
 */
public class PasswordUtility
{
	public static String encode(String password)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				// %02X prints each byte as two upper-case hex digits, negative bytes included, so
				// the 16-byte digest always gives 32 characters.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return password;
		}
	}
}
