// Stand-in for me.weyye.hipermission's single-permission entry under the obfuscated name the app
// calls: a.a(context).a(permission, callback).
package me.weyye.hipermission;

import android.content.Context;

public class a {

	private final Context context;

	private a(Context context) {
		this.context = context;
	}

	public static a a(Context context) {
		return new a(context);
	}

	public void a(String permission, c callback) {
		HiPermission.create(context).checkSinglePermission(permission, callback);
	}
}
