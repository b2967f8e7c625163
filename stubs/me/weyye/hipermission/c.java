// Stand-in for the permission-request library me.weyye.hipermission: its callback interface under
// the obfuscated name c the app implements. a() = closed, b() = finished,
// a(String, int) = denied, b(String, int) = granted (the int is the permission's index).
package me.weyye.hipermission;

public interface c {

	void a();

	void b();

	void a(String permission, int position);

	void b(String permission, int position);
}
