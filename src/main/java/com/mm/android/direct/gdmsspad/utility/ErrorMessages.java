/*
 * Maps numeric error codes to localized message strings. getErrorMessage is the core lookup;
 * getMessage, getErrorText and getErrorString only delegate to it, and getTalkErrorText handles a
 * separate small set of talk codes. Without a Context nothing can be resolved, so getErrorMessage
 * returns an empty string.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

/**
 * 获取错误码对应的错误描述
 * 
 */
public class ErrorMessages {
	/**
	 * 根据错误返回Error message
	 * 
	 * @param errorCode
	 * @param context
	 * @return
	 */
	public static String getErrorMessage(int errorCode, Context context) {
		// Default text for codes that leave resId untouched, as the two shared cases below do.
		int resId = R.string.login_timeout;
		String message;
		if (context == null) {
			message = "";
		} else {
			switch (errorCode) {
			case -2147483624:
				resId = R.string.pb_no_record;
				break;
			case -2147483623:
				resId = R.string.common_msg_no_permission;
				break;
			case -2147483548:
				resId = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483547:
				resId = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483546:
			case -2147483541:
				// 保持登录超时提示
				break;
			case -2147483545:
				resId = R.string.login_user_logined;
				break;
			case -2147483544:
				resId = R.string.login_user_locked;
				break;
			case -2147483543:
				resId = R.string.login_user_in_black_list;
				break;
			case -2147483542:
				resId = R.string.login_system_busy;
				break;
			case -2147483540:
				resId = R.string.common_connect_failed;
				break;
			case -2147483538:
				resId = R.string.login_out_of_max_con;
				break;
			case -2147483531:
				resId = R.string.common_msg_pwd_modify_login_error;
				break;
			case -2147483269:
				resId = R.string.common_msg_no_permission;
				break;
			case 20001:
				resId = R.string.common_msg_unknow_error;
				break;
			case 20002:
				resId = R.string.common_msg_dev_not_supported;
				break;
			case 20003:
				resId = R.string.common_msg_get_cfg_failed;
				break;
			case 20004:
				resId = R.string.common_msg_save_cfg_failed;
				break;
			case 20005:
				resId = R.string.remote_no_alarm_out;
				break;
			default:
				// Unlisted codes are logged twice, raw and masked to their low 16 bits. The -1
				// marker then maps them to the generic connect-failed text.
				LogHelper.d("errorcode", "" + errorCode, null);
				LogHelper.d("errorcode", "" + (0xffff & errorCode), null);
				resId = -1;
				break;
			}
			message = resId == -1 ? context.getString(R.string.common_connect_failed) : context.getString(resId);
		}
		return message;
	}

	public static String getTalkErrorText(int errorCode, Context context) {
		// Codes 2 and 3 get specific texts; any other code gives the generic talk failure. Unlike
		// getErrorMessage, a null context is not handled here.
		int resId = R.string.preview_talk_failed;
		switch (errorCode) {
		case 2:
			resId = R.string.preview_talk_not_supportd;
			break;
		case 3:
			resId = R.string.preview_talk_format_not_support;
			break;
		default:
			break;
		}
		return context.getString(resId);
	}

	public static String getMessage(int errorCode, Context context) {
		return getErrorMessage(errorCode, context);
	}

	public static String getErrorText(int errorCode, Context context) {
		return getErrorMessage(errorCode, context);
	}

	public static String getErrorString(int errorCode, Context context) {
		return getErrorMessage(errorCode, context);
	}
}
