// Stand-in for the string helper the app calls in full as org.apache.a.a.a (an obfuscated
// library class): only the two checks DeviceNetSearchFragment makes.
package org.apache.a.a;

public class a {

	/** True when the text is null, empty or only whitespace. */
	public static boolean a(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** True when the text holds something besides whitespace. */
	public static boolean b(String text) {
		return !a(text);
	}
}
