package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ui.dialog.DialogManager;

public class Prefs {

    /**
     * This is null until init runs; every getter and putter needs init first.
     */
    public static SharedPreferences sharedPrefs;

    public static boolean isSmallScreen;
    public static boolean isMediumScreen;
    public static int largeIconSize;
    public static int smallIconSize;

    public static Context appContext;

    public static boolean getBoolean(String key, boolean defaultVal) {
        return sharedPrefs.getBoolean(key, defaultVal);
    }

    public static int getInt(String key, int defaultVal) {
        return sharedPrefs.getInt(key, defaultVal);
    }

    public static String getString(String key, String defaultVal) {
        return sharedPrefs.getString(key, defaultVal);
    }

    public static void init(Context context) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initScreenSize( Context context) {

        appContext = context;

        int screenWidth = DialogManager.getScreenWidth(context);
        // Widths up to 640 count as small and 641 to 720 as medium. Flags are only ever set to
        // true, so earlier results stay set.
        if (screenWidth <= 640) {
            isSmallScreen = true;
        } else if (screenWidth <= 720) {
            isMediumScreen = true;
        }

        largeIconSize = DialogManager.dpToPx(appContext, 63.0F);
        smallIconSize = DialogManager.dpToPx(appContext, 53.0F);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background; the new value is readable at once.
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
