/*
 * Keeps ad responses in an ExpiringStorage named after this class, rebuilding each AdResponse from
 * its saved JSON text.
 */
package com.valvozo.android.storage;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.AdResponse;

public class AdStorage extends ExpiringStorage<AdResponse> {

    public AdStorage(Context context) {
        super(AdStorage.class.getSimpleName(), context);
    }

    @Override
    protected AdResponse deserialize(String item) throws JSONException {
        return new AdResponse(new JSONObject(item));
    }
}
