package com.mm.android.direct.gdmsspad.localSetting;

import android.content.SharedPreferences;

import com.mm.logic.utility.CredentialUtility;

/**
 * Process-wide store for general settings (sp) and security settings (spSecurity). Every getter
 * falls back to its default when the matching preferences object is null.
 */
public class SettingsStore {

	/**
	 * instance of this class
	 */
	private static SettingsStore instance = null;

	/**
	 * the general shared preferences
	 */
	private SharedPreferences sp = null;

	/**
	 * the security shared preferences
	 */
	private SharedPreferences spSecurity = null;

	/**
	 * singlely private constructor
	 */
	private SettingsStore(SharedPreferences sp, SharedPreferences spSecurity) {
		this.sp = sp;
		this.spSecurity = spSecurity;
	}

	/**
	 * singlely method to get the instance
	 */
	public static SettingsStore getInstance(SharedPreferences sp,
			SharedPreferences spSecurity) {
		// Only the first call's preferences are kept. Arguments passed on later calls are ignored.
		if (instance == null) {
			instance = new SettingsStore(sp, spSecurity);
		}
		return instance;
	}

	// ------------------------------------------------General--------------------------------------------
	/**
	 * to get the ptz information stored in sharedPreferences
	 */
	public int getPtz() {
		// Defaults to 5 when the key was never written.
		return sp != null ? sp.getInt("ptz", 5) : 5;
	}

	/**
	 * to store the ptz
	 * 
	 * @param ptz
	 */
	public void setPtz(int ptz) {
		if (sp != null) {
			SharedPreferences.Editor eidtor = sp.edit();
			eidtor.putInt("ptz", ptz);
			// commit() writes synchronously before returning.
			eidtor.commit();
		}
	}

	/**
	 * to store the password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		if (spSecurity != null) {
			try {
				SharedPreferences.Editor eidtor = spSecurity.edit();
				// The stored value is the output of CredentialUtility.encrypt, never the plain
				// password. If encryption throws, the exception is printed and nothing is written.
				eidtor.putString("password",
						CredentialUtility.encrypt("PASSWORD_KEY_PLACEHOLDER", password));
				eidtor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * to get the captrue mode stored in sharedPreferences
	 */
	public int getCaptureMode() {
		return sp != null ? sp.getInt("captureMode", 0) : 0;
	}

	/**
	 * to store the capture mode
	 * 
	 * @param captureMode
	 */
	public void setCaptureMode(int captureMode) {
		if (sp != null) {
			SharedPreferences.Editor eidtor = sp.edit();
			eidtor.putInt("captureMode", captureMode);
			eidtor.commit();
		}
	}

	/**
	 * to get the push duration stored in sharedPreferences
	 */
	public int getPushDuration() {

		return sp != null ? sp.getInt("pushDuration", 1) : 1;
	}

	/**
	 * to store the push duration
	 * 
	 * @param pushDuration
	 */
	public void setPushDuration(int pushDuration) {

		if (sp != null) {
			SharedPreferences.Editor eidtor = sp.edit();
			eidtor.putInt("pushDuration", pushDuration);
			eidtor.commit();
		}
	}

	/**
	 * to store the pre-playback time
	 * 
	 * @param preTime
	 */
	public void setPrePlaybackTime(int preTime) {
		if (sp != null) {
			SharedPreferences.Editor eidtor = sp.edit();
			eidtor.putInt("prePlaybackTime", preTime);
			eidtor.commit();
		}
	}

	/**
	 * to get the pre-playback time stored in sharedPreferences
	 */
	public int getPrePlaybackTime() {

		return sp != null ? sp.getInt("prePlaybackTime", 5) : 5;
	}

	// ------------------------------------------------Security--------------------------------------------
	/**
	 * to get the property of isOpen stored in sharedPreferences
	 */
	public int getIsOpen() {
		// Kept as an int, not a boolean; 0 when never set.
		return spSecurity != null ? spSecurity.getInt("isOpen", 0) : 0;
	}

	/**
	 * to set the property of isOpen
	 * 
	 * @param isOpen
	 */
	public void setIsOpen(int isOpen) {
		if (spSecurity != null) {
			SharedPreferences.Editor eidtor = spSecurity.edit();
			eidtor.putInt("isOpen", isOpen);
			eidtor.commit();
		}
	}

	/**
	 * to get the password stored in sharedPreferences
	 */
	public String getPassword() {
		// Returns exactly what setPassword stored, which is the encrypted form, or null if no
		// password was ever saved.
		return spSecurity != null ? spSecurity.getString("password", null)
				: null;
	}

}
