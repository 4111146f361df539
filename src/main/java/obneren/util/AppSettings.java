/*
 * Wraps one private SharedPreferences file behind a lazily built singleton, with typed getters and
 * setters and several alias methods that forward to the same string, boolean, int or float calls.
 * Each put builds its own editor and applies it, so every write is a separate commit that later
 * reads see at once. The two public static flags are not in the file and start as false in every
 * new process.
 */
package obneren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Methods that share a key share its
 * stored type, so a value written through one name reads back through the other. Unset values
 * read as null, false, 0 or 0f; AppStartup writes the first-start defaults.
 */
public class AppSettings {
    private static final String PREFS_NAME = "obneren_settings";
    /**
     * Built from the application context on the first getInstance call, so the settings object
     * never holds an activity; later calls ignore the context they pass.
     */
    private static AppSettings instance;

    /** Whether the bubble is meant to be on screen; cleared whenever it must stay down. */
    public static boolean bubbleEnabled = false;
    /** Set by the look-and-feel screens on a plain back press; DashboardTabs then finishes. */
    public static boolean finishDashboard = false;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once still share one instance and one
     * preferences file.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public void putFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getVisibility(String key) {
        return getBoolean(key);
    }

    public void putVisibility(String key, boolean visible) {
        putBoolean(key, visible);
    }

    public int getInt(String key) {
        // SharedPreferences throws ClassCastException when a key was stored as another type, so a
        // key written with putFloat must not be read through the int methods.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The context is not used; the value goes to the file chosen when the instance was built.
     */
    public void saveInt(Context context, String key, int value) {
        putInt(key, value);
    }

    public int getColor(String key) {
        return getInt(key);
    }

    public void putColor(String key, int color) {
        putInt(key, color);
    }

    public int getBubbleColor(String key) {
        return getInt(key);
    }

    public void putBubbleColor(String key, int color) {
        putInt(key, color);
    }

    public float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public float getBubbleAlpha(String key) {
        return getFloat(key);
    }

    public void putBubbleAlpha(String key, float alpha) {
        putFloat(key, alpha);
    }
}
