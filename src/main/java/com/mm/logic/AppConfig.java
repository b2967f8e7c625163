package com.mm.logic;

/**
 * Settings of the business library.
 */
public class AppConfig
{
	/** Number of processors, which sizes the worker pools. */
	public static int processorCount = Runtime.getRuntime().availableProcessors();
}
