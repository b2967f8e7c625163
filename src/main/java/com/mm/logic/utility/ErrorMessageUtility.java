/*
 * Maps numeric error codes to localized message strings. A switch picks a string resource for each
 * known code, and several codes share one message. Any other code is logged and falls back to the
 * connection-failed text.
 */
package com.mm.logic.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.R;

public class ErrorMessageUtility
{
	/**
	 * 根据错误码得到错误信息，未知错误码返回连接失败信息；context为null时返回空字符串
	 */
	public static String getErrorMessage(int errorCode, Context context)
	{
		// Returned as-is when context is null, because no resource can be read without it.
		String errMsg = "";
		if (context != null)
		{
			int string_id = -1;
			// Known codes fall in two groups: large negative values and the block 20001 to 20005.
			// Three codes share the password-modify login error, and two each share the timeout
			// and no-permission texts.
			switch (errorCode)
			{
			case -2147483624:
				string_id = R.string.pb_no_record;
				break;
			case -2147483623:
				string_id = R.string.common_msg_no_permission;
				break;
			case -2147483548:
				string_id = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483547:
				string_id = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483546:
				string_id = R.string.login_timeout;
				break;
			case -2147483545:
				string_id = R.string.login_user_logined;
				break;
			case -2147483544:
				string_id = R.string.login_user_locked;
				break;
			case -2147483543:
				string_id = R.string.login_user_in_black_list;
				break;
			case -2147483542:
				string_id = R.string.login_system_busy;
				break;
			case -2147483541:
				string_id = R.string.login_timeout;
				break;
			case -2147483540:
				string_id = R.string.common_connect_failed;
				break;
			case -2147483538:
				string_id = R.string.login_out_of_max_con;
				break;
			case -2147483531:
				string_id = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483269:
				string_id = R.string.common_msg_no_permission;
				break;
			case 20001:
				string_id = R.string.common_msg_unknow_error;
				break;
			case 20002:
				string_id = R.string.common_msg_dev_not_supported;
				break;
			case 20003:
				string_id = R.string.common_msg_get_cfg_failed;
				break;
			case 20004:
				string_id = R.string.common_msg_save_cfg_failed;
				break;
			case 20005:
				string_id = R.string.remote_no_alarm_out;
				break;

			default:
				// Logs the raw code and its low 16 bits; e.g. 0x12345 logs 74565 and then 9029
				// (0x2345). Masking a negative code yields a value from 0 to 65535.
				LogHelper.d("errorcode", "" + errorCode, null);
				LogHelper.d("errorcode", "" + (errorCode & 0xFFFF), null);
				string_id = -1;
				break;
			}

			// string_id stays -1 only in the default branch, which therefore resolves to the same
			// text as code -2147483540.
			errMsg = string_id == -1 ? context
					.getString(R.string.common_connect_failed) : context
					.getString(string_id);
		}
		return errMsg;
	}

}
