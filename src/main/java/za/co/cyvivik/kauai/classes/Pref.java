/*
 * Stores app settings in a private SharedPreferences file named kauai. The typed getters return
 * fixed defaults when a key is absent, and the setters save through apply, which writes to disk in
 * the background.
 */
package za.co.cyvivik.kauai.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

	private SharedPreferences mPrefs;

	private static final String PREF_FILE = "kauai";
	private static final String FIRE_BASE_AUTH_TOKEN = "firebase_token";
	
	public SharedPreferences getSharedPreferencesInstance() {
		return mPrefs;
	}

	public Pref(Context ctx) {
		this.mPrefs = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public String getSession(String key) {
		return mPrefs.getString(key, "");
	}

	public int getIntegerSession(String key) {
		// Integer.MIN_VALUE is returned when the key is missing, so callers can tell an unset key
		// from any stored number except that one.
		return mPrefs.getInt(key, Integer.MIN_VALUE);
	}

	public void setSession(String key, String value) {
		// A null key or value makes the call do nothing, leaving any stored value unchanged.
		if (key == null || value == null)
			return;
		mPrefs.edit().putString(key, value).apply();
	}
	

	public void setFireBaseAuthToken(String browser_auth_token){
		mPrefs.edit().putString(FIRE_BASE_AUTH_TOKEN, browser_auth_token).apply();
	}
	
	public String getFireBaseAuthToken(){
		return mPrefs.getString(FIRE_BASE_AUTH_TOKEN, "");
	}
	public void setSession(String key, int value) {
		if (key == null)
			return;
		mPrefs.edit().putInt(key, value).apply();
	}

	public void setSession(String key, boolean value) {
		if (key == null)
			return;
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public boolean getBooleanSession(String key) {
		return mPrefs.getBoolean(key, false);
	}



}
