/*
 * Reads and writes strings in the default shared preferences, under keys such as login, otp and
 * sectioncode.
 */
package com.garverel.airtech.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings kept as text in the app's default preferences.
 */
public class SharedPreferenceUtils {

    public static String getPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void savePreference(Context context, String key, String value) {
        // apply writes to disk later, yet reads in this process see the value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
