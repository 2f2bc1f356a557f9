/*
 * Stores the SDK's string, boolean and long settings in the private SharedPreferences file
 * "ColorTvSettings". Each value is stored under the name of its enum key, so renaming a key
 * constant loses the value saved under the old name.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in SharedPreferences, so every instance sees the same values.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("ColorTvSettings", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a
     * following getString already sees the value.
     */
    public void putString(SettingKey key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }

    public String getString(SettingKey key) {
        // Returns null for a key that was never stored.
        return preferences.getString(key.name(), null);
    }

    public void putBoolean(BooleanSettingKey key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public boolean getBoolean(BooleanSettingKey key) {
        // Returns false for a key that was never stored.
        return preferences.getBoolean(key.name(), false);
    }

    public void putLong(LongSettingKey key, long value) {
        preferences.edit().putLong(key.name(), value).apply();
    }

    public long getLong(LongSettingKey key) {
        // Returns 0 for a key that was never stored.
        return preferences.getLong(key.name(), 0);
    }

    public enum SettingKey {
        APP_ID, ADVERTISING_ID, APP_VERSION, REFERRER, USER_ID, SESSION_ID
    }

    public enum BooleanSettingKey {
        IS_LIMIT_AD_TRACKING_ENABLED, RECORD_AUDIO_ENABLED
    }

    public enum LongSettingKey {
        LAST_POLL_TIMESTAMP
    }
}
