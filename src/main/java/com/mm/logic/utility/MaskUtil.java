package com.mm.logic.utility;

public class MaskUtil
{
	/**
	 * Copies src into the existing dst array, as far as both reach. dst keeps its length.
	 */
	public static void fillMask(int[] src, int[] dst)
	{
		if (src == null || dst == null)
		{
			return;
		}
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}
}
