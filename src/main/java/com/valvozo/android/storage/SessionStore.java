package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept for the sessions, in SharedPreferences. clear empties them when the session cache
 * is cleared at the end of the last session.
 */
public class SessionStore {
    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("ColorTvSession", Context.MODE_PRIVATE);
    }

    public synchronized void increment(SessionKey key) {
        preferences.edit().putLong(key.name(), preferences.getLong(key.name(), 0) + 1).apply();
    }

    public synchronized void clear() {
        preferences.edit().clear().apply();
    }

    public enum SessionKey {
        SESSIONS_COUNT
    }
}
