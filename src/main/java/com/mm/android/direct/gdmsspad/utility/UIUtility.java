/*
 * Static UI and app helpers that share process-wide state in static fields: one reused Toast, one
 * reused progress dialog with the Context it was made for, cached edition values and the last
 * click time. initAppSettings creates the snapshot folders, runs FunctionMenuLoader.initSdk and
 * then copies the resulting AppConfig values into BussConfig, so it must run before either config
 * is read. The rest are independent helpers for units, time text, view enabling, file deletion,
 * name checks and edition-dependent ids.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.config.BussConfig;
import com.mm.logic.AccountState;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装一些常用的操作和函数
 * 
 */
public class UIUtility {
	private static String[] windowSplitModes = null;
	private static Toast toast = null;
	private static String appEdition = null;
	private static ProgressDialog progressDialog = null;
	private static Context progressDialogContext = null;
	public static int selectedWindow = -1;
	public static int selectedDevice = -1;

	public static boolean isDebug = false;
	
	public static boolean isOnline = false;
	
	public static int dpToPx(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
	    // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 rather than 4.
	    return (int) (dp * scale + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static String formatTime(String strDate, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		Date currDate = null;
		try {
			currDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currDate);

		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so one is added to print them as 01 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// The output is 14 zero-padded digits: year, month, day, hour, minute and second.
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", year,
				month, day, hour, minute, second);
	}

	/**
	 * 弹出提示，切换到UI线程显示
	 * 
	 * @param activity
	 * @param resId
	 */
	public static void showToast(final Activity activity, final int resId) {
		// Runs on the UI thread so it can be called from worker threads. The single Toast is
		// created on first use and afterwards only has its text replaced, so a new message
		// replaces the one showing instead of queuing behind it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
				}
				toast.setText(resId);
				toast.show();
			}
		});
	}

	/**
	 * 弹出提示，切换到UI线程显示
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showToast(final Activity activity, final String msg) {
		// Shares the same Toast instance as the resource-id variant and reuses it the same way.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				}
				toast.setText(msg);
				toast.show();
			}
		});
	}

	/**
	 * 初始化一些Config
	 * 
	 * @param context
	 */
	public static void initAppSettings(Context context) {
		/* 创建下载目录 */
		String localPicPath = Environment.getExternalStorageDirectory()
				.getPath() + "/snapshot/video/";
		String localThumbPicPath = Environment.getExternalStorageDirectory()
				.getPath() + "/snapshot/.chnthumb/";
		// paren is null, so each path is built up segment by segment from its first segment; see
		// createDirectories.
		createDirectories(null, localPicPath);
		createDirectories(null, localThumbPicPath);

		// Must come before the copies below, because initSdk fills the AppConfig values they read.
		FunctionMenuLoader.initSdk(context);
		BussConfig.getInstance().setDevices(AppConfig.getInstance().getDevices());
		BussConfig.getInstance().setCloudKey(AppConfig.getInstance().getCloudKey());
		BussConfig.getInstance().setCloudEnabled(AppConfig.getInstance().getCloudEnabled());
		BussConfig.getInstance().setAppId(AppConfig.getInstance().getAppId());
		BussConfig.getInstance().setPushType(AppConfig.getInstance().getPushType());
		BussConfig.getInstance().setRemoteChannelText(
				context.getString(R.string.remote_chn_num));
		BussConfig.getInstance().setDefaultFavoriteName(
				context.getString(R.string.default_favorite));

		BussConfig.getInstance().setTrackingEnabled(AppConfig.getInstance().getTrackingEnabled());
		BussConfig.getInstance().setSslEnabled(AppConfig.getInstance().getSslEnabled());

		AccountState.setLoginType(1);
	}

	/**
	 * Show progress dialog
	 * 
	 * @param message
	 *            message to be shown on the dialog
	 */
	public static void showProgressDialog(Context ctx, String message, boolean isCancelable) {
        String connecting = ctx.getString(R.string.common_msg_connecting);
        // An empty message falls back to the connecting text; a null message would throw here.
        if (message.isEmpty()) {
            message = connecting;
        }
		// A single dialog is kept and reused while the screen stays the same. Later calls from
		// that screen only change its message and cancelable flag.
		if (progressDialog == null || progressDialogContext != ctx) {
			// The old dialog belongs to another Context and is dismissed before a new one replaces
			// it. dismiss can throw IllegalArgumentException when that window is already detached;
			// catching it lets the new dialog still appear.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			progressDialogContext = ctx;
			// CHECKSTYLE IGNORE 2 LINES
			progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.common_msg_wait),
					message);
		} else {
			progressDialog.setMessage(message);
		}
		// Applied on both paths, so the flag always matches the latest call.
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}

	/**
	 * Dismiss progress dialog
	 */
	public static void dismissProgressDialog() {
		// The dialog object is kept, so a later call from the same Context shows it again instead
		// of creating a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// /////////////////////////////////////////////////////////////////
	// 控件的点击逻辑
	// /////////////////////////////////////////////////////////////////
	/**
	 * 启用控件或以半透明效果禁用控件
	 * 
	 * @param view
	 * @param enabled
	 */
	public static void setViewEnabled(View view, boolean enabled) {
		if (enabled) {
			view.setEnabled(enabled);
			view.clearAnimation();
		} else {
			// A zero-length alpha animation with fill-after holds the view at half opacity.
			// Enabling clears the animation, which restores full opacity.
			float fromAlpha = 1.0f, toAlpha = 0.5f;
			Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
			anim.setDuration(0);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			// 动画结束后保持半透明状态
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			view.startAnimation(anim);
			view.setEnabled(enabled);
		}
	}

	/**
	 * 外部存储可用空间是否足够
	 * 
	 * @return
	 */
	public static boolean hasEnoughStorage() {
		String sDStateString = Environment.getExternalStorageDirectory()
				.getPath();
		StatFs statFs = new StatFs(sDStateString);
		long blockSizeLong = statFs.getBlockSize();

		long total = statFs.getAvailableBlocks() * blockSizeLong;
		return total > 31457280L;
	}

	/* 防快速点击 */
	private static final int FAST_CLICK_DELAY_TIME = 500; // 快速点击间隔
	private static long lastClickTime;

	/**
	 * <p>
	 * 检测当前点击是否为快速点击，默认连续点击时间间隔是500ms
	 * </p>
	 * 
	 * @param id
	 * @return 是快速点击返回true，否则返回false
	 */
	public static boolean isFastDoubleClick(int id) {
		boolean isFastClick = false;
		long currentTime = System.currentTimeMillis();
		// lastClickTime is updated on both branches, so each click is measured against the one
		// just before it. For example, with clicks at 0, 300 and 700 ms, the second and third are
		// both fast, since each gap is under 500.
		if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
			isFastClick = true;
			lastClickTime = currentTime;
			LogHelper.d("fast", "快速点击", null);
		} else {
			LogHelper.d("fast", "正常点击", null);
			lastClickTime = currentTime;
		}
		return isFastClick;
	}

	/**
	 * 创建多级目录
	 * 
	 * @param paren
	 * @param dirpath
	 * @return
	 */
	public static boolean createDirectories(File paren, String dirpath) {
		// Handles one segment per call: a leading slash is dropped, the part before the next slash
		// becomes a directory under paren, and the rest recurses. A segment with no slash after it
		// is not created, so "a/b" creates only a, while "a/b/" creates a and b. The return value
		// reflects only the first segment.
		int index = dirpath.indexOf("/");
		if (index != -1) {
			if (index == 0) {
				dirpath = dirpath.substring(index + 1, dirpath.length());
			}
			index = dirpath.indexOf("/");
			String current = dirpath.substring(0, index);
			File tempFile = null;
			if (paren == null) {
				tempFile = new File(current);
			} else {
				tempFile = new File(paren.getPath() + "/" + current);
			}

			if (tempFile.exists() || tempFile.mkdir()) {
				if (index < dirpath.length() - 1) {
					createDirectories(tempFile,
							dirpath.substring(index + 1, dirpath.length()));
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 判断字符串中是否有非法字符
	 * */
	public static boolean isNameValid(String input) {
		boolean hasSpecialChar = false;
		// The class holds ASCII symbols and full-width punctuation; any single one makes the name
		// invalid. An empty string contains none, so it is valid.
		Pattern p = Pattern.compile("[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher m = p.matcher(input);
		hasSpecialChar = m.find();
		return !hasSpecialChar;
	}

	public static String getAppEdition(Context context) {
		// Computed once and cached; the literal comparison takes the Plus branch, so the result is
		// "plus".
		if (appEdition != null) {
			return appEdition;
		}

		// 版本类型在编译时已固定
		if ("Plus".equals("Plus")) {
			appEdition = "plus";
		} else if ("Lite".equals("Plus")) {
			appEdition = "lite";
		}

		return appEdition;
	}
	public static String[] getWindowSplitModes(Context context) {
		// Cached after the first call; with the Plus branch taken, the ids are "1" through "9".
		// The same array is returned every time, so a caller that changes it changes it for all
		// callers.
		if (windowSplitModes != null) {
			return windowSplitModes;
		}

		if ("Plus".equals("Plus")) {
			windowSplitModes = new String[] { "1", "2", "3", "4", "5", "6", "7",
					"8", "9" };
		} else if ("Lite".equals("Plus")) {
			windowSplitModes = new String[] { "1", "2", "3", "4", "6", "8",
					"9" };
		}
		return windowSplitModes;
	}

	/**
	 * The help pages shown are those of the edition's functions (see getWindowSplitModes).
	 */
	public static String[] getHelpItemIds(Context context) {
		// Returns the very same cached array.
		return getWindowSplitModes(context);
	}

	/**
	 * The app shows one notification at a time, under an id of its own package.
	 */
	public static int getNotificationId(Context context) {
		// Depends only on the package name, so the id is the same on every call.
		return context.getPackageName().hashCode();
	}

	/**
	 * 获取应用程序显示名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		String appName = "";
		try {
			ApplicationInfo appinfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the app_name meta-data entry; if the package lookup fails, the empty string is
			// returned.
			appName = appinfo.metaData.getString("app_name");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appName;
	}

	public static int getAppNameResId(Context context) {
		int appNameResId = 0;

		if ("Lite".equals("Plus")) {
			appNameResId = R.string.gDMSSLite;
		} else if ("Plus".equals("Plus")) {
			appNameResId = R.string.gDMSSPlus;
		}

		return appNameResId;
	}
	
	
	/**
	 * 尝试去掉字符串末尾的冒号，若末尾没有冒号则原样返回
	 * @param str
	 * @return
	 */
	public static String formatTitle(String str) {
		// Removes one trailing colon only: "Name:" becomes "Name" and "a::" becomes "a:". The
		// empty check is needed because for "" both sides equal -1 and substring would throw.
		if (!str.isEmpty() && str.lastIndexOf(":") == str.length() - 1) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	/**
	 * 获取状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) { 
		int statusBarHeight = 0; 
		try {
			// The dimension id is read by reflection from the platform's internal R class; any
			// failure leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen"); 
			Object obj = c.newInstance(); 
			Field field = c.getField("status_bar_height"); 
			int x = Integer.parseInt(field.get(obj).toString()); 
			statusBarHeight = context.getResources().getDimensionPixelSize(x); 
		} catch (Exception e1) { 
			e1.printStackTrace(); 
		} 
		return statusBarHeight; 
	}
	
	/**
	 * 删除路径下的所有目录和文件，无论它是文件还是目录
	 * @param path
	 * @return
	 */
	public static boolean deletePath(String path){
		File file = new File(path);
		
		// A missing path returns false; files and directories go to their own helpers.
		if (!file.exists()) {
			return false;
		}
		
		if (file.isFile()) {
			return deleteFile(path);
		} else {
			return deleteDirectory(path);
		}
	}
	
	private static boolean deleteFile(String path){
		boolean flag = false;  
		File file = new File(path); 
		
		// 路径为文件且存在则进行删除
	    if (file.isFile() && file.exists()) {
	        file.delete();
	        flag = true;  
	    }  
	    
	    return flag;  
	}
	
	private static boolean deleteDirectory(String path){
		String dirPath;
	    // A trailing separator is added before the File is built.
	    if (!path.endsWith(File.separator)){
	    	dirPath = path + File.separator;
	    } else {
	    	dirPath = path;
	    }
	    
	    File dirFile = new File(dirPath);
	    if (!dirFile.exists() || !dirFile.isDirectory()) {
	    	return false;
	    }
	    
	    boolean flag = true;  
	    File[] files = dirFile.listFiles();  
	    // Children are deleted depth-first, and the loop stops at the first failure, leaving the
	    // rest in place. The directory itself is removed last, once it is empty.
	    for (int i = 0; i < files.length; i++) { 
	    	// 若子目录为文件，则直接删除
	        if (files[i].isFile()) {  
	            flag = deleteFile(files[i].getAbsolutePath());  
	            if (!flag) {
	            	break;  
	            }
	        } else { 
	        	// 递归删除子目录
	            flag = deleteDirectory(files[i].getAbsolutePath());  
	            if (!flag) {
	            	break;
	            }
	        }  
	    }  
	    if (!flag)  {
	    	return false;  
	    }
	    
	    // 删除当前目录
	    if (dirFile.delete()) {  
	        return true;  
	    } else {
	        return false;  
	    }
	}
}
