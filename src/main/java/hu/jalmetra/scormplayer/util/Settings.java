/*
 * Keeps a few app settings in one private SharedPreferences file and applies the chosen language
 * to a context's resources. The settings are the selected LM id, whether the user has learned the
 * SCORM drawer, and the chosen language index. Each public getter or setter passes its key to a
 * typed private load or save helper; every helper opens the same file by name, and writes are
 * committed. The language is stored as an index into the lang_codes string array, with -1 meaning
 * none chosen. updateLanguage turns that index into a Locale before applying it.
 */
package hu.jalmetra.scormplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import hu.jalmetra.scormplayer.R;

import java.util.Locale;

public class Settings {
	
	private static final String TAG = "Settings";
	
	// -------------------- Shared preferences file name --------------------
	private static final String PREFS_NAME = "hu.jalmetra.scormplayer.SCORMPLAYER_SHARED_PREFERENCES";
	
	/**
	 * Key names in the shared file; each key must always be read and written with the same value
	 * type.
	 */
	private static final String PREF_SELECTED_LM = "hu.jalmetra.scormplayer.PREF_SELECTED_LM";
	
	private static final String PREF_USER_LEARNED_SCORM_DRAWER = "hu.jalmetra.scormplayer.NAVIGATION_DRAWER_LEARNED";
	
	private static final String PREF_LANGUAGE = "hu.jalmetra.scormplayer.PREF_LANGUAGE";
	
	public static long getSelectedLmId(Context context) {
		// Yields -1 when no id was ever saved or after unselectSelectedLmId removed the key.
		return loadPreference(context, PREF_SELECTED_LM, -1L);
	}
	
	public static void setSelectedLmId(Context context, long newId) {
		savePreference(context, PREF_SELECTED_LM, newId);
	}
	
	public static void unselectSelectedLmId(Context context) {
		// Removing the key, rather than saving -1, makes the next getSelectedLmId fall back to its
		// -1 default.
		removePreference(context, PREF_SELECTED_LM);
	}
	
	public static boolean getUserLearnedScormDrawer(Context context) {
		return loadPreference(context, PREF_USER_LEARNED_SCORM_DRAWER, false);
	}
	
	public static void setUserLearnedScormDrawer(Context context, boolean userLearned) {
		savePreference(context, PREF_USER_LEARNED_SCORM_DRAWER, userLearned);
	}
	
	public static Locale getSelectedLanguageLocale(Context context) {
		int savedIndex = loadPreference(context, PREF_LANGUAGE, -1);
		Locale result;
		if (savedIndex == -1) {
			result = Locale.getDefault();
		} else {
			// The saved index selects an entry of lang_codes; for example, index 2 picks the third
			// code. An index outside the array throws ArrayIndexOutOfBoundsException.
			String langCode = context.getResources().getStringArray(R.array.lang_codes)[savedIndex];
			result = new Locale(langCode);
		}
		return result;
	}
	
	public static int getSelectedLanguagePosition(Context context) {
		// Returns the raw saved index, or -1, without resolving it to a Locale.
		return loadPreference(context, PREF_LANGUAGE, -1);
	}
	
	public static void saveSelectedLanguage(Context context, int index) {
		savePreference(context, PREF_LANGUAGE, index);
	}
	
	public static void updateLanguage(Context context) {
		Locale newLocale = getSelectedLanguageLocale(context);
		updateLanguage(context, newLocale);
	}
	
	/**
	 * Updates the locale of a given context and sets it as the default locale.
	 * 
	 * @param context
	 * @param newLocale
	 */
	public static void updateLanguage(Context context, Locale newLocale) {
		// Setting the default changes the locale for the whole process; the configuration update
		// below then makes this context's resources resolve strings in the new locale.
		Locale.setDefault(newLocale);
		Resources contextResources = context.getResources();
		Configuration configuration = contextResources.getConfiguration();
		configuration.locale = newLocale;
		DisplayMetrics metrics = contextResources.getDisplayMetrics();
		contextResources.updateConfiguration(configuration, metrics);
	}
	
	// -------------------- Shared preference helper methods --------------------
	
	private static boolean loadPreference(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}
	
	private static void savePreference(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	/**
	 * The overload is picked by the default's type: getSelectedLmId passes -1L and so reaches the
	 * long version. Reading a key with a different type than it was saved with makes
	 * SharedPreferences throw ClassCastException.
	 */
	private static int loadPreference(Context context, String key, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}
	
	private static void savePreference(Context context, String key, int value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
	
	private static long loadPreference(Context context, String key, long defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(key, defaultValue);
	}
	
	private static void savePreference(Context context, String key, long value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
	
	private static String loadPreference(Context context, String key, String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}
	
	private static void savePreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	private static void removePreference(Context context, String key) {
		// commit writes synchronously, so the change is stored before the method returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	
}
