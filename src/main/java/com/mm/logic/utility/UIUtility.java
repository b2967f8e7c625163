/*
 * Static UI helpers: dp-to-pixel conversion, a status-bar height lookup, one shared toast and one
 * shared progress dialog, and bulk enabling or selecting of views. The toast and the dialog live
 * in static fields and are reused across calls. Because of this, showProgressDialog updates a
 * dialog that is already showing, and dismissProgressDialog must clear it before a dialog for
 * another context can be created.
 */
package com.mm.logic.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.mm.logic.R;

public class UIUtility
{
	/**
	 * Dialog shared by all callers. It is non-null from the first showProgressDialog until
	 * dismissProgressDialog and is bound to the context of that first call.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Created with the first activity passed to showToast and reused afterwards; later calls only
	 * change its text.
	 */
	private static Toast toast = null;

	public static int getStatusBarHeight(Context context)
	{
		int statusBarHeight = 0;
		try
		{
			// Reads status_bar_height from the platform's internal dimen class by reflection; any
			// failure leaves the result at 0.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz
					.getField("status_bar_height").get(object).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(
					height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static int dpToPx(Context context, float valueInDp)
	{
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel: 48dp at density 1.5 gives
		// 72.5, which becomes 72, and at density 1.33 gives 64.34, which becomes 64.
		return (int) ((valueInDp * displayMetrics.density) + .5f);
	}

	public static int dip2px(Context context, float valueInDp)
	{
		// Same result as dpToPx.
		return dpToPx(context, valueInDp);
	}

	public static void showToast(final Activity activity, final String str)
	{
		// Posted to the UI thread so background callers can use it; the static toast is only
		// touched on that thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (toast == null)
				{
					toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.show();
			}
		});
	}

	public static void showProgressDialog(Context context, String str,
			boolean cancelable)
	{
		// An empty message falls back to common_msg_connecting; a null str throws here.
		str = str.isEmpty() ? context.getString(R.string.common_msg_connecting)
				: str;
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(
					context,
					context.getString(R.string.common_msg_wait), str);
		}
		else
		{
			progressDialog.setMessage(str);
		}
		// Applied on every call, so the latest caller's choice wins.
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void setViewEnabled(View v, boolean isEnable)
	{
		// Disabling dims the view to half opacity with a zero-length animation whose fill-after
		// keeps the end state. Enabling clears that animation, which restores full opacity.
		if (isEnable)
		{
			v.setEnabled(isEnable);
			v.clearAnimation();
		}
		else
		{
			// 以半透明显示禁用状态
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
			animation.setDuration(0);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			v.startAnimation(animation);
			v.setEnabled(isEnable);
		}
	}

	public static void setViewGroupEnabled(ViewGroup vg, boolean isEnable)
	{
		// Recurses into nested groups and changes only leaf views; the groups themselves keep
		// their own enabled state.
		for (int i = 0, length = vg.getChildCount(); i < length; ++i)
		{
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				setViewGroupEnabled((ViewGroup) child, isEnable);
			}
			else
			{
				setViewEnabled(child, isEnable);
			}
		}
	}

	public static void setViewsSelected(boolean isSelected, View... views)
	{
		for (View v : views)
		{
			v.setSelected(isSelected);
		}
	}
	
	public static boolean isLoggedIn()
	{		
		return com.mm.common.util.DensityUtils.isFastDoubleClick();
	}

	public static boolean isFastDoubleClick()
	{
		return com.mm.common.util.DensityUtils.isFastDoubleClick();
	}

	public static void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a fresh dialog with its
			// caller's context.
			progressDialog = null;
		}
	}
}
