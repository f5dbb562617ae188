package com.evrevel.fake.call.arab;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class for retrieving values from
 * {@link android.content.SharedPreferences}
 */
public class FCNSharedPrefs {

    public static boolean isContactPhoto = false;
    public static boolean isContactPhotoSelected = false;

    /**
     * Missing keys read as false; the file is shared with the other getters through
     * StartActivity.SHARED_PREFS_NAME.
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Missing keys yield an empty string, never null.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Returns "true" as a string when the key is absent, so callers treat an unset option as
     * enabled; a stored value is returned unchanged.
     */
    public static String getStringTrue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "true");
    }
}
