// Stand-in for me.weyye.hipermission.HiPermission (runtime permission requests). The callback
// reports the real state: granted permissions at once; missing ones are asked for through the
// system's request from a headless fragment, when the context is an activity.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

	private final Context context;
	private List<PermissionItem> items = new ArrayList<PermissionItem>();

	private HiPermission(Context context) {
		this.context = context;
	}

	public static HiPermission create(Context context) {
		return new HiPermission(context);
	}

	public HiPermission permissions(List<PermissionItem> items) {
		this.items = items == null ? new ArrayList<PermissionItem>() : items;
		return this;
	}

	/**
	 * Unlike HiPermission, which first shows its own dialog listing each item's name and icon,
	 * this stub reads only each item's permission and goes straight to the system request, so
	 * permissionName and permissionIconRes are never shown.
	 */
	public void checkMutiPermission(PermissionCallback callback) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).permission;
		}
		check(names, callback);
	}

	public void checkSinglePermission(String permission, PermissionCallback callback) {
		check(new String[] { permission }, callback);
	}

	private void check(final String[] permissions, final PermissionCallback callback) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean missing = false;
				for (String p : permissions) {
					missing |= !isGranted(context, p);
				}
				if (missing && context instanceof Activity && !((Activity) context).isFinishing()) {
					RequestFragment fragment = new RequestFragment();
					fragment.permissions = permissions;
					fragment.callback = callback;
					((Activity) context).getFragmentManager().beginTransaction().add(fragment, "HiPermission")
							.commitAllowingStateLoss();
				} else {
					report(context, permissions, callback);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			new Handler(Looper.getMainLooper()).post(run);
		}
	}

	static boolean isGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Reports each permission's state, then finished when all are granted, else closed. */
	static void report(Context context, String[] permissions, PermissionCallback callback) {
		boolean all = true;
		for (int i = 0; i < permissions.length; i++) {
			if (isGranted(context, permissions[i])) {
				callback.onGuarantee(permissions[i], i);
			} else {
				all = false;
				callback.onDeny(permissions[i], i);
			}
		}
		if (all) {
			callback.onFinish();
		} else {
			callback.onClose();
		}
	}

	/** Asks the system for the permissions and reports the answer. */
	public static class RequestFragment extends Fragment {

		String[] permissions;
		PermissionCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				// Re-made by the system after the request's owner is gone.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			} else {
				requestPermissions(permissions, 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
			Activity activity = getActivity();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (callback != null && activity != null) {
				report(activity, permissions, callback);
			}
		}
	}
}
