// Stand-in for me.weyye.hipermission.PermissionCallback: the callback under both of the names the
// app overrides. The obfuscated c methods pass on to the plain ones unless they are overridden.
package me.weyye.hipermission;

public abstract class PermissionCallback implements c {

	public void onClose() {
	}

	public void onFinish() {
	}

	public void onDeny(String permission, int position) {
	}

	public void onGuarantee(String permission, int position) {
	}

	@Override
	public void a() {
		onClose();
	}

	@Override
	public void b() {
		onFinish();
	}

	@Override
	public void a(String permission, int position) {
		onDeny(permission, position);
	}

	@Override
	public void b(String permission, int position) {
		onGuarantee(permission, position);
	}
}
