/*
 * Keeps the login type in one static field, which is 0 until setLoginType runs.
 */
package com.mm.logic;

/**
 * How the app is logged in: 1 once the app settings are loaded (direct device login).
 */
public class AccountState
{
	private static int loginType = 0;

	public static void setLoginType(int type)
	{
		loginType = type;
	}

	public static int getLoginType()
	{
		return loginType;
	}
}
