/*
 * Process-wide wrapper over one SharedPreferences file named "fda_sp", opened in multi-process
 * mode from the application instance and created on the first getInstance call. Getters return
 * fixed defaults for missing keys (false, 0, 0 and the empty string) unless a default is passed.
 * Each setter opens its own editor and commits one key. ServerConfig uses it to persist the
 * channel name and server settings.
 */
package com.tw.soldeno.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.tw.soldeno.SoldeNoApplication;

/**
 * The Class PreferenceStore.
 */
public class PreferenceStore {

    /** The instance. */
    private static PreferenceStore instance = null;

    /** The prefs. */
    private SharedPreferences prefs;

    private PreferenceStore() {
        // The application instance is dereferenced here, so the first getInstance call needs it to
        // be non-null.
        prefs = SoldeNoApplication.getInstance().getSharedPreferences("fda_sp",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Gets the single instance of PreferenceStore.
     *
     * @return single instance of PreferenceStore
     */
    public static PreferenceStore getInstance() {
        // The object is built on the first call and reused afterwards, so all callers share one
        // prefs handle.
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Gets the boolean value.
     *
     * @param key the key
     * @return the boolean value
     */
    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Gets the boolean value.
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the boolean value
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Gets the int value.
     *
     * @param key the key
     * @return the int value
     */
    public int getIntValue(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Gets the int value.
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the int value
     */
    public int getIntValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Gets the long value.
     *
     * @param key the key
     * @return the long value
     */
    public long getLongValue(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Gets the string value.
     *
     * @param key the key
     * @return the string value
     */
    public String getStringValue(String key) {
        // A missing key yields the empty string, which the TextUtils.isEmpty check in ServerConfig
        // treats as no channel name.
        return prefs.getString(key, "");
    }

    /**
     * Sets the boolean value.
     *
     * @param key the key
     * @param value the value
     */
    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored;
        // each setter commits on its own, so storing several keys costs one write per key.
        edit.commit();
    }

    /**
     * Sets the int value.
     *
     * @param key the key
     * @param value the value
     */
    public void setIntValue(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();

    }

    /**
     * Sets the long value.
     *
     * @param key the key
     * @param value the value
     */
    public void setLongValue(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Sets the string value.
     *
     * @param key the key
     * @param value the value
     */
    public void setStringValue(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
}
