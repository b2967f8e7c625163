/*
 * Static checks of external storage: whether it is mounted, and whether its free space exceeds a
 * fixed threshold.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.os.Environment;
import android.os.StatFs;

public class SdcardUtil {
	/**
	 * 外部存储是否已挂载
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		boolean isAvailable = false;
		String sdCardState = Environment.getExternalStorageState();
		if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * 外部存储可用空间是否足够
	 * 
	 * @return true or false
	 */
	public static boolean hasEnoughStorage() {
		String sDStateString = Environment.getExternalStorageDirectory()
				.getPath();
		StatFs statFs = new StatFs(sDStateString);
		long blockSizeLong = statFs.getBlockSize();
		// Free bytes are available blocks times block size; the total must exceed 31457280 bytes
		// to count as enough.
		long total = statFs.getAvailableBlocks() * blockSizeLong;
		return total > 31457280L;
	}
}
