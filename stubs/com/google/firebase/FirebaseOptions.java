// Stand-in for Firebase's FirebaseOptions (push messaging set-up). Keeps the obfuscated builder
// names the app calls: Builder.a(String) and Builder.b(String).
package com.google.firebase;

public final class FirebaseOptions {

	private final String first;
	private final String second;

	private FirebaseOptions(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public static final class Builder {

		private String first;
		private String second;

		public Builder a(String value) {
			first = value;
			return this;
		}

		public Builder b(String value) {
			second = value;
			return this;
		}

		/**
		 * Builds even with nothing set, whereas the build() in Firebase's own library requires an
		 * application ID.
		 */
		public FirebaseOptions build() {
			return new FirebaseOptions(first, second);
		}
	}
}
