package com.valvozo.android.storage;

import android.content.Context;

/**
 * The user's profile as the app may set it; the SDK reads nothing from it yet.
 */
public class UserProfile {
    private final Context context;

    public UserProfile(Context context) {
        this.context = context;
    }
}
