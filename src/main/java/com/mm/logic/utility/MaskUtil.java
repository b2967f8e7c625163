/*
 * A wrapper that returns without touching dst when either array is null; otherwise
 * DataUtils.indicesToBitmask does the work.
 */
package com.mm.logic.utility;

public class MaskUtil
{
	/**
	 * Sets the bit of each index of src in the existing dst array, as DataUtils.indicesToBitmask does.
	 */
	public static void fillMask(int[] src, int[] dst)
	{
		if (src == null || dst == null)
		{
			return;
		}
		DataUtils.indicesToBitmask(src, dst);
	}
}
