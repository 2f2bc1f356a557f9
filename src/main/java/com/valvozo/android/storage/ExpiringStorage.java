/*
 * Caches one serialized response per placement ID in a SharedPreferences file named by the caller,
 * and decides from each entry's expiration date whether it is still usable. Subclasses supply
 * deserialize, and put stores toString, so the two must round-trip. The two public checks differ
 * only for entries with no expiration date: hasUnexpired rejects them, while hasValidOrPermanent
 * accepts them.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valvozo.android.ColorTvSdk;

import java.util.Calendar;

import org.json.JSONException;

import app.media.DateParser;
import app.media.UnitsResponse;

public abstract class ExpiringStorage<T extends UnitsResponse> {
    private SharedPreferences preferences;

    public ExpiringStorage(String className, Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(className, 0);
    }

    /**
     * Writes only when there is no entry with a future date, so an expired entry or one without a
     * date is overwritten, while a live dated one is kept.
     */
    public void storeIfMissing(String placement, T item) {
        if (!hasUnexpired(placement)) {
            put(placement, item);
        }
    }

    public boolean hasUnexpired(String placementId) {
        return preferences.contains(placementId) && isUnexpired(placementId, false);
    }

    /**
     * An entry that is missing or fails to parse is never valid. With a date, valid means the date
     * lies after the current time; with an empty date, the result is whatever nullable says.
     */
    private boolean isUnexpired(String placementId, boolean nullable) {
        boolean valid = false;
        T item = read(placementId);
        if (item != null) {
            String expiration = item.getExpirationDate();
            if (!TextUtils.isEmpty(expiration)) {
                long start = DateParser.parseDefaultDate(expiration).getTime();
                long now = Calendar.getInstance().getTimeInMillis();

                valid = start > now;
            } else {
                valid = nullable;
            }
        }
        return valid;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this sees the new value.
     */
    public void put(String placementId, T item) {
        preferences.edit()
                .putString(placementId, item.toString())
                .apply();
    }

    public T getValid(String placementId) {
        if (hasValidOrPermanent(placementId)) return read(placementId);
        else return null;
    }

    public boolean hasValidOrPermanent(String placementId) {
        return preferences.contains(placementId) && isUnexpired(placementId, true);
    }

    public T read(String placementId) {
        // A missing key reads as an empty string, which parseOrNull turns into null without
        // calling deserialize.
        String item = preferences.getString(placementId, "");
        return parseOrNull(item);
    }

    private T parseOrNull(String item) {
        try {
            if (!item.isEmpty()) return deserialize(item);
        } catch (JSONException e) {
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
        return null;
    }

    public void remove(String placementId) {
        removeFrom(preferences, placementId);
    }

    private void removeFrom(SharedPreferences preferences, String placementId) {
        preferences.edit().remove(placementId).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    @NonNull protected abstract T deserialize(String item) throws JSONException;
}
