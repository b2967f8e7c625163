// Stand-in for me.weyye.hipermission.PermissionItem: one permission to ask for, with its label
// and icon.
package me.weyye.hipermission;

public class PermissionItem {

	public final String permission;
	public final String permissionName;
	public final int permissionIconRes;

	public PermissionItem(String permission, String permissionName, int permissionIconRes) {
		this.permission = permission;
		this.permissionName = permissionName;
		this.permissionIconRes = permissionIconRes;
	}
}
