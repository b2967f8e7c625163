// Stand-in for me.weyye.hipermission.PermissionCallback: closed, finished, denied and granted
// (the int is the permission's index).
package me.weyye.hipermission;

public abstract class PermissionCallback {

	public void onClose() {
	}

	public void onFinish() {
	}

	public void onDeny(String permission, int position) {
	}

	public void onGuarantee(String permission, int position) {
	}
}
