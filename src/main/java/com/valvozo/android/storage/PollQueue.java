/*
 * Stores the set of pending currency poll URLs in private SharedPreferences under one key. Each
 * method is synchronized, and each change copies the stored set, edits the copy and writes it back
 * with apply, so a URL added twice is kept once. Removing a URL that is absent leaves the set
 * unchanged.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Currency poll URLs that still wait for a reward, kept in SharedPreferences.
 */
public class PollQueue {
    private static final String KEY = "cursors";
    private final SharedPreferences preferences;

    public PollQueue(Context context) {
        preferences = context.getSharedPreferences("ColorTvPollQueue", Context.MODE_PRIVATE);
    }

    public synchronized void add(String cursor) {
        // The set SharedPreferences returns must not be modified, so it is copied before the
        // change.
        Set<String> cursors = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        cursors.add(cursor);
        preferences.edit().putStringSet(KEY, cursors).apply();
    }

    public synchronized void remove(String cursor) {
        Set<String> cursors = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        cursors.remove(cursor);
        preferences.edit().putStringSet(KEY, cursors).apply();
    }

    // A copy, so the caller may remove while it iterates.
    public synchronized List<String> getAll() {
        return new ArrayList<>(preferences.getStringSet(KEY, new HashSet<String>()));
    }

    public synchronized boolean isEmpty() {
        return preferences.getStringSet(KEY, new HashSet<String>()).isEmpty();
    }
}
